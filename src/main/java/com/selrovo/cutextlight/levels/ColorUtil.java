/*
 * Colour arithmetic on packed ARGB ints, plus fixed palettes for the text, stroke and background
 * choices.
 */
package com.selrovo.cutextlight.levels;

import android.graphics.Color;

/**
 * Stateless color helper methods for text rendering.
 */
public final class ColorUtil {

    // Text and stroke palette, labelled in step by R.array.colorButtons.
    public static final int[] colorPalette = {0xFFFFFFFF, 0xFF010101, 0xFFFF0000, 0xFFFF8C00, 0xFFFBE908,
            0xFF32CD32, 0xFF1E90FF, 0xFF000080, 0xFF9932CC, 0xFFFF4081, 0xFF808080, 0xFF8B4513};
    // Background palette.
    public static final int[] backgroundPalette = {0xFFFFFFFF, 0xFF010101, 0xFFFFC6E4, 0xFF9CBAD7, 0xFFA5CDC1,
            0xFFFBE908, 0xFFFF4081, 0xFF1E90FF, 0xFF818B9D, 0xFF7B6369};

    /**
     * Adds the same amount to each channel as an absolute offset, not a percentage, then clamps to
     * 0..255 and keeps alpha: 0xFF808080 with 50 gives 0xFFB2B2B2, and -200 takes every channel to
     * 0.
     */
    public static int brightenColor(int color, int percentChange) {
        if (percentChange == 0) {
            return color;
        }
        int A = Color.alpha(color);
        int R = Color.red(color);
        int B = Color.blue(color);
        int G = Color.green(color);
        R += percentChange;
        G += percentChange;
        B += percentChange;
        if (R > 255) {
            R = 255;
        }
        if (G > 255) {
            G = 255;
        }
        if (B > 255) {
            B = 255;
        }
        if (R < 0) {
            R = 0;
        }
        if (B < 0) {
            B = 0;
        }
        if (G < 0) {
            G = 0;
        }
        return Color.argb(A, R, G, B);
    }

    public static int pastelColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Halves saturation and doubles value. HSVToColor pins the value at 1 and returns an
        // opaque colour, so the input alpha is lost.
        float sat = hsv[1] * 0.5f;
        hsv[1] = sat;
        hsv[2] = hsv[2] * 2.0f;
        return Color.HSVToColor(hsv);
    }

    public static int withAlpha(int alpha, int color) {
        // Negative alpha is clamped to 0, and the RGB channels are kept.
        if (alpha >= 0) {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
        return Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
    }
}
