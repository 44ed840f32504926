/* Stand-in for the Facebook and Messenger SDK (a sign-in and share service, not rebuilt): only what the app calls. */
package com.facebook.messenger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.internal.FacebookSignatureValidator;

import java.util.Collections;
import java.util.Set;

/** Messenger's share utilities. */
public final class MessengerUtils {
    private static final String PACKAGE = "com.facebook.orca";

    /** Opens Messenger's store page. */
    public static void openMessengerInPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE)));
        }
    }

    /** The protocol versions the installed Messenger takes: the one this app speaks, or none. */
    public static Set<Integer> getAllAvailableProtocolVersions(Context context) {
        // The SDK asks Messenger's content provider for its versions, but this stub returns one
        // fixed version whenever the signature check passes.
        return FacebookSignatureValidator.validateSignature(context, PACKAGE) ? Collections.singleton(20150314) : Collections.<Integer>emptySet();
    }
}
