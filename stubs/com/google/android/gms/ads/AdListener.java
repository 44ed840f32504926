/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.ads;

/** An ad listener. */
public class AdListener {
}
