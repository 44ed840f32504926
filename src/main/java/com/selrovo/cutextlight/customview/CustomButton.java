/*
 * A button that paints a dark overlay while a finger is down and a pink tint while chosen, on top
 * of the normal button drawing. Press tracking runs only while interactive is true, and touches
 * still reach the base class in every case, so clicks work either way.
 */
package com.selrovo.cutextlight.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Class for customized buttons
 */
public class CustomButton extends AppCompatButton {

    private boolean pressed = false;
    private boolean chosen = false;

    public boolean interactive = true;

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The pressed overlay wins over the chosen tint; when not interactive, only the chosen
        // tint can show.
        if (pressed && interactive) {
            canvas.drawColor(0x99000000);
        } else if (chosen) {
            canvas.drawColor(0x66FF69B4);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The press flag is left as it is, so a flag still set from an earlier touch stays hidden
        // by the interactive check in onDraw.
        if (! interactive) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                break;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
        }

        return super.onTouchEvent(event);
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
        invalidate();
    }

}
