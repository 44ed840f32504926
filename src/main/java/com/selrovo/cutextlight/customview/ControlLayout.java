/*
 * A LinearLayout that reports each setVisibility call on itself to one optional listener, after
 * the visibility has been applied. Visibility changes arriving by other routes, such as a parent
 * being hidden, are not reported.
 */
package com.selrovo.cutextlight.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ControlLayout extends LinearLayout {

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    OnVisibilityChangedListener visibilityListener;

    public ControlLayout(Context context) {
        super(context);
    }

    public ControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The listener may be null. It is also called when the visibility is set to the value it
        // already has.
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }
}
