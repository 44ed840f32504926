/* Stand-in for the Facebook and Messenger SDK (a sign-in and share service, not rebuilt): only what the app calls. */
package com.facebook.messenger;

import android.net.Uri;

/** What is shared to Messenger: the content, its type, metadata and an external link. */
public final class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;
    /** No metadata and no external link are set by this app. */
    public String metaData;
    public Uri externalUri;

    /**
     * Nothing is checked here, while the SDK rejects a null or unsupported uri or MIME type.
     */
    ShareToMessengerParams(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }
}
