/*
 * A text view that draws its text twice: first as an outline in the stroke color and width, then
 * filled in the normal text colors on top, so the glyphs get a border. Stroke settings come from
 * XML attributes when inflated and from setters otherwise.
 */
package com.selrovo.cutextlight.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.selrovo.cutextlight.R;

public class StrokeTextView extends AppCompatTextView {

    /**
     * These field defaults apply only with the one-argument constructor. The XML constructors
     * overwrite them with their own defaults: stroke enabled, width 1.0 and white.
     */
    private boolean strokeEnabled = true;

    private float strokeWidth = 3.0F;
    private int strokeColor = 0xFF000000;

    public StrokeTextView(Context cxt) {
        super(cxt);
    }

    public StrokeTextView(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);
        readAttributes(cxt, attrs);
    }

    public StrokeTextView(Context cxt, AttributeSet attrs, int defStyleAttr) {
        super(cxt, attrs, defStyleAttr);
        readAttributes(cxt, attrs);
    }

    private void readAttributes(Context cxt, AttributeSet attrs) {
        TypedArray styledAttrs = cxt.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);

        // Retrieve attributes from style file
        strokeEnabled = styledAttrs.getBoolean(0, true);
        strokeWidth = styledAttrs.getFloat(2, 1.0F);
        strokeColor = styledAttrs.getColor(1, 0xFFFFFFFF);
        styledAttrs.recycle();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeEnabled) {
            // Saved before the colors are replaced so the fill pass can put the whole color list
            // back.
            ColorStateList textColor = getTextColors();

            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);

            // The outline pass goes first, so the fill pass covers the inner half of the stroke
            // and only its outer edge stays visible.
            super.onDraw(canvas);

            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }

        // Runs in both cases; with the stroke off it is the only pass.
        super.onDraw(canvas);
    }

    /**
     * None of the setters requests a redraw, so changes show on the next draw.
     */
    public void setStroke(boolean enabled) {
        this.strokeEnabled = enabled;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }
}
