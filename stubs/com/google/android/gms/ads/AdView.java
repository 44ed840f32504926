/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty banner: it shows no ad. */
public final class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This skips the SDK's check for an ad size and unit id.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
