/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.internal;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.d_2;

/** Holds an ad view's listener, size and unit id. */
public final class alh {
    public a_2 e;
    private d_2 size;
    private String unitId;

    public d_2 a() {
        return size;
    }

    public String b() {
        return unitId;
    }

    public void a(a_2 listener) {
        e = listener;
    }

    public void a(d_2 size) {
        this.size = size;
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }
}
