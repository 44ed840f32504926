/*
 * An image view that draws a decoration background and a styled text label through two renderers
 * it creates for itself, then overlays a dark press shade and a green chosen tint. The constructor
 * configures both renderers from its arguments. In button mode touches update the press shade and
 * go on to the base class; with button mode off every touch is consumed and no click fires. Chosen
 * state is set from outside and triggers a redraw only when it changes.
 */
package com.selrovo.cutextlight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;

import com.selrovo.cutextlight.DecorationDrawer;
import com.selrovo.cutextlight.StyledTextRenderer;

public final class OptionButton extends AppCompatImageView {

    public DecorationDrawer buttonRenderer;
    public StyledTextRenderer labelRenderer;

    private boolean pressed = false;
    private boolean buttonMode = true;
    private boolean chosen = false;

    public OptionButton(Context cxt, String text, int textColor, int lineColor, int bgColor, boolean[] textOpts, boolean[] strOpts, Typeface font) {
        super(cxt);

        // Both fields are still null here, so each instance always gets its own renderers.
        if (labelRenderer == null || buttonRenderer == null) {
            buttonRenderer = new DecorationDrawer(cxt, false);
            labelRenderer = new StyledTextRenderer(cxt);
        }

        labelRenderer.setText(text);
        labelRenderer.setTextColor(textColor);
        labelRenderer.setLineColor(lineColor);
        labelRenderer.setFlags(textOpts);
        labelRenderer.setTypeface(font);

        buttonRenderer.backgroundColor = bgColor;
        buttonRenderer.setFlags(strOpts);

    }

    public final boolean getIsChosen() {
        return chosen;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Background first, then label, so the text sits on top; both overlays cover the label as
        // well.
        buttonRenderer.draw(canvas);
        labelRenderer.draw(canvas);

        if (pressed && buttonMode) {
            canvas.drawColor(0x99000000);
        }

        // Not an else branch, so a pressed and chosen button shows both overlays stacked.
        if (chosen) {
            canvas.drawColor(0x4400FF00);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returns true without calling the base class, so the view swallows the gesture and fires
        // no click listener.
        if (! buttonMode) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Does not redraw, so the change shows on the next draw.
     */
    public final void setIsButton(boolean isButton) {
        this.buttonMode = isButton;
    }

    public final void setIsChosen(boolean isChosen) {
        if (isChosen != chosen) {
            this.chosen = isChosen;
            invalidate();
        }
    }
}
