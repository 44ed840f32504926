/*
 * An image view that draws one decoration style, chosen by its index, over a fixed background
 * color, plus a pink tint when highlighted. All instances share one static renderer, so each draw
 * resets its background and flags before drawing.
 */
package com.selrovo.cutextlight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;

import com.selrovo.cutextlight.DecorationDrawer;
import com.selrovo.cutextlight.R;

public final class StyledIconView extends AppCompatImageView {

    public boolean highlighted = false;

    private int index;

    /**
     * Created with the first instance's context and shared by every instance after that.
     */
    private static DecorationDrawer sharedRenderer;

    public StyledIconView(Context cxt, int index) {
        super(cxt);

        this.index = index;
        if (sharedRenderer == null) {
            sharedRenderer = new DecorationDrawer(cxt, false);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        sharedRenderer.backgroundColor = getResources().getColor(R.color.bgKakao);
        // Flags are cleared before the index flag is set because the renderer still holds the
        // previous icon's state.
        sharedRenderer.clearFlags();
        sharedRenderer.toggleFlag(index);
        if (index == 9) {
            sharedRenderer.lineWidth = 15;
        }
        sharedRenderer.draw(canvas);

        // highlighted is a public field with no redraw, so a change shows on the next draw.
        if (highlighted) {
            canvas.drawColor(0x44FF4081);
        }
    }
}
