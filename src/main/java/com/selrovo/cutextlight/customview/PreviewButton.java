/*
 * An image button with a delete icon in its top-right corner and a confirmation dialog for
 * deleting. A touch that starts on the icon arms the button, shown in red, and is kept from the
 * base class. Releasing on the icon opens an OK/Cancel dialog, and OK calls the registered
 * listener with this button. Other touches show a dark press overlay and go on to the base class
 * for normal clicks. The icon bitmap is static and loaded once for all instances.
 */
package com.selrovo.cutextlight.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.BitmapUtil;

public class PreviewButton extends AppCompatImageView {

    /**
     * Loaded by the first constructed instance at 20 dp square and reused by every later one.
     */
    public static Bitmap deleteIcon;

    private Context context = null;
    private boolean pressed = false;
    private boolean armed = false;

    public boolean deleteEnabled = true;

    private OnDeleteConfirmedListener deleteListener;

    public PreviewButton(Context context) {
        super(context);
        this.context = context;

        // deleteEnabled is still true here, so the icon loads on first construction even if
        // deletion is disabled afterwards.
        if (deleteEnabled && deleteIcon == null) {
            int iconSize = AppUtil.dpToPx(20, context);
            deleteIcon = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_delete), iconSize, iconSize);
        }
    }

    public PreviewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        if (deleteEnabled && deleteIcon == null) {
            int iconSize = AppUtil.dpToPx(20, context);
            deleteIcon = BitmapUtil.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_delete), iconSize, iconSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (deleteEnabled) {
            // Anchored to the top-right corner; relies on deleteIcon having been loaded by a
            // constructor.
            canvas.drawBitmap(deleteIcon, canvas.getWidth() - deleteIcon.getWidth(), 0.0F, BitmapUtil.bitmapPaint);
        }

        // DOWN sets exactly one of pressed and armed, so the dark and red overlays don't mix.
        if (pressed) {
            canvas.drawColor(0x99000000);
        } else if (armed) {
            canvas.drawColor(0x99FF0000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (deleteEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The hit area is the icon's square at the top right: x from the width minus
                    // the icon width up to the width, and y above 0 up to the icon height. For a
                    // 200 px wide button with a 60 px icon, that is x in 140..199 and y greater
                    // than 0 up to 60.
                    if (event.getX() >= (getWidth() - deleteIcon.getWidth())
                            && event.getX() < getWidth()
                            && event.getY() > 0.0F
                            && event.getY() <= deleteIcon.getHeight()) {
                        armed = true;
                        pressed = false;
                        invalidate();
                        // Consumed without the base class, so no click or press state starts from
                        // the icon.
                        return true;
                    } else {
                        armed = false;
                        pressed = true;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    pressed = false;
                    // Deleting needs both the DOWN and the UP on the icon.
                    if (armed) {
                        if (event.getX() >= (getWidth() - deleteIcon.getWidth())
                                && event.getX() < getWidth()
                                && event.getY() > 0.0F
                                && event.getY() <= deleteIcon.getHeight()) {
                            armed = false;
                            invalidate();
                            // Without a listener, a release on the icon only disarms the button.
                            if (deleteListener != null) {
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                                builder.setTitle(context.getString(R.string.wouldYouDelete));
                                builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only OK reaches the listener; Cancel just closes the
                                        // dialog.
                                        deleteListener.onDeleteConfirmed(PreviewButton.this);
                                    }
                                });
                                builder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }
                            // Consumed so the base class sees no click for this release.
                            return true;
                        }
                        // Released off the icon: the deletion is dropped.
                        armed = false;
                        invalidate();
                    } else {
                        // A normal release clears the press shade and falls through to the base
                        // class, which handles the click.
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture clears both states so no overlay is left showing.
                    pressed = false;
                    armed = false;
                    invalidate();
            }
        }

        // Reached when deletion is disabled, for ordinary presses, and for releases that did not
        // delete.
        return super.onTouchEvent(event);
    }

    public interface OnDeleteConfirmedListener {
        void onDeleteConfirmed(View pressedButton);
    }

    public void setOnDeleteConfirmedListener(OnDeleteConfirmedListener listener) {
        deleteListener = listener;
    }

}
