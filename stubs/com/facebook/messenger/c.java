/* Stand-in for the Facebook and Messenger SDK (a sign-in and share service, not rebuilt): only what the app calls. */
package com.facebook.messenger;

import android.net.Uri;

/** Builds the share parameters. */
public final class c {
    private final Uri uri;
    private final String mimeType;

    c(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public b a() {
        return new b(uri, mimeType);
    }
}
