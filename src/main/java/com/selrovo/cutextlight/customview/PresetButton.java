/*
 * A PreviewButton that first paints a decoration background and a text label through its own
 * renderers. PreviewButton then draws the image, the delete icon and the press overlays on top.
 */
package com.selrovo.cutextlight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.selrovo.cutextlight.DecorationDrawer;
import com.selrovo.cutextlight.StyledTextRenderer;

public class PresetButton extends PreviewButton {

    public DecorationDrawer buttonRenderer;
    public StyledTextRenderer labelRenderer;

    public PresetButton(Context cxt) {
        super(cxt);

        // Fields are null right after the super constructor, so both renderers are created for
        // each instance.
        if (buttonRenderer == null) {
            buttonRenderer = new DecorationDrawer(cxt, false);
        }
        if (labelRenderer == null) {
            labelRenderer = new StyledTextRenderer(cxt);
        }
    }

    public PresetButton(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);

        if (buttonRenderer == null) {
            buttonRenderer = new DecorationDrawer(cxt, false);
        }
        if (labelRenderer == null) {
            labelRenderer = new StyledTextRenderer(cxt);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception from the renderers is dropped, so the image and delete icon are still
        // drawn.
        try {
            buttonRenderer.draw(canvas);
            labelRenderer.draw(canvas);
        } catch (Exception ignored) {
        }
        super.onDraw(canvas);
    }

}
