/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.internal;

public final class ajl {
    public static ajd b() {
        return new ajd();
    }
}
