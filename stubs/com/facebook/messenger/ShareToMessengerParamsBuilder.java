/* Stand-in for the Facebook and Messenger SDK (a sign-in and share service, not rebuilt): only what the app calls. */
package com.facebook.messenger;

import android.net.Uri;

/** Builds the share parameters. */
public final class ShareToMessengerParamsBuilder {
    private final Uri uri;
    private final String mimeType;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    /**
     * This never sets metaData or externalUri, while the SDK builder can set both.
     */
    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(uri, mimeType);
    }
}
