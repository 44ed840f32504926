/*
 * Attach-state listener that forwards an attach event to a static call on lj, passing the view,
 * the stored dk value and the constant 10; detaching does nothing. The lj value is kept only so it
 * can be passed along.
 */
package com.google.android.gms.internal;

import android.view.View;

final class ll implements View.OnAttachStateChangeListener {
    private dk a;
    private lj b;

    ll(lj owner, dk payload) {
        this.b = owner;
        this.a = payload;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        lj.access$100(this.b, view, this.a, 10);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
