/* Stand-in for the Facebook and Messenger SDK (a sign-in and share service, not rebuilt): only what the app calls. */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** SDK set-up: the application id comes from the manifest's meta-data, when it has one. */
public final class FacebookSdk {
    private static String applicationId;

    /**
     * Only the manifest application id is read here; the real SDK's initialisation sets up much
     * more.
     */
    public static void sdkInitialize(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                applicationId = info.metaData.getString("com.facebook.sdk.ApplicationId");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
