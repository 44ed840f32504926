/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.internal;

/** The ads settings manager: one instance, a lock, and the client it creates once. */
public final class alk {
    public static final Object a = new Object();
    private static final alk instance = new alk();
    public ajd b;

    public static alk a() {
        return instance;
    }
}
