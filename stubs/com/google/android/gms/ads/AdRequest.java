/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        /**
         * The device id is dropped here, while the SDK keeps it.
         */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
