/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.internal;

import android.content.Context;

public final class all {
    public all(alk manager, Context context) {
    }
}
