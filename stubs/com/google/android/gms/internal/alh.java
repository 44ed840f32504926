/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.internal;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/** Holds an ad view's listener, size and unit id. */
public final class alh {
    public AdListener e;
    private AdSize size;
    private String unitId;

    public AdSize a() {
        return size;
    }

    public String b() {
        return unitId;
    }

    public void a(AdListener listener) {
        e = listener;
    }

    public void a(AdSize size) {
        this.size = size;
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }
}
