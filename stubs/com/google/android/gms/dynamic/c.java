/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.dynamic;

/** Wraps an object to hand it to the ads client. */
public final class c {
    private final Object value;

    private c(Object value) {
        this.value = value;
    }

    public static c a(Object value) {
        return new c(value);
    }
}
