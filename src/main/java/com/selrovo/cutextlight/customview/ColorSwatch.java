/*
 * A button-shaped swatch that fills itself with one color and outlines itself with BitmapUtil's
 * shared stroke paint. It adds a thicker pink border when its color equals the static
 * selectedColor.
 */
package com.selrovo.cutextlight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatButton;

import com.selrovo.cutextlight.levels.BitmapUtil;

public final class ColorSwatch extends AppCompatButton {

    private int color = 0xFFFFFFFF;
    /**
     * Static, so one value is shared by every swatch, and each swatch whose color matches it draws
     * the selection border.
     */
    public static int selectedColor = 0;

    public ColorSwatch(Context cxt) {
        super(cxt);
    }

    public final int getColor() {
        return color;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(color);
        canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), BitmapUtil.strokePaint);

        // Paint selection border
        if (color == selectedColor) {
            // The shared paint is changed for the border, then set to width 5 and 0xFF010101,
            // which later drawing with it will get.
            BitmapUtil.strokePaint.setStrokeWidth(9.0F);
            BitmapUtil.strokePaint.setColor(0xFFFF4081);
            canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), BitmapUtil.strokePaint);
            BitmapUtil.strokePaint.setStrokeWidth(5.0F);
            BitmapUtil.strokePaint.setColor(0xFF010101);
        }
    }

    /**
     * No redraw is requested; the new color shows on the next draw.
     */
    public final void setColor(int color) {
        this.color = color;
    }
}
