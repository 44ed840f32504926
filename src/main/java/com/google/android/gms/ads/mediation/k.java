/*
 * Single-method interface whose implementers return an akw from getVideoController.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.akw;

public interface k {
    akw getVideoController();
}
