/* Stand-in for the Facebook and Messenger SDK (a sign-in and share service, not rebuilt): only what the app calls. */
package com.facebook.internal;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FacebookSignatureValidator {
    /** Whether the package is installed. */
    public static boolean validateSignature(Context context, String packageName) {
        try {
            // Signatures are never compared here, unlike the real validator.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
