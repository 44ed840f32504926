/* Stand-in for the Facebook and Messenger SDK (a sign-in and share service, not rebuilt): only what the app calls. */
package com.facebook.messenger;

import android.net.Uri;

/** What is shared to Messenger: the content, its type, metadata and an external link. */
public final class b {
    public final Uri d;
    public final String e;
    /** No metadata and no external link are set by this app. */
    public String f;
    public Uri g;

    b(Uri uri, String mimeType) {
        d = uri;
        e = mimeType;
    }

    public static c a(Uri uri, String mimeType) {
        return new c(uri, mimeType);
    }
}
