/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/** An ad size in dp, given in pixels for a context. */
public final class AdSize {
    /**
     * Width and height are never set in this stub, so both pixel sizes come out 0.
     */
    private int width;
    private int height;

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
