/*
 * Draws an HSV color picker: a hue/saturation wheel in the middle and a ring around it. The ring's
 * left half shows the chosen color and its right half is a brightness slider; a selector dot, a
 * brightness marker and a triangle pointer are drawn on top. onSizeChanged derives every radius
 * from the width and renders the wheel into a bitmap, so it must run before onDraw, which reads
 * that bitmap and the rotation matrix. onTouchEvent sets hue and saturation from touches inside
 * the wheel and brightness from touches on the right half of the ring. The same hsv array is read
 * by drawing, getColor and setColor, and is saved and restored through a Bundle.
 */
package com.selrovo.cutextlight.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    private Paint wheelPaint;

    private Bitmap wheelBitmap;
    private Matrix rotationMatrix;

    private Paint innerPaint;
    private Path innerRingPath;

    private Paint selectorPaint;
    private RectF selectorRect;

    private Paint markerPaint;

    private Paint trianglePaint;
    private Path trianglePath;

    private Paint hueRingPaint;
    private Path hueRingPath;

    private RectF outerRect;
    private RectF innerRect;

    /**
     * Radii in pixels from the view center, set in onSizeChanged. The ring spans innerRadius to
     * outerRadius, and the wheel bitmap has radius wheelRadius, which is gapWidth smaller than
     * innerRadius.
     */
    private int innerRadius;
    private int outerRadius;

    private int wheelRadius;

    private final int strokeWidthSmall = 2;
    private final int strokeWidthLarge = 5;

    private final int radiusBase = 10;
    private final int spacing = 4;

    private int gapWidth;
    private int markerLength;
    private int ringWidth;
    private int margin;

    /**
     * Current color: hue in degrees, then saturation and value in 0..1; it starts as white. On
     * restore the whole array is replaced rather than filled in.
     */
    private float hsv[] = new float[]{0.0F, 0.0F, 1.0F};

    public ColorPicker(Context context) {
        super(context);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        selectorPaint = new Paint();
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(strokeWidthSmall);
        selectorPaint.setARGB(128, 0, 0, 0);

        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(strokeWidthSmall);

        trianglePaint = new Paint();

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setDither(true);

        hueRingPaint = new Paint();
        hueRingPaint.setAntiAlias(true);
        hueRingPath = new Path();

        innerRingPath = new Path();
        trianglePath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        selectorRect = new RectF();
    }

    /**
     * Alpha is always 0xFF here because hsv carries no alpha, so an alpha passed to setColor is
     * not kept.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Needs onSizeChanged to have run, since wheelBitmap is null until then. The bitmap is
        // 2*wheelRadius square, so this offset centers it in the view.
        canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);

        // Left half of the ring filled with the selected color
        hueRingPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(hueRingPath, hueRingPaint);

        // Right half of the ring: brightness gradient for the selected hue and saturation
        float[] innerHsv = {hsv[0], hsv[1], 1.0F};
        int[] innerGrad = {Color.BLACK, Color.HSVToColor(innerHsv), Color.WHITE};
        // With null positions the three stops are spaced evenly around the circle from 3 o'clock:
        // black at 0°, the full-brightness color at 180° and white at 360°.
        Shader innerGradient = new SweepGradient(
                centerX,
                centerY,
                innerGrad,
                null);
        // The 270° rotation moves the gradient's start to 12 o'clock. The right half then runs
        // from black at the top to the full-brightness color at the bottom, matching the touch
        // mapping where the top is value 0 and the bottom is 1. The white stop lands on the left
        // half, which innerRingPath does not cover.
        Matrix m = rotationMatrix;
        innerGradient.setLocalMatrix(m);
        innerPaint.setShader(innerGradient);
        canvas.drawPath(innerRingPath, innerPaint);

        // Color selector
        float radians = (float) Math.toRadians(hsv[0]);
        int selectorX = (int) (-Math.cos(radians) * hsv[1] * wheelRadius) + centerX;
        int selectorY = (int) (-Math.sin(radians) * hsv[1] * wheelRadius) + centerY;
        // The dot is 7.5% of the wheel radius across; for wheelRadius 145 that is about 10.9 px.
        float selectorSize = 0.075F * wheelRadius;
        int selectorLeft = (int) (selectorX - (selectorSize / 2.0F));
        int selectorTop = (int) (selectorY - (selectorSize / 2.0F));
        selectorRect.set(selectorLeft, selectorTop, selectorLeft + selectorSize, selectorTop + selectorSize);
        canvas.drawOval(selectorRect, selectorPaint);

        // Brightness marker across the ring, in a gray contrasting with the current brightness
        float[] valColor = {0.0F, 0.0F, 1.0F - hsv[2]};
        markerPaint.setColor(Color.HSVToColor(valColor));
        // Value 0 maps to -π/2 (top), 0.5 to 0 (right) and 1 to π/2 (bottom), the same angles the
        // touch handler reads on the right half.
        double radian = (hsv[2] - 0.5F) * Math.PI;
        float cos = (float) Math.cos(radian);
        float sin = (float) Math.sin(radian);
        canvas.drawLine(innerRadius * cos + centerX, innerRadius * sin + centerY,
                outerRadius * cos + centerX, outerRadius * sin + centerY, markerPaint);

        // markerLength is 0 before the first size change and for widths under 25 px, since
        // width*4/100 rounds down; then the pointer is skipped.
        if (markerLength > 0) {
            // Triangle pointer outside the ring at the current brightness
            int centerX0 = getWidth() / 2;
            int centerY0 = getHeight() / 2;

            // The tip sits on the outer edge at the value angle. The two base corners lie
            // markerLength further out, π/96 radians (1.875°) to either side.
            double radius = (hsv[2] - 0.5F) * Math.PI;
            double radina = radius + (Math.PI / 96);
            double radius2 = radius - (Math.PI / 96);

            double x00 = (Math.cos(radius)*(outerRadius));
            double y00 = (Math.sin(radius)*(outerRadius));
            double x01 = (Math.cos(radina)*(outerRadius+markerLength));
            double y01 = (Math.sin(radina)*(outerRadius+markerLength));
            double x02 = (Math.cos(radius2)*(outerRadius+markerLength));
            double y02 = (Math.sin(radius2)*(outerRadius+markerLength));

            trianglePath.reset();
            trianglePath.moveTo((float)x00 + centerX0, (float)y00 + centerY0);
            trianglePath.lineTo((float)x01 + centerX0, (float)y01 + centerY0);
            trianglePath.lineTo((float)x02 + centerX0, (float)y02 + centerY0);
            trianglePath.lineTo((float)x00 + centerX0, (float)y00 + centerY0);

            // The same path is filled with the current color first, then outlined in black by
            // switching the style.
            trianglePaint.setColor(Color.HSVToColor(hsv));
            trianglePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(trianglePath, trianglePaint);
            trianglePaint.setStyle(Paint.Style.STROKE);
            trianglePaint.setStrokeJoin(Paint.Join.ROUND);
            trianglePaint.setColor(Color.BLACK);
            canvas.drawPath(trianglePath, trianglePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, and the smaller one is taken so the view is
        // square.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The super state is unwrapped from the same Bundle that onSaveInstanceState writes,
            // under the matching keys.
            hsv = bundle.getFloatArray("color");
            Parcelable superState = bundle.getParcelable("super");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // All sizes come from the width. For width 500: gap 25, margin 10, marker 20, ring 50,
        // outerRadius 250-10-20 = 220, innerRadius 170, wheelRadius 145. A width small enough to
        // make wheelRadius zero or less makes createBitmap below throw.
        int centerX = width / 2;
        int centerY = height / 2;
        gapWidth = width * 5 / 100;
        margin = width * 2 / 100;
        markerLength = width * 4 / 100;
        ringWidth = width * 10 / 100;
        outerRadius = centerX - margin - markerLength;
        innerRadius = outerRadius - ringWidth;
        wheelRadius = innerRadius - gapWidth;

        outerRect.set(centerX - outerRadius,
                centerY - outerRadius,
                centerX + outerRadius,
                centerY + outerRadius);
        innerRect.set(centerX - innerRadius,
                centerY - innerRadius,
                centerX + innerRadius,
                centerY + innerRadius);

        final int w = wheelRadius * 2;
        final int h = wheelRadius * 2;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Thirteen stops 30° apart, starting at hue 180. The last equals the first, so the sweep
        // closes without a seam at 3 o'clock, the angle the touch handler maps to hue 180.
        int[] sweepGradColor = new int[13];
        float[] hue = new float[]{0.0F, 1.0F, 1.0F};
        for (int i = 0; i < 13; i++) {
            hue[0] = (i * 30 + 180) % 360;
            sweepGradColor[i] = Color.HSVToColor(hue);
        }
        sweepGradColor[12] = sweepGradColor[0];

        Shader sweepGrad = new SweepGradient(w / 2, h / 2, sweepGradColor, null);
        // White at the center fades to transparent at the rim and is drawn over the hue sweep.
        // Saturation therefore falls toward the center, matching saturation = distance /
        // wheelRadius in onTouchEvent.
        Shader radialGrad = new RadialGradient(
                w / 2, h / 2,
                wheelRadius,
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGrad, radialGrad, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(w / 2, h / 2, wheelRadius, wheelPaint);

        wheelBitmap = bitmap;

        // The pivot is the view center, the same point the ring's SweepGradient uses in onDraw.
        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270, centerX, centerY);

        // Paths for the two halves of the outer ring
        hueRingPath.reset();
        innerRingPath.reset();
        hueRingPath.arcTo(outerRect, 270, -180);
        hueRingPath.arcTo(innerRect, 90, 180);
        innerRingPath.arcTo(outerRect, 270, 180);
        innerRingPath.arcTo(innerRect, 90, -180);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE return true so the view keeps receiving the gesture; other actions get
        // View's handling.
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int cX = x - getWidth() / 2;
                int cY = y - getHeight() / 2;
                // Distance from the view center in pixels; the region it falls in decides which
                // component changes.
                double d = Math.sqrt(cX * cX + cY * cY);

                if (d <= wheelRadius) {
                    // atan2 gives -180..180 degrees, so adding 180 gives hue 0..360. A touch
                    // straight right of center gives hue 180; a touch straight left gives 0 or
                    // 360.
                    hsv[0] = (float) (Math.toDegrees(Math.atan2(cY, cX)) + 180.0);
                    hsv[1] = Math.max(0.0F, Math.min(1.0F, (float) (d / wheelRadius)));
                    invalidate();
                } else if (x >= (getWidth() / 2)) {
                    if (d >= innerRadius) {
                        // On the right half atan2 is in -π/2..π/2, so value runs from 0 at the top
                        // to 1 at the bottom; a touch straight right gives 0.5.
                        hsv[2] = (float) Math.max(0.0, Math.min(1.0, Math.atan2(cY, cX) / Math.PI + 0.5));
                        invalidate();
                    }
                }
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }

        return handled;
    }

    /**
     * 색상을 설정한다.
     * @param color 설정할 색상 (ARGB attributes)
     */
    public void setColor(int color) {
        // Converts into the existing hsv array, so the new color shows on the next draw; alpha is
        // dropped.
        Color.colorToHSV(color, hsv);
        invalidate();
    }

}
