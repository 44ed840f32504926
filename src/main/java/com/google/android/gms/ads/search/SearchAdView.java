/*
 * Sizes and places one ad view inside a ViewGroup. The size, ad unit ID and listener accessors all
 * forward to the field a, while onMeasure and onLayout look only at the child at index 0. Android
 * calls onMeasure before onLayout, and layout depends on that order because it positions the child
 * from the measured width and height that measureChild stored. With no visible child, the view
 * measures itself from getAdSize, converted to pixels for its context.
 */
package com.google.android.gms.ads.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.alh;
import com.google.android.gms.internal.ayr;
import com.google.android.gms.internal.ia;

/**
 * Hosts a single ad child. Size, ad unit ID and listener are read from and written to `a`. Only
 * the first child is measured and laid out.
 */
@ayr
public final class SearchAdView extends ViewGroup {
    /**
     * Every accessor below reads or writes through this field, so it must be set before any of
     * them is used.
     */
    private alh a;

    public final AdListener getAdListener() {
        return this.a.e;
    }

    public final AdSize getAdSize() {
        return this.a.a();
    }

    public final String getAdUnitId() {
        return this.a.b();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // getChildAt returns null when the view has no children, and the check below treats that
        // like a gone child.
        View childAt = getChildAt(0);
        // A gone child keeps its old position.
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Centres the child inside this view.
            int childLeft = ((right - left) - measuredWidth) / 2;
            int childTop = ((bottom - top) - measuredHeight) / 2;
            // Example: a 400 px wide view with a 320 px child gives childLeft 40. A child wider
            // than the view gets a negative offset.
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View childAt = getChildAt(0);
        AdSize adSize;
        // width starts at 0, so a missing ad size yields 0 by 0; height has no default and every
        // branch assigns it.
        int width = 0;
        int height;
        // With no visible child, the size comes from the configured ad size. A
        // NullPointerException while reading it is logged and counts as 0x0.
        if (childAt == null || childAt.getVisibility() == View.GONE) {
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                ia.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                height = 0;
            }
        } else {
            // measureChild takes this view's padding off the specs and applies the child's
            // LayoutParams, so the child may measure smaller than the parent allows.
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
            width = measuredWidth;
        }
        // The minimums are applied before resolveSize, which then fits the result to the parent's
        // specs.
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and takes the
        // spec size under EXACTLY: a wanted width of 320 with AT_MOST 300 gives 300.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public final void setAdListener(AdListener adListener) {
        this.a.a(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        this.a.a(adSize);
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    protected SearchAdView() {
        super(null);
    }
}
