/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.internal;

import android.view.View;

public class lj {
    static void access$100(lj owner, View view, dk payload, int value) {
    }
}
