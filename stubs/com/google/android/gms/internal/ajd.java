/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the app calls. */
package com.google.android.gms.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.c;

/** The ads client. It starts nothing and loads nothing. */
public class ajd {
    public static ajd a(Context context, boolean remote, aji factory) {
        return new ajd();
    }

    public void a() throws RemoteException {
    }

    public void a(String applicationCode, c callback) throws RemoteException {
    }
}
