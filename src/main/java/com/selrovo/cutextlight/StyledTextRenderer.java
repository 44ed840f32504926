/*
 * Lays out and paints multi-line decorated text on an Android Canvas. It keeps one LineStyle per
 * "\n"-separated line and one Particle per UTF-16 char across all lines. setText rebuilds both
 * arrays, and every glyph index range comes from summing line text lengths, so the two must stay
 * in step. drawText assigns fonts and skew, sizes glyphs with fitLines inside a box chosen from
 * changeFlags, copies line colors, lets applyStyles add palettes, shaders, jitter and strokes,
 * then draws shadow, outline and fill passes per glyph before an optional slash or bubble overlay.
 * Most setters act on lines[selectedIndex], which selectLineAt sets from a touch point, and styles
 * round-trip as "key:value" entries joined by "TP;CrLf".
 */
package com.selrovo.cutextlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;

import com.selrovo.cutextlight.levels.BitmapUtil;
import com.selrovo.cutextlight.levels.ColorUtil;
import com.selrovo.cutextlight.levels.TextCodec;

import java.io.File;
import java.util.Random;

/**
 * All mutable state lives in instance fields shared by the layout, style and draw passes, and
 * drawText rewrites glyph sizes, colors and shaders on every call rather than caching them.
 */
public final class StyledTextRenderer {

    // signature color tables
    public static final int[] RAINBOW_COLORS = {
            -65536, -44032, -256, -16711936, -16776961, -16773478, -8387916
    };
    /**
     * Six entries: flag 9 picks entry j % 6 by absolute glyph index, and flag 34 pairs the array
     * with the six STRIPE_POSITIONS in a horizontal whole-line gradient.
     */
    public static final int[] SUNSET_COLORS = {
            -574, -1197373, -5247250, -2106369, -4862511, -2302755
    };
    /**
     * Flag 15 gives entry 0 to a line's first glyph, entry 2 to its last glyph and entry 1 to
     * every glyph between them.
     */
    public static final int[] TRIPLE_COLORS = {
            -16726207, -518, -189668
    };
    /**
     * Flag 38 cycles these six by absolute glyph index (j % 6), so a later line continues the
     * cycle where the glyph count leaves it instead of restarting at entry 0.
     */
    public static final int[] JADE_COLORS = {
            -7733249, -1, -18135, -1, -2425043, -1
    };

    /**
     * Five stops for the slash gradients in drawSlashes; LinearGradient needs as many positions as
     * colors, so this must keep the length of WHITE_COLORS.
     */
    private static final float[] SHORT_GRAD_POSITIONS = {0.0f, 0.25f, 0.5f, 0.75f, 1.0f};

    /**
     * Colors for both diagonals of every slash, paired with SHORT_GRAD_POSITIONS, so a change in
     * count must be mirrored there.
     */
    private static final int[] WHITE_COLORS = {
            16777215, 16777215, -1, 16777215, 16777215
    };

    // stop positions for the BODY_COLORS and EDGE_COLORS gradients
    private static final float[] SHINE_POSITIONS = {
            0.0f, 0.125f, 0.25f, 0.375f, 0.4f, 0.45f, 0.5f, 0.625f, 0.75f, 0.865f
    };
    /**
     * Six stops paired with the six EDGE_COLORS for the flag 8 gradient in applyStyles; the flag 2
     * gradient pairs SHINE_POSITIONS with the ten BODY_COLORS.
     */
    private static final float[] SHINE_FRACTIONS = {
            0.0f, 0.2f, 0.4f, 0.5f, 0.6f, 0.8f
    };

    // ───── generic palette & position tables ─────
    public static final int[]   GOLD_COLORS       = { -1, -256, -37632 };
    /**
     * Three stops for GOLD_COLORS in the flag 26 per-glyph vertical gradient; with the first stop
     * at 0.1, the top tenth of each glyph is CLAMPed to the first color.
     */
    public static final float[] GOLD_POSITIONS    = { 0.1f, 0.5f, 1.0f };

    /**
     * Three colors for the flag 27 per-glyph vertical gradient, matched by the three
     * PEACH_POSITIONS on the next line.
     */
    public static final int[]   PEACH_COLORS      = { -33638, -4454, -1 };
    public static final float[] PEACH_POSITIONS   = { 0.0f, 0.6f, 1.0f };

    /**
     * Seven evenly spaced stops matching the seven RAINBOW_COLORS, used by flag 32 across the line
     * width and by flag 33 over the line height and over each glyph.
     */
    public static final float[] RAINBOW_POSITIONS = {
            0.0f, 0.166f, 0.333f, 0.5f, 0.666f, 0.833f, 1.0f
    };
    /**
     * Six stops for SUNSET_COLORS in the flag 34 whole-line horizontal gradient.
     */
    public static final float[] STRIPE_POSITIONS  = {
            0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f
    };

    /**
     * Flag 6 stripe stops: the contrast color runs to 0.25, blends into the glyph color by 0.5 and
     * stays flat to 1.0, and the REPEAT tile repeats this every stripeScale pixels along the
     * diagonal.
     */
    static final float[] OUTLINE_POSITIONS  = { 0.25f, 0.5f, 1.0f };
    /**
     * Flag 16: black at the glyph top blending to the glyph color by mid-height, with the lower
     * half CLAMPed to the glyph color.
     */
    static final float[] HALF_POSITIONS     = { 0.0f, 0.5f };
    /**
     * Flag 17: white holds over the top fifth of the glyph, then blends to the glyph color at the
     * bottom.
     */
    static final float[] ALPHA_POSITIONS    = { 0.2f, 1.0f };
    /**
     * Flags 23 and 24: edge color, glyph color, edge color from top to bottom of each glyph.
     */
    static final float[] THREE_POSITIONS    = { 0.0f, 0.5f, 1.0f };
    /**
     * Flag 28: white, glyph color, white, with the stops pulled in to 0.1 and 0.9 so the white
     * fills the outer tenths.
     */
    static final float[] SPREAD_POSITIONS   = { 0.1f, 0.5f, 0.9f };
    /**
     * Flag 35: white up to 0.27 of the diagonal, a quick blend to the glyph color by 0.32, then
     * flat.
     */
    static final float[] EDGE_POSITIONS     = { 0.27f, 0.32f, 1.0f };
    /**
     * Flag 40: the repeated 0.5 stop makes a hard edge, switching from the pastel pair to the
     * glyph-color pair with no blend between.
     */
    static final float[] BAND_POSITIONS     = { 0.0f, 0.5f, 0.5f, 1.0f };

    // percentage applied to fitted text sizes
    int sizeScale = 100;

    // index of the currently-focused line (driven by selectLineAt)
    int selectedIndex = 0;

    // layout flags that shrink the area the text is fitted into
    public boolean[] changeFlags = new boolean[19];

    /**
     * Ten colors for the flag 2 vertical gradient with SHINE_POSITIONS; the list reads the same
     * backwards, so the first and last colors match where the REPEAT tile wraps every textSize
     * pixels.
     */
    private int[] BODY_COLORS = {
            -6525904, -3236791, -538769, -598400, -268132,
            -268132, -598400, -538769, -3236791, -6525904
    };
    /**
     * Six colors for the flag 8 gradient with SHINE_FRACTIONS; as with BODY_COLORS the first and
     * last entries are equal, so successive REPEAT tiles meet on the same color.
     */
    private int[] EDGE_COLORS = {
            -1710619, -4079167, -1, -1, -4079167, -1710619
    };

    /**
     * Becomes true when setText or setVertical insert a newline after the first char, and false
     * when setVertical removes it.
     */
    public boolean wrapped = false;

    /**
     * Scratch path overwritten by every getTextPath call in drawText just before it is drawn, so
     * its contents are only meaningful between those paired calls.
     */
    private Path glyphPath = new Path();

    // rotation, in degrees, applied around each glyph
    private float rotation = 0f;
    /**
     * Kept for loading texture assets through BitmapUtil.loadAssetBitmap.
     */
    private Context context;
    /**
     * Replaced for each line with flag 10 or 11 on SDKs below 26 and attached to the glyph paints
     * of that line.
     */
    private EmbossMaskFilter embossFilter;
    /**
     * Built per glyph for flag 13 and attached to textPaint only for the deepest shadow copy.
     */
    private BlurMaskFilter blurFilter;
    /**
     * One slot per UTF-16 char of the text without newlines; the second slot of a packed surrogate
     * pair holds "" and is skipped by measuring and drawing. Null until setText runs.
     */
    private Particle[] glyphs;

    private int unusedCounter = 0;

    /**
     * Set by setText, setFlags and preset 12; drawText then picks random fonts for flag 12 lines
     * once and clears it, so those fonts stay fixed across redraws until the next change.
     */
    private boolean needsFontUpdate = true;

    /**
     * One entry per "\n"-separated line and never empty: the constructor starts with one blank
     * line and setText always produces at least one.
     */
    LineStyle[] lines;
    /**
     * Built by applyStyles for flag 36 lines and applied by drawText to the final dashed outline
     * pass; with several flag 36 lines it holds the last one's pattern.
     */
    private DashPathEffect dashEffect;
    /**
     * Shared scratch shader: each flag branch overwrites it and hands it to the current glyph, so
     * the glyph must take it before the next branch builds another.
     */
    private LinearGradient fillGradient;
    /**
     * Source for random fonts, rotations, offsets, size jitter and overlay placement.
     */
    private Random random;
    /**
     * Offset added to the rainbow palette index and to the start of the flag 2 and flag 8
     * gradients.
     */
    private int phase = 0;
    /**
     * Count of chars in the text without newlines, matching glyphs.length once setText has run; 0
     * makes fitLines, applyStyles and the glyph drawing in drawText do nothing.
     */
    private int glyphCount = 0;
    /**
     * Paint for the slash and bubble overlays; drawBubbles clears its shader and drawSlashes sets
     * its stroke width and shader on each call.
     */
    private Paint strokePaint;
    /**
     * Fill paint for the flag 12 boxes behind glyphs; its color is set per glyph.
     */
    private Paint rectPaint;
    /**
     * Reused bounds for measuring each flag 12 glyph before its box is drawn.
     */
    private Rect glyphBounds = new Rect();
    /**
     * Latest flag 8 gradient, rebuilt per line on every applyStyles run.
     */
    private LinearGradient edgeGradient;
    /**
     * Latest flag 2 gradient, rebuilt per line on every applyStyles run.
     */
    private LinearGradient bodyGradient;

    /**
     * glyphs stays null and glyphCount 0 until setText, so a draw before then paints only the
     * overlays. textPaint starts black and left-aligned, which is the shadow color used when no
     * flag picks another.
     */
    public StyledTextRenderer(Context appContext) {
        context = appContext;
        random = new Random();
        lines = new LineStyle[1];
        lines[0] = new LineStyle();
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(1.0f);
        strokePaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(-16777216);
        rectPaint = new Paint();
        textPaint.setAntiAlias(true);
    }


    private void fitLines(int availableWidth, int availableHeight, double zoomFactor) {
        // With no glyphs the glyph array may still be null, so nothing below may index it.
        if (glyphCount == 0)
            return;

        // Resetting every glyph to the 500 reference first makes measureLineWidth results
        // comparable, since each ratio below is multiplied by 500.
        for (int i = 0; i < glyphCount; i++) {
            glyphs[i].setTextSize(500);
        }

        // Lines are measured at 500; the lone first glyph in flag 31 mode is measured at 5000 and
        // scaled from that.
        final int FIXED_SIZE  = 500;
        final int VERTICAL_OK = 5000;
        final int PREFIT_SIZE = 5000;

        if (lines[0].flagsOf.flags[31]) {
            glyphs[0].setTextSize(PREFIT_SIZE);
            // Ratio that makes glyph 0 span 45% of the width at sizeScale 100. Example: width
            // 1000, glyph 0 measures 4000 at size 5000: 45000 / 4000 / 10000 * 100 = 0.1125, so
            // size 562, which measures about 450.
            double baseRatio = (double) (availableWidth * 45)
                    / glyphs[0].paint.measureText(glyphs[0].text) / 100.0 / 100.0 * sizeScale;
            // The ratio shrinks by 15% of |skew| before zoom: skew -0.5 cuts it by 7.5%, so 0.1125
            // becomes about 0.104 at zoom 1.
            double verticalRatio = (baseRatio - (Math.abs(lines[0].skew) * baseRatio * 0.15)) * zoomFactor;
            glyphs[0].setTextSize((int) (verticalRatio * VERTICAL_OK));

            // The remaining lines are each fitted to 40% of the width at the 500 reference. The
            // result is stored in textSize so it can be rescaled below.
            for (int i = 1; i < lines.length; i++) {
                double widthRatio = (double) (availableWidth * 40) / measureLineWidth(i) / 100.0 / 100.0 * sizeScale;
                widthRatio = widthRatio - (Math.abs(lines[0].skew) * widthRatio * 0.15);
                int size = (int) (widthRatio * FIXED_SIZE);
                // The stored size excludes zoom and the 0.8 pair factor, so the height cap below
                // rescales from the plain fitted value.
                lines[i].textSize = size;
                for (int j = lineStartGlyph(i); j < lineEndGlyph(i); j++) {
                    // Two-char glyphs, which are packed surrogate pairs, get 80% of the line size.
                    if (glyphs[j].text.length() == 2) {
                        glyphs[j].setTextSize((int) (size * 0.8 * zoomFactor));
                    } else {
                        glyphs[j].setTextSize((int) (size * zoomFactor));
                    }
                }
            }

            int blockHeight = measureHeight(0, 1);
            if (blockHeight > (availableHeight * 8) / 10) {
                double fitRatio = availableHeight / (double) blockHeight * 8.0 / 10.0 / 100.0 * sizeScale * zoomFactor;
                glyphs[0].setTextSize((int) (glyphs[0].textSize * fitRatio));
            }

            int avgLines = lines.length;
            for (int i = 1; i < lines.length; i++) {
                int currentLineHeight = measureLineHeight(i);
                int currentSize = lines[i].textSize;
                if (currentLineHeight > (double) measureLineHeight(0) / avgLines) {
                    double avgRatio = (double) measureLineHeight(0) / avgLines / currentLineHeight / 100.0 * sizeScale;
                    int newSize = (int) (avgRatio * currentSize);
                    lines[i].textSize = newSize;
                    for (int j = lineStartGlyph(i); j < lineEndGlyph(i); j++) {
                        if (glyphs[j].text.length() == 2) {
                            glyphs[j].setTextSize((int) (newSize * 0.8 * zoomFactor));
                        } else {
                            glyphs[j].setTextSize((int) (newSize * zoomFactor));
                        }
                    }
                }
            }

            // Flag 30 marking, autoSize, stored sizes and layout below take no part in this mode.
            return;
        }

        // Flag 30 marks word starts by setting alpha to -1: the line's first glyph and each glyph
        // right after a space. The sizing loops below give marked glyphs 1.5 times the line size.
        for (int i = 0; i < lines.length; i++) {
            int charIndex = lineStartGlyph(i);
            int lineEnd = lineEndGlyph(i);
            if (lines[i].flagsOf.flags[30]) {
                for (int k = charIndex; k < lineEnd; k++) {
                    if (k == charIndex) {
                        glyphs[k].alpha = -1;
                    } else if (glyphs[k].text.equals(" ") && k + 1 < lineEnd &&
                            !glyphs[k + 1].text.equals(" ")) {
                        // A space in the last position marks nothing, since k + 1 must stay inside
                        // the line.
                        glyphs[k + 1].alpha = -1;
                    }
                }
            }
        }

        // Auto-sized lines fit to 85% of the width. Example: width 1000, line measures 2000 at size
        // 500, sizeScale 100: ratio 0.425, size 212. zoomFactor is not applied on this path.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].autoSize) {
                double widthRatio = (double) (availableWidth * 85) / measureLineWidth(i) / 100.0 / 100.0 * sizeScale;
                widthRatio = widthRatio - (Math.abs(lines[i].skew) * widthRatio * 0.15);
                int size = (int) (widthRatio * FIXED_SIZE);
                lines[i].textSize = size;
                // The loop bound equals lineEndGlyph(i). Two-char glyphs take 80% and flag 30 word
                // starts 150%: size 212 gives 169 and 318.
                for (int j = lineStartGlyph(i); j < lines[i].text.length() + lineStartGlyph(i); j++) {
                    if (glyphs[j].text.length() == 2) {
                        glyphs[j].setTextSize((int) (size * 0.8));
                    } else {
                        if (glyphs[j].alpha == -1) {
                            glyphs[j].setTextSize((int) (size * 1.5));
                        } else {
                            glyphs[j].setTextSize(size);
                        }
                    }
                }
            } else {
                // A line without auto size keeps its stored textSize, scaled by zoom and
                // sizeScale. Example: textSize 200, zoom 1.5, sizeScale 80 gives 240.
                int currentSize = lines[i].textSize;
                int newSize = (int) (currentSize * zoomFactor * (sizeScale * 0.01));
                for (int j = lineStartGlyph(i); j < lines[i].text.length() + lineStartGlyph(i); j++) {
                    if (glyphs[j].text.length() == 2) {
                        glyphs[j].setTextSize((int) (newSize * 0.8));
                    } else {
                        if (glyphs[j].alpha == -1) {
                            glyphs[j].setTextSize((int) (newSize * 1.5));
                        } else {
                            glyphs[j].setTextSize(newSize);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].autoSize) {
                int currentLineHeight = measureLineHeight(i);
                int currentSize = lines[i].textSize;
                if (currentLineHeight > (availableHeight * 8) / 10 / lines.length) {
                    double avgRatio = (double) (availableHeight / lines.length) / currentLineHeight * 8.0 / 10.0 / 100.0 * sizeScale;
                    int newSize = (int) (currentSize * avgRatio);
                    // The stored size leaves out layout, so layout is not compounded on later
                    // draws; it only raises the glyph sizes: 240 with layout 0.25 gives 300. Lines
                    // under the cap get no layout increase.
                    lines[i].textSize = newSize;
                    newSize += (int) (newSize * lines[i].layout);
                    for (int j = lineStartGlyph(i); j < lines[i].text.length() + lineStartGlyph(i); j++) {
                        if (glyphs[j].text.length() == 2) {
                            glyphs[j].setTextSize((int) (newSize * 0.8));
                        } else {
                            if (glyphs[j].alpha == -1) {
                                glyphs[j].setTextSize((int) (newSize * 1.5));
                            } else {
                                glyphs[j].setTextSize(newSize);
                            }
                        }
                    }
                }
            }
        }
    }

    // ───── bubble overlay sprite ─────
    private void drawBubbles(Canvas canvas, Rect bounds) {
        int width = bounds.width();
        int height = bounds.height();
        strokePaint.setShader(null);
        if (!lines[0].flagsOf.flags[37])
            return;

        int bubbleCount = random.nextInt(2) + 4;
        for (int i = 0; i < bubbleCount; i++) {
            // Radius runs from 10 to width / 8 + 9 and is clamped below width so nextInt(width -
            // radius) gets a positive bound. Below width 8, width >> 3 is 0 and nextInt throws,
            // which the catch in drawText absorbs.
            int radius = random.nextInt(width >> 3) + 10;
            if (radius >= width)
                radius = width - 1;

            // The sprite starts as an opaque white square whose side is radius.
            Bitmap bubbleBmp = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
            Canvas bubbleCanvas = new Canvas(bubbleBmp);
            bubbleCanvas.drawColor(-1);

            // x is drawn so the full sprite width stays inside bounds.
            float cx = bounds.left + random.nextInt(width - radius);
            // This height clamp comes after the bitmap exists, so it only changes the vertical
            // placement and the scaled size.
            if (radius >= height)
                radius = height - 1;
            float cy = bounds.top + random.nextInt(height - radius);

            // SRC_OUT keeps the source only where the destination is transparent; over the opaque
            // fill each circle leaves alpha 0, cutting a quarter disc of radius radius / 2 from
            // every corner. strokePaint has no style set, so the circles are filled.
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            bubbleCanvas.drawCircle(0.0f, 0.0f, radius >> 1, strokePaint);
            bubbleCanvas.drawCircle(0.0f, radius, radius >> 1, strokePaint);
            bubbleCanvas.drawCircle(radius, 0.0f, radius >> 1, strokePaint);
            bubbleCanvas.drawCircle(radius, radius, radius >> 1, strokePaint);
            // Reset so the slash overlay and later uses of strokePaint draw normally.
            strokePaint.setXfermode(null);

            // Squeezed to 60% of its width: radius 50 becomes 30 by 50.
            Bitmap scaled = BitmapUtil.scaleBitmap(bubbleBmp, (int) (radius * 0.6), radius);
            if (scaled != null) {
                // bitmapPaint is a shared static, so the 204 alpha (80%) is put back to 255 after
                // the draw.
                BitmapUtil.bitmapPaint.setAlpha(204);
                canvas.drawBitmap(scaled, cx, cy, BitmapUtil.bitmapPaint);
                BitmapUtil.bitmapPaint.setAlpha(255);
            }
        }
    }

    // ───── slash overlay sprite ─────
    private void drawSlashes(Canvas canvas, Rect bounds) {
        int width = bounds.width();
        int height = bounds.height();

        if (height < 360) {
            strokePaint.setStrokeWidth(1.0f);
        } else if (height < 720) {
            strokePaint.setStrokeWidth(2.0f);
        } else {
            strokePaint.setStrokeWidth(3.0f);
        }

        if (!lines[0].flagsOf.flags[7])
            return;

        int count = random.nextInt(4) + 12;
        for (int i = 0; i < count; i++) {
            int angle = random.nextInt(30);
            // Length runs from 20 to width / 8 + 19, clamped as in drawBubbles so nextInt gets a
            // positive bound.
            int len = random.nextInt(width >> 3) + 20;
            if (len >= width)
                len = width - 1;

            float x = bounds.left + random.nextInt(width - len);
            if (len >= height)
                len = height - 1;
            float y = bounds.top + random.nextInt(height - len);

            // The canvas turns 0 to 29 degrees around the slash center and turns back by the same
            // angle around the same point after both strokes, so no rotation carries into the next
            // slash.
            canvas.rotate(angle, (len >> 1) + x, (len >> 1) + y);
            // Each diagonal gets its own gradient laid along it, so the color sequence runs from
            // each stroke's start point to its end.
            LinearGradient fwd = new LinearGradient(x, y, x + len, y + len, WHITE_COLORS,
                    SHORT_GRAD_POSITIONS, Shader.TileMode.CLAMP);
            strokePaint.setShader(fwd);
            canvas.drawLine(x, y, x + len, y + len, strokePaint);

            LinearGradient rev = new LinearGradient(x, y + len, x + len, y, WHITE_COLORS,
                    SHORT_GRAD_POSITIONS, Shader.TileMode.CLAMP);
            strokePaint.setShader(rev);
            canvas.drawLine(x, y + len, x + len, y, strokePaint);

            canvas.rotate(-angle, x + (len >> 1), y + (len >> 1));
        }
    }

    // geometry helpers: measure block / line bounding boxes.
    private int measureHeight(int start, int end) {
        // Lowest top and highest bottom over non-empty glyph bounds, both seeded at 0, so the span
        // always includes 0: tops -80 and -60 with bottoms 20 and 5 give 20 - (-80) = 100. A range
        // of only empty slots gives 0.
        int maxBot = 0;
        int minTop = 0;
        for (int i = start; i < end; i++) {
            if (glyphs[i].text.equals(""))
                continue;
            if (glyphs[i].getTextBounds().top < minTop) {
                minTop = glyphs[i].getTextBounds().top;
            }
            if (glyphs[i].getTextBounds().bottom > maxBot) {
                maxBot = glyphs[i].getTextBounds().bottom;
            }
        }
        return maxBot - minTop;
    }

    /**
     * Sums measureText of each non-empty glyph on the line, plus under flag 12 a gap of the line's
     * first glyph size >> 5 (at least 1) per glyph: size 320 adds 10 each. The running total is
     * truncated to int after every glyph.
     */
    private int measureLineWidth(int lineIndex) {
        int start = lineStartGlyph(lineIndex);
        int letterSpacing = 0;
        if (lines[lineIndex].flagsOf.flags[12]) {
            letterSpacing = glyphs[lineStartGlyph(lineIndex)].textSize >> 5;
            if (letterSpacing <= 0)
                letterSpacing = 1;
        }

        int totalWidth = 0;
        for (int i = start; i < lines[lineIndex].text.length() + start; i++) {
            if (!glyphs[i].text.equals("")) {
                float w = glyphs[i].paint.measureText(glyphs[i].text) + letterSpacing;
                totalWidth = (int) (totalWidth + w);
            }
        }
        return totalWidth;
    }

    /**
     * Height of one line's glyph range, with the 0 seeding described at measureHeight.
     */
    private int measureLineHeight(int lineIndex) {
        return measureHeight(lineStartGlyph(lineIndex), lineEndGlyph(lineIndex));
    }

    /**
     * Largest bounds bottom on the line, floored at 0; drawText subtracts it to put the line's
     * lowest point at a chosen y.
     */
    private int lineBottom(int lineIndex) {
        int start = lineStartGlyph(lineIndex);
        int end = lineEndGlyph(lineIndex);
        int bot = 0;
        for (int i = start; i < end; i++) {
            if (glyphs[i].text.equals(""))
                continue;
            if (glyphs[i].getTextBounds().bottom > bot) {
                bot = glyphs[i].getTextBounds().bottom;
            }
        }
        return bot;
    }

    /**
     * Smallest bounds top on the line, capped at 0; drawText subtracts it, adding its magnitude,
     * to put the line's highest point at a chosen y.
     */
    private int lineTop(int lineIndex) {
        int start = lineStartGlyph(lineIndex);
        int end = lineEndGlyph(lineIndex);
        int top = 0;
        for (int i = start; i < end; i++) {
            if (glyphs[i].text.equals(""))
                continue;
            if (glyphs[i].getTextBounds().top < top) {
                top = glyphs[i].getTextBounds().top;
            }
        }
        return top;
    }

    /**
     * Glyph index of a line's first char, found by summing the text lengths of all earlier lines
     * on every call. It relies on glyphs holding one slot per char, including the "" slot after
     * each packed pair.
     */
    private int lineStartGlyph(int lineIndex) {
        int index = 0;
        for (int i = 0; i < lineIndex; i++) {
            index += lines[i].text.length();
        }
        return index;
    }

    /**
     * Exclusive end of the line's glyph range.
     */
    private int lineEndGlyph(int lineIndex) {
        return lines[lineIndex].text.length() + lineStartGlyph(lineIndex);
    }

    /**
     * Clears palette flags 0, 9, 15 and 38 and fill flags 2, 8, 20, 21, 22, 26, 27, 32, 33 and 34
     * on the selected line, so callers can then switch on exactly one of them.
     */
    private void resetLineFlags() {
        lines[selectedIndex].flagsOf.flags[20] = false;
        lines[selectedIndex].flagsOf.flags[0] = false;
        lines[selectedIndex].flagsOf.flags[32] = false;
        lines[selectedIndex].flagsOf.flags[33] = false;
        lines[selectedIndex].flagsOf.flags[2] = false;
        lines[selectedIndex].flagsOf.flags[8] = false;
        lines[selectedIndex].flagsOf.flags[9] = false;
        lines[selectedIndex].flagsOf.flags[34] = false;
        lines[selectedIndex].flagsOf.flags[15] = false;
        lines[selectedIndex].flagsOf.flags[22] = false;
        lines[selectedIndex].flagsOf.flags[21] = false;
        lines[selectedIndex].flagsOf.flags[26] = false;
        lines[selectedIndex].flagsOf.flags[27] = false;
        lines[selectedIndex].flagsOf.flags[38] = false;
    }

    /**
     * Per line, sets glyph colors, shaders, rotations, offsets, size jitter, mask filters, stroke
     * widths and dash effects from the line's flags. drawText runs it after fitLines and after
     * copying base colors, so palettes override the line color and size jitter works on freshly
     * fitted sizes. Inside, flag 1 clears color after any palette, and the final loops clear
     * shaders and mask filters no flag asked for.
     */
    private void applyStyles() {
        if (glyphCount == 0)
            return;

        // charIndex and endIndex bound this line's glyph slots; every loop below stays within
        // them.
        for (int i = 0; i < lines.length; i++) {
            int charIndex = lineStartGlyph(i);
            int endIndex = lines[i].text.length() + charIndex;

            // color flags
            if (lines[i].flagsOf.flags[0]) {
                // Glyph j gets entry (j + phase) % 7, indexed by absolute glyph position across
                // all lines.
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].color = RAINBOW_COLORS[(j + phase) % 7];
            }
            if (lines[i].flagsOf.flags[9]) {
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].color = SUNSET_COLORS[j % 6];
            }
            if (lines[i].flagsOf.flags[15]) {
                for (int j = charIndex; j < endIndex; j++) {
                    // The first glyph takes entry 0 and skips the last-glyph test through
                    // continue.
                    if (j == charIndex) {
                        glyphs[j].color = TRIPLE_COLORS[0];
                        continue;
                    }
                    if (j == endIndex - 1 && j != 1) {
                        glyphs[j].color = TRIPLE_COLORS[2];
                        // A heart char in the last position also gives entry 2 to the glyph before
                        // it when the line has more than 3 chars.
                        if ((glyphs[j].text.equals("\u2665") || glyphs[j].text.equals("\u2661")) &&
                                lines[i].text.length() > 3) {
                            glyphs[j - 1].color = TRIPLE_COLORS[2];
                        }
                        continue;
                    }
                    glyphs[j].color = TRIPLE_COLORS[1];
                }
            }
            if (lines[i].flagsOf.flags[38]) {
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].color = JADE_COLORS[j % 6];
            }

            // shader flags
            if (lines[i].flagsOf.flags[20]) {
                // Flag 20 uses the shared BitmapUtil.tileShader; flags 21 and 22 use the line's
                // own texture shader from setTextureAsset or setTextureFromFile.
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].shader = BitmapUtil.tileShader;
            }
            if (lines[i].flagsOf.flags[22] || lines[i].flagsOf.flags[21]) {
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].shader = lines[i].shader;
            }

            // transparent fill
            if (lines[i].flagsOf.flags[1]) {
                // Runs after the palette branches, so transparency wins over any palette color.
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].color = 0;
            }

            // ── gradient fills ─────────────────────────────────────────────
            if (lines[i].flagsOf.flags[2]) {
                // Vertical gradient from y = phase to phase plus the first glyph's size, repeated
                // down the canvas: size 120 gives one full cycle every 120 pixels in canvas
                // coordinates, shared by all glyphs of the line.
                bodyGradient = new LinearGradient(0.0f, (float) phase, 0.0f,
                        (float) (phase + glyphs[charIndex].textSize),
                        BODY_COLORS, SHINE_POSITIONS, Shader.TileMode.REPEAT);
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].shader = bodyGradient;
            } else if (lines[i].flagsOf.flags[8]) {
                // Same geometry as the flag 2 gradient, with the six EDGE_COLORS.
                edgeGradient = new LinearGradient(0.0f, (float) phase, 0.0f,
                        (float) (phase + glyphs[charIndex].textSize),
                        EDGE_COLORS, SHINE_FRACTIONS, Shader.TileMode.REPEAT);
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].shader = edgeGradient;
            } else if (lines[i].flagsOf.flags[6]) {
                // diagonal stripes
                int stripeScale = glyphs[charIndex].textSize >> 4;
                // Stripe period is the first glyph's size / 16, at least 8: size 200 gives 12.
                if (stripeScale < 8)
                    stripeScale = 8;
                for (int j = charIndex; j < endIndex; j++) {
                    // White glyphs (-1) get black stripes and all other colors white stripes, so
                    // the stripe differs from the glyph color.
                    if (glyphs[j].color == -1) {
                        int[] haloStops = {-16777216, glyphs[j].color, glyphs[j].color};
                        fillGradient = new LinearGradient(0.0f, 0.0f, stripeScale, stripeScale,
                                haloStops, OUTLINE_POSITIONS, Shader.TileMode.REPEAT);
                        glyphs[j].shader = fillGradient;
                    } else {
                        int[] haloStops = {-1, glyphs[j].color, glyphs[j].color};
                        fillGradient = new LinearGradient(0.0f, 0.0f, stripeScale, stripeScale,
                                haloStops, OUTLINE_POSITIONS, Shader.TileMode.REPEAT);
                        glyphs[j].shader = fillGradient;
                    }
                }
            }

            // random rotation flag (3)
            if (lines[i].flagsOf.flags[3]) {
                // New rotations of -24 to 24 degrees are drawn only while dirtyStyle is set (text
                // change, setFlags, presets 3 and 12), so a line keeps the same tilt across
                // redraws.
                if (lines[i].flagsOf.dirtyStyle) {
                    for (int j = charIndex; j < endIndex; j++) {
                        glyphs[j].rotation = random.nextInt(25) - random.nextInt(25);
                    }
                    // Clearing the marker keeps these rotations until the next text or flag
                    // change.
                    lines[i].flagsOf.dirtyStyle = false;
                }
            } else {
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].rotation = 0;
            }

            // alternate-direction jitter (29)
            if (lines[i].flagsOf.flags[29]) {
                // x holds a vertical offset in percent of line height, 0 to 29 with alternating
                // sign starting negative; drawText applies it, so x -20 on a 150 pixel line lifts
                // the glyph 30 pixels. New values come only when dirtyBits is set.
                if (lines[i].flagsOf.dirtyBits) {
                    boolean alt = false;
                    for (int j = charIndex; j < endIndex; j++) {
                        alt = !alt;
                        glyphs[j].x = random.nextInt(30);
                        if (alt)
                            glyphs[j].x *= -1;
                    }
                    lines[i].flagsOf.dirtyBits = false;
                }
            } else {
                // Without flag 29, offsets are zeroed on every draw.
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].x = 0;
            }

            // random-size jitter (19)
            if (lines[i].flagsOf.flags[19]) {
                // alpha here is a size change in percent, -40..39 but never -1 (fitLines' flag-30
                // marker), kept until dirtyFlag is set. It is applied to the size fitLines just
                // set, so it is not compounded across draws.
                // Example: size 200 with -40 gives 120, and with 39 gives 278.
                if (lines[i].flagsOf.dirtyFlag) {
                    for (int j = charIndex; j < endIndex; j++) {
                        glyphs[j].alpha = random.nextInt(79) - 40;
                        if (glyphs[j].alpha >= -1)
                            glyphs[j].alpha++;
                    }
                    lines[i].flagsOf.dirtyFlag = false;
                }
                for (int j = charIndex; j < endIndex; j++) {
                    // Integer math truncates toward zero: size 201 with -40 gives jitter -80 and
                    // size 121.
                    int jitter = (glyphs[j].textSize * glyphs[j].alpha) / 100;
                    glyphs[j].setTextSize(glyphs[j].textSize + jitter);
                }
            } else {
                // This also clears the flag 30 markers fitLines set on this draw, after they took
                // effect; fitLines sets them again next draw.
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].alpha = 0;
            }

            // mask filter flags (emboss)
            if (Build.VERSION.SDK_INT < 26) {
                // This emboss branch runs only below SDK 26; on newer SDKs flags 10 and 11 attach
                // nothing here.
                if (lines[i].flagsOf.flags[10]) {
                    // EmbossMaskFilter arguments are light direction, ambient level, specular
                    // level and blur radius. Two-char glyphs are left without it.
                    embossFilter = new EmbossMaskFilter(new float[]{2.0f, 2.0f, 2.0f}, 0.8f, 3.0f, 6.0f);
                    for (int j = charIndex; j < endIndex; j++) {
                        if (glyphs[j].text.length() != 2) {
                            glyphs[j].paint.setMaskFilter(embossFilter);
                        }
                    }
                }
                if (lines[i].flagsOf.flags[11]) {
                    // Flag 11 lights from the opposite x and y with a stronger specular value.
                    embossFilter = new EmbossMaskFilter(new float[]{-2.0f, -2.0f, 2.0f}, 0.8f, 12.0f, 5.0f);
                    for (int j = charIndex; j < endIndex; j++) {
                        if (glyphs[j].text.length() != 2) {
                            glyphs[j].paint.setMaskFilter(embossFilter);
                        }
                    }
                }
            }

            // stroke width: derive from textSize + user stroke spacing
            for (int j = charIndex; j < endIndex; j++) {
                // Outline width is size / 50 raised by spacing / 2 of itself: size 200 with
                // spacing 2 gives 4 + 4 = 8. Flag 25 skips the spacing term because there spacing
                // feeds the glow radius. Results of 0 or less become 2, and spacing -50 forces 0,
                // which drawText treats as no outline.
                int stroke = glyphs[j].textSize / 50;
                if (!lines[i].flagsOf.flags[25]) {
                    stroke += (int) ((stroke * (float) lines[i].spacing) / 2.0f);
                }
                if (stroke <= 0)
                    stroke = 2;
                if (lines[i].spacing == -50)
                    stroke = 0;
                glyphs[j].strokeWidth = stroke;
            }

            // dashed path effect
            if (lines[i].flagsOf.flags[14]) {
                for (int j = charIndex; j < endIndex; j++) {
                    if (glyphs[j].text.length() != 2) {
                        // Dash unit is the first glyph's size / 44 plus spacing, at least 2, and 0
                        // at spacing -50; the pattern is a two-unit dash and one-unit gap: size
                        // 220 with spacing 0 gives 10 on and 5 off.
                        int spacing = (glyphs[charIndex].textSize / 44) + lines[i].spacing;
                        if (spacing <= 0)
                            spacing = 2;
                        if (lines[i].spacing == -50)
                            spacing = 0;
                        DashPathEffect path = new DashPathEffect(new float[]{spacing * 2, spacing}, 0.0f);
                        glyphs[j].paint.setPathEffect(path);
                    }
                }
            } else if (lines[i].flagsOf.flags[36]) {
                // Flag 36 builds the dash pattern from the uncapped unit and only then caps the
                // stroke width at 5: size 500, spacing 0 gives 10 on, 10 off and stroke 5. The
                // pattern is kept in dashEffect for drawText's last outline pass, so the glyph
                // paint's own effect is cleared here.
                int baseStroke = glyphs[charIndex].textSize / 50;
                int spacing = baseStroke + (int) ((float) baseStroke * lines[i].spacing / 2.0f);
                if (spacing <= 0)
                    spacing = 2;
                dashEffect = new DashPathEffect(new float[]{spacing, spacing}, 0.0f);
                if (spacing > 5)
                    spacing = 5;
                for (int j = charIndex; j < endIndex; j++) {
                    glyphs[j].strokeWidth = spacing;
                    glyphs[j].paint.setPathEffect(null);
                }
            } else {
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].paint.setPathEffect(null);
            }

            // clear shaders when no fill-style flag set
            if (!lines[i].flagsOf.flags[2] && !lines[i].flagsOf.flags[6] &&
                    !lines[i].flagsOf.flags[8] && !lines[i].flagsOf.flags[16] &&
                    !lines[i].flagsOf.flags[17] && !lines[i].flagsOf.flags[20] &&
                    !lines[i].flagsOf.flags[22] && !lines[i].flagsOf.flags[21] &&
                    !lines[i].flagsOf.flags[23] && !lines[i].flagsOf.flags[26] &&
                    !lines[i].flagsOf.flags[28] && !lines[i].flagsOf.flags[27]) {
                // Shaders from an earlier draw persist on glyphs, so a line with none of these
                // fill flags is put back to plain color.
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].shader = null;
            }

            // clear mask filter when no emboss flag set
            if (!lines[i].flagsOf.flags[10] && !lines[i].flagsOf.flags[11]) {
                // Mask filters persist on glyph paints in the same way and are removed once
                // neither emboss flag is on.
                for (int j = charIndex; j < endIndex; j++)
                    glyphs[j].paint.setMaskFilter(null);
            }
        }
    }

    // ───── public getters / setters ─────
    public final float getSkew() {
        return lines[selectedIndex].skew;
    }

    /**
     * Read by fitLines to shrink fitted sizes and by drawText for paint skew.
     */
    public final void setSkew(float s) {
        lines[selectedIndex].skew = s;
    }

    /**
     * Clears the palette and fill flags so the chosen flat color is what shows.
     */
    public final void setTextColor(int color) {
        lines[selectedIndex].color = color;
        resetLineFlags();
    }

    /**
     * Sets the stored size that fitLines rescales while autoSize is off.
     */
    public final void setTextSizeAt(int lineIndex, int textSize) {
        lines[lineIndex].textSize = textSize;
    }

    public final void selectLineAt(int availableWidth, int availableHeight, float touchX, float touchY) {
        if (lines[0].flagsOf.flags[31]) {
            float spacingPct = (availableHeight / lines.length) * 5.0f / 100.0f;
            if (touchX < (availableWidth >> 1)) {
                selectedIndex = 0;
                return;
            }

            selectedIndex = 0;
            int yOffset = (availableHeight - measureLineHeight(0)) >> 1;
            for (int i = 1; i < lines.length; i++) {
                if (touchY > yOffset && touchY < yOffset + measureLineHeight(i)) {
                    selectedIndex = i;
                    return;
                }
                // Moves past this line and its gap to the next band.
                yOffset = (int) ((spacingPct + measureLineHeight(i)) + yOffset);
            }
            return;
        }

        // Otherwise lines occupy equal horizontal bands: height 900 with 3 lines gives bands of
        // 300, so touchY 650 selects floor(650 / 300) = 2. Results are clamped to the valid range.
        selectedIndex = (int) Math.floor(touchY / (availableHeight / lines.length));
        if (selectedIndex < 0) {
            selectedIndex = 0;
        } else if (selectedIndex > lines.length - 1) {
            selectedIndex = lines.length - 1;
        }
    }

    public final void setAutoSizeAt(int lineIndex, boolean autoSize) {
        lines[lineIndex].autoSize = autoSize;
    }

    public final void draw(Canvas canvas) {
        // Uses the whole canvas at zoom 1.
        drawText(canvas, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), 1.0);
    }

    /**
     * Shared paint for shadow passes; its color, size, stroke, skew, typeface and mask filter are
     * set per line or glyph before each use.
     */
    private Paint textPaint;

    // ───── primary draw entry point ─────
    public final void drawText(Canvas canvas, Rect area, double zoom) {
        // When glyphs exist, each call refits sizes, recopies colors and reapplies styles before
        // drawing, so setter changes show on the next call with no other step. The overlay is
        // drawn after, whether or not there are glyphs.
        int i;
        int j;
        if (glyphCount != 0) {
            // height may shrink below when a changeFlags branch fits into a smaller box, and the
            // line slots then use the reduced value.
            int height = area.height();
            int width = area.width();
            for (i = 0; i < lines.length; i++) {
                // Flag 12 lines get a random cached typeface per glyph, only while needsFontUpdate
                // is set; glyphs accepted by FontManager.isCatName get FontManager.catTypeface
                // instead.
                if (lines[i].flagsOf.flags[12] && needsFontUpdate) {
                    for (j = lineStartGlyph(i); j < lines[i].text.length() + lineStartGlyph(i); j++) {
                        glyphs[j].paint.setTypeface(FontManager.fontCache.typefaces[random.nextInt(FontManager.fontCache.typefaces.length)]);
                        if (FontManager.isCatName(this.glyphs[j].text)) {
                            glyphs[j].paint.setTypeface(FontManager.catTypeface);
                        }
                    }
                } else if (lines[i].typeface != null && !lines[i].flagsOf.flags[12]) {
                    // Other lines with a typeface get it on every draw, with the same catTypeface
                    // override.
                    for (j = lineStartGlyph(i); j < lines[i].text.length() + lineStartGlyph(i); j++) {
                        glyphs[j].paint.setTypeface(lines[i].typeface);
                        if (FontManager.isCatName(this.glyphs[j].text)) {
                            glyphs[j].paint.setTypeface(FontManager.catTypeface);
                        }
                    }
                }
            }
            // Cleared so random fonts are drawn only once per change.
            needsFontUpdate = false;
            for (i = 0; i < lines.length; i++) {
                for (j = lineStartGlyph(i); j < lines[i].text.length() + lineStartGlyph(i); j++) {
                    glyphs[j].paint.setTextSkewX(lines[i].skew);
                }
            }
            // The first matching changeFlags group picks the fit box: 10 or 13 gives 85% of width
            // and height, and height itself is reduced so the slots follow; 11 or 14 gives 90% by
            // 80%; 12 or 15 80% width; 16 70%; 17 or 18 85%. Example: 1000 by 800 under flag 10
            // fits into 850 by 680 and slots use 680.
            if (changeFlags[10] || changeFlags[13]) {
                i = (int) (height * 0.85);
                fitLines((int) (width * 0.85), i, zoom);
                height = i;
            } else if (changeFlags[11] || changeFlags[14]) {
                i = (int) (height * 0.8);
                fitLines((int) (width * 0.9), i, zoom);
                height = i;
            } else if (changeFlags[12] || changeFlags[15]) {
                fitLines((int) (width * 0.8), height, zoom);
            } else if (changeFlags[16]) {
                fitLines((int) (width * 0.7), height, zoom);
            } else if (changeFlags[17] || changeFlags[18]) {
                fitLines((int) (width * 0.85), height, zoom);
            } else {
                fitLines(width, height, zoom);
            }
            // Per-line share of height: 680 with 2 lines gives 340. The integer division drops
            // fractions before conversion. xInset is 5% of the width and yInset 5% of the share.
            float spacing = height / lines.length;
            float xInset = (width * 5) / 100;
            float yInset = (spacing * 5.0f) / 100.0f;
            for (i = 0; i < lines.length; i++) {
                for (j = lineStartGlyph(i); j < lines[i].text.length() + lineStartGlyph(i); j++) {
                    if (!lines[i].flagsOf.flags[12] || lines[i].color != -1) {
                        // Under flag 12 a white line color becomes black, so the text contrasts
                        // with the white boxes drawn behind non-white glyphs.
                        glyphs[j].color = lines[i].color;
                    } else {
                        glyphs[j].color = -16777216;
                    }
                    // The line's fillColor serves as the glyph outline and shadow color.
                    glyphs[j].strokeColor = lines[i].fillColor;
                }
            }
            // Runs after base colors are copied because palette flags overwrite them.
            applyStyles();
            for (i = 0; i < lines.length; i++) {
                for (j = lineStartGlyph(i); j < lines[i].text.length() + lineStartGlyph(i); j++) {
                    if (!lines[i].flagsOf.flags[1]) {
                        // textAlpha and strokeAlpha go in the first ColorUtil.withAlpha
                        // argument, the same slot that takes 128 and Color.alpha(...) elsewhere.
                        // Their default is 255. Flag 1 is skipped so its 0 fill stays 0.
                        glyphs[j].color = ColorUtil.withAlpha(lines[i].textAlpha, glyphs[j].color);
                    }
                    // The stroke color always takes the line's strokeAlpha, flag 1 included.
                    glyphs[j].strokeColor = ColorUtil.withAlpha(lines[i].strokeAlpha, glyphs[j].strokeColor);
                }
            }

            // stackOffset accumulates the downward offset of the stacked right-hand lines in flag-31
            // layout.
            int stackOffset = 0;
            // xRef and yRef carry over between lines: an align or verticalAlign outside the
            // handled cases leaves the previous line's value.
            float xRef = 0.0f;
            float yRef = 0.0f;
            int strokeWidth = 0;
            float blurRadius = 0.0f;
            for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
                // Measured after fitLines and applyStyles, so it includes size jitter.
                int lineHeight = measureLineHeight(lineIdx);
                int maxDescent;
                // In flag 31 mode every line starts after glyph 0's measured width plus the inset,
                // placing the stacked lines to its right; glyph 0 itself is moved back to the left
                // inset in the glyph loop.
                if (lines[0].flagsOf.flags[31]) {
                    xRef = glyphs[0].paint.measureText(glyphs[0].text) + xInset;
                    // maxDescent, 80% of line height, is the smallest box height for flag 12
                    // backgrounds.
                    maxDescent = (lineHeight * 8) / 10;
                } else {
                    int avail = measureLineWidth(lineIdx);
                    maxDescent = (lineHeight * 8) / 10;
                    switch (lines[lineIdx].align) {
                        case 0:
                            xRef = xInset;
                            break;
                        case 1:
                            if (changeFlags[16]) {
                                xRef = ((width >> 1) - (avail >> 1)) + ((float) (width * 0.04));
                            } else {
                                xRef = (width >> 1) - (avail >> 1);
                            }
                            break;
                        case 2:
                            xRef = (width - avail) - xInset;
                            break;
                        default:
                            break;
                    }
                }

                // Positions are worked out in area-local units and shifted into canvas coordinates
                // here and for y below.
                xRef += (float) area.left;

                // pick yRef baseline for this line
                if (lines[0].flagsOf.flags[31]) {
                    if (lineIdx == 0) {
                        yRef = (float) height - (height - lineHeight) / 2 - lineBottom(0);
                    } else if (lineIdx == 1) {
                        yRef = (height - measureLineHeight(0) >> 1) - lineTop(1);
                    } else if (lineIdx > 1) {
                        // Each later line moves down by the previous line's height plus yInset,
                        // accumulated in stackOffset.
                        int maxAscent = measureLineHeight(lineIdx - 1);
                        stackOffset = (int) (maxAscent + yInset + (float) stackOffset);
                        yRef = (float) (height - measureLineHeight(0) >> 1) - lineTop(lineIdx) + (float) stackOffset;
                    }
                } else {
                    switch (lines[lineIdx].verticalAlign) {
                        case 3:
                            yRef = ((lineIdx + 1) * spacing) - spacing - lineTop(lineIdx) + yInset;
                            break;
                        case 4:
                            yRef = ((lineIdx + 1) * spacing) - ((spacing - lineHeight) / 2.0f) - lineBottom(lineIdx);
                            break;
                        case 5:
                            yRef = ((lineIdx + 1) * spacing) - lineBottom(lineIdx) - yInset;
                            break;
                        default:
                            break;
                    }
                }

                yRef += (float) area.top;
                lineTop(lineIdx);

                if (lines[lineIdx].flagsOf.flags[5] || lines[lineIdx].flagsOf.flags[13] ||
                        lines[lineIdx].flagsOf.flags[18] || lines[lineIdx].flagsOf.flags[39]) {
                    // Shadow color: flag 18 uses the outline color, flag 39 the outline color at
                    // alpha 128, flags 5 and 13 black.
                    if (lines[lineIdx].flagsOf.flags[18]) {
                        textPaint.setColor(glyphs[lineStartGlyph(lineIdx)].strokeColor);
                    } else if (lines[lineIdx].flagsOf.flags[39]) {
                        textPaint.setColor(ColorUtil.withAlpha(128, glyphs[lineStartGlyph(lineIdx)].strokeColor));
                    } else {
                        textPaint.setColor(-16777216);
                    }
                }
                textPaint.setTextSkewX(lines[lineIdx].skew);
                // Flag 12 lines keep their per-glyph random fonts, copied into textPaint glyph by
                // glyph for the boxes.
                if (!lines[lineIdx].flagsOf.flags[12]) {
                    textPaint.setTypeface(lines[lineIdx].typeface);
                }
                // The glow radius is textSize/10 + spacing. A radius of 0 or less becomes 0.01,
                // because setShadowLayer removes the shadow at radius 0.
                if (lines[lineIdx].flagsOf.flags[25]) {
                    blurRadius = (glyphs[lineStartGlyph(lineIdx)].textSize / 10.0f) + lines[lineIdx].spacing;
                    if (blurRadius <= 0.0f)
                        blurRadius = 0.01f;
                    // Same outline formula as applyStyles, spacing included, stored for the flag
                    // 25 glow pass only.
                    int baseStroke = glyphs[lineStartGlyph(lineIdx)].textSize / 50;
                    strokeWidth = baseStroke + (int) ((float) baseStroke * lines[lineIdx].spacing / 2.0f);
                    if (strokeWidth <= 0)
                        strokeWidth = 2;
                    if (lines[lineIdx].spacing == -50)
                        strokeWidth = 0;
                }

                // whole-line gradient shaders
                if (lines[lineIdx].flagsOf.flags[32]) {
                    // Whole-line gradients are built once per line: flag 32 across the measured
                    // width, 33 over the line height, 34 across the width with SUNSET_COLORS.
                    fillGradient = new LinearGradient(xRef, 0.0f, measureLineWidth(lineIdx) + xRef, 0.0f, RAINBOW_COLORS, RAINBOW_POSITIONS, Shader.TileMode.CLAMP);
                } else if (lines[lineIdx].flagsOf.flags[33]) {
                    fillGradient = new LinearGradient(0.0f, yRef + lineTop(lineIdx), 0.0f, lineHeight + (lineTop(lineIdx) + yRef), RAINBOW_COLORS, RAINBOW_POSITIONS, Shader.TileMode.CLAMP);
                } else if (lines[lineIdx].flagsOf.flags[34]) {
                    fillGradient = new LinearGradient(xRef, 0.0f, measureLineWidth(lineIdx) + xRef, 0.0f, SUNSET_COLORS, STRIPE_POSITIONS, Shader.TileMode.CLAMP);
                }

                float xPos = 0.0f;
                // Empty slots after packed pairs are skipped, so they neither draw nor advance x.
                for (int dy = lineStartGlyph(lineIdx); dy < lineEndGlyph(lineIdx); dy++) {
                    if (glyphs[dy].text.equals(""))
                        continue;

                    // paint setup for the shadow effects
                    if (lines[lineIdx].flagsOf.flags[5] || lines[lineIdx].flagsOf.flags[13] ||
                            lines[lineIdx].flagsOf.flags[18] || lines[lineIdx].flagsOf.flags[39] ||
                            lines[lineIdx].flagsOf.flags[41]) {
                        // Shadow passes draw with textPaint, so it takes this glyph's size and
                        // outline width.
                        textPaint.setTextSize(glyphs[dy].textSize);
                        textPaint.setStrokeWidth(glyphs[dy].strokeWidth);
                    }
                    if (lines[lineIdx].flagsOf.flags[13]) {
                        textPaint.setTextSize(glyphs[dy].textSize);
                        // Blur radius is the line's first glyph size / 32, at least 0.1; OUTER
                        // blurs only outside the glyph shape.
                        float blurStep = glyphs[lineStartGlyph(lineIdx)].textSize >> 5;
                        if (blurStep <= 0.0f)
                            blurStep = 0.1f;
                        blurFilter = new BlurMaskFilter(blurStep, BlurMaskFilter.Blur.OUTER);
                    }

                    // per-glyph horizontal advance with optional extra letter spacing
                    int glyphExtra;
                    // The same gap as measureLineWidth adds, but from this glyph's own size.
                    if (lines[lineIdx].flagsOf.flags[12]) {
                        glyphExtra = glyphs[dy].textSize >> 5;
                        if (glyphExtra <= 0) glyphExtra = 1;
                    } else {
                        glyphExtra = 0;
                    }

                    // Matching glyphs draw their shadows with catTypeface, and the line typeface
                    // is put back after the glyph.
                    boolean isPlaneBase = FontManager.isCatName(glyphs[dy].text);
                    if (isPlaneBase) {
                        textPaint.setTypeface(FontManager.catTypeface);
                    }

                    // In flag 31 mode glyph 0 goes to the left inset, overriding the stacked x set
                    // for the lines.
                    if (lines[0].flagsOf.flags[31] && dy == 0) {
                        xRef = area.left + xInset;
                    }
                    // xRef gains the previous glyph's advance, then xPos becomes this glyph's
                    // advance, so xRef is this glyph's left edge and xPos its width for rotation
                    // centers and gradient spans.
                    xRef += xPos;
                    xPos = glyphs[dy].paint.measureText(glyphs[dy].text) + glyphExtra;

                    // Baseline plus the flag 29 offset in percent of line height; in flag 31 mode
                    // glyph 0 is never offset.
                    float yStart = lines[0].flagsOf.flags[31]
                            ? (dy == 0 ? yRef
                            : (float) ((glyphs[dy].x * lineHeight) * 0.01) + yRef)
                            : (float) ((glyphs[dy].x * lineHeight) * 0.01) + yRef;

                    boolean shaderDone = false;
                    // Per-glyph gradient flags, tried in this fixed order, each skipped while flag
                    // 2 or 8 supplies the shader. Each gradient spans the glyph's own bounds
                    // shifted by its offset, so every glyph gets the full color run.
                    if (lines[lineIdx].flagsOf.flags[16] && !lines[lineIdx].flagsOf.flags[2] &&
                            !lines[lineIdx].flagsOf.flags[8]) {
                        int[] ig = {-16777216, glyphs[dy].color};
                        float glyphTop = (float) glyphs[dy].getTextBounds().top + (float) ((glyphs[dy].x * lineHeight) * 0.01);
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        fillGradient = new LinearGradient(0.0f, yRef + glyphTop, 0.0f, glyphTop + yRef + glyphHeight,
                                ig, HALF_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[17] && !lines[lineIdx].flagsOf.flags[2] && !lines[lineIdx].flagsOf.flags[8]) {
                        int[] ig = {-1, glyphs[dy].color};
                        float glyphTop = (float) glyphs[dy].getTextBounds().top + (float) ((glyphs[dy].x * lineHeight) * 0.01);
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        fillGradient = new LinearGradient(0.0f, yRef + glyphTop, 0.0f, glyphTop + yRef + glyphHeight,
                                ig, ALPHA_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[23] && !lines[lineIdx].flagsOf.flags[2] && !lines[lineIdx].flagsOf.flags[8]) {
                        // Edges brightened by 60 through ColorUtil.brightenColor, with the glyph
                        // color in the middle.
                        int[] ig = {ColorUtil.brightenColor(glyphs[dy].color, 60), glyphs[dy].color,
                                ColorUtil.brightenColor(glyphs[dy].color, 60)};
                        float glyphTop = (float) glyphs[dy].getTextBounds().top + (float) ((glyphs[dy].x * lineHeight) * 0.01);
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        fillGradient = new LinearGradient(0.0f, yRef + glyphTop, 0.0f, glyphTop + yRef + glyphHeight,
                                ig, THREE_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[28] && !lines[lineIdx].flagsOf.flags[2] && !lines[lineIdx].flagsOf.flags[8]) {
                        int[] ig = {-1, glyphs[dy].color, -1};
                        float glyphTop = (float) glyphs[dy].getTextBounds().top + (float) ((glyphs[dy].x * lineHeight) * 0.01);
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        fillGradient = new LinearGradient(0.0f, yRef + glyphTop, 0.0f, glyphTop + yRef + glyphHeight,
                                ig, SPREAD_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[24] && !lines[lineIdx].flagsOf.flags[2] && !lines[lineIdx].flagsOf.flags[8]) {
                        int[] ig = {ColorUtil.brightenColor(glyphs[dy].color, -60), glyphs[dy].color,
                                ColorUtil.brightenColor(glyphs[dy].color, -60)};
                        float glyphTop = (float) glyphs[dy].getTextBounds().top + (float) ((glyphs[dy].x * lineHeight) * 0.01);
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        fillGradient = new LinearGradient(0.0f, yRef + glyphTop, 0.0f, glyphTop + yRef + glyphHeight,
                                ig, THREE_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[35] && !lines[lineIdx].flagsOf.flags[2] && !lines[lineIdx].flagsOf.flags[8]) {
                        int[] ig = {-1, glyphs[dy].color, glyphs[dy].color};
                        float boundsTop = glyphs[dy].getTextBounds().top;
                        float gradTopY = (float) ((glyphs[dy].x * lineHeight) * 0.01) + boundsTop;
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        // Flag 35 runs diagonally from the glyph's top left to its bottom right
                        // across its advance width instead of vertically.
                        fillGradient = new LinearGradient(xRef, yRef + gradTopY, xRef + xPos, glyphHeight + (gradTopY + yRef),
                                ig, EDGE_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[40] && !lines[lineIdx].flagsOf.flags[2] && !lines[lineIdx].flagsOf.flags[8]) {
                        // Top half pastel, bottom half glyph color, split at a hard edge.
                        int pastel = ColorUtil.pastelColor(glyphs[dy].color);
                        int[] ig = {pastel, pastel, glyphs[dy].color, glyphs[dy].color};
                        float boundsTop = glyphs[dy].getTextBounds().top;
                        float gradTopY = (float) ((glyphs[dy].x * lineHeight) * 0.01) + boundsTop;
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        fillGradient = new LinearGradient(xRef, yRef + gradTopY, xRef + xPos, glyphHeight + (gradTopY + yRef),
                                ig, BAND_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[26]) {
                        float glyphTop = (float) glyphs[dy].getTextBounds().top + (float) ((glyphs[dy].x * lineHeight) * 0.01);
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        fillGradient = new LinearGradient(0.0f, yRef + glyphTop, 0.0f, glyphTop + yRef + glyphHeight,
                                GOLD_COLORS, GOLD_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[27]) {
                        float glyphTop = (float) glyphs[dy].getTextBounds().top + (float) ((glyphs[dy].x * lineHeight) * 0.01);
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        fillGradient = new LinearGradient(0.0f, yRef + glyphTop, 0.0f, glyphTop + yRef + glyphHeight,
                                PEACH_COLORS, PEACH_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[33]) {
                        float glyphTop = (float) glyphs[dy].getTextBounds().top + (float) ((glyphs[dy].x * lineHeight) * 0.01);
                        int glyphHeight = glyphs[dy].getTextBounds().height();
                        fillGradient = new LinearGradient(0.0f, yRef + glyphTop, 0.0f, glyphTop + yRef + glyphHeight,
                                RAINBOW_COLORS, RAINBOW_POSITIONS, Shader.TileMode.CLAMP);
                        shaderDone = true;
                    } else if (lines[lineIdx].flagsOf.flags[32] || lines[lineIdx].flagsOf.flags[34]) {
                        // Flags 32 and 34 reuse the whole-line gradient built before this loop.
                        shaderDone = true;
                    }

                    // Without a match the shader from applyStyles stays in place.
                    if (shaderDone) {
                        glyphs[dy].shader = fillGradient;
                    }

                    // Up to three nested rotations: the rotation field around the glyph center,
                    // flag 4's half turn around the area's center x and the slot's center y, and
                    // the glyph's own tilt around its baseline start. They are undone in reverse
                    // order after the fill; leaving one out would keep the canvas rotated for
                    // every later draw.
                    if (rotation != 0.0f) {
                        canvas.rotate(rotation, xRef + (xPos / 2.0f), area.top + (((lineIdx + 1) * spacing) - (spacing / 2.0f)));
                    }
                    if (lines[lineIdx].flagsOf.flags[4]) {
                        canvas.rotate(180.0f, area.left + (area.width() / 2), area.top + (((lineIdx + 1) * spacing) - (spacing / 2.0f)));
                    }
                    if (glyphs[dy].rotation != 0) {
                        canvas.rotate(glyphs[dy].rotation, xRef, yStart);
                    }

                    // background box behind each glyph
                    if (lines[lineIdx].flagsOf.flags[12] && !glyphs[dy].text.equals(" ")) {
                        // Flag 12 box: the glyph's own font is copied to textPaint and its bounds
                        // measured with the glyph paint.
                        textPaint.setTypeface(glyphs[dy].paint.getTypeface());
                        glyphs[dy].paint.getTextBounds(glyphs[dy].text, 0, glyphs[dy].text.length(), glyphBounds);
                        // Black box behind white glyphs, white behind all others, 3 pixels wider
                        // than the advance and padded by a quarter of the glyph height above and
                        // below; glyphs shorter than maxDescent use maxDescent as their height.
                        if (glyphs[dy].color == -1) {
                            rectPaint.setColor(-16777216);
                        } else {
                            rectPaint.setColor(-1);
                        }
                        if (glyphBounds.height() < maxDescent) {
                            canvas.drawRect(xRef, yStart - maxDescent - (glyphBounds.height() >> 2),
                                    glyphs[dy].paint.measureText(glyphs[dy].text) + xRef + 3.0f,
                                    glyphBounds.bottom + yStart + (glyphBounds.height() >> 2),
                                    rectPaint);
                        } else {
                            canvas.drawRect(xRef, yStart - glyphBounds.height() - (glyphBounds.height() >> 2),
                                    glyphs[dy].paint.measureText(glyphs[dy].text) + xRef + 3.0f,
                                    glyphBounds.bottom + yStart + (glyphBounds.height() >> 2),
                                    rectPaint);
                        }
                    }

                    // stacked shadow passes
                    if (lines[lineIdx].flagsOf.flags[5] || lines[lineIdx].flagsOf.flags[13] ||
                            lines[lineIdx].flagsOf.flags[18]) {
                        // Extrusion shadow: copies from textSize / 15 (at least 3) pixels of
                        // offset down to 0. Flags 5 and 18 shift each copy down and right, flag 13
                        // only down. Size 90 gives 7 copies at offsets 6 to 0. setFilled(false)
                        // comes before these text draws, as before the final fill.
                        glyphs[dy].setFilled(false);
                        int blurSteps = glyphs[dy].textSize / 15;
                        if (blurSteps < 3)
                            blurSteps = 3;
                        for (int pass = blurSteps; pass >= 0; pass--) {
                            if (pass == blurSteps) {
                                // Flag 13 first draws a black outer blur at the deepest offset,
                                // then switches textPaint to the glyph color darkened by 48 for
                                // the other copies; a glyph color equal to the LineStyle default
                                // fillColor gets the fixed -8355712 instead.
                                if (lines[lineIdx].flagsOf.flags[13]) {
                                    textPaint.setColor(-16777216);
                                    textPaint.setMaskFilter(blurFilter);
                                    canvas.drawText(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart + pass, textPaint);
                                    textPaint.setMaskFilter(null);
                                    if (glyphs[dy].color == -16711423) {
                                        textPaint.setColor(-8355712);
                                    } else {
                                        textPaint.setColor(ColorUtil.brightenColor(glyphs[dy].color, -48));
                                    }
                                } else {
                                    canvas.drawText(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef + pass, yStart + pass, textPaint);
                                }
                            } else if (lines[lineIdx].flagsOf.flags[13]) {
                                // With flag 2 or 8 the copies use the glyph's own paint and
                                // gradient instead of the flat shadow color.
                                if (lines[lineIdx].flagsOf.flags[2] || lines[lineIdx].flagsOf.flags[8]) {
                                    canvas.drawText(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart + pass, glyphs[dy].paint);
                                } else {
                                    canvas.drawText(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart + pass, textPaint);
                                }
                            } else {
                                canvas.drawText(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef + pass, yStart + pass, textPaint);
                            }
                        }
                    } else if (lines[lineIdx].flagsOf.flags[39]) {
                        // offset drop shadow
                        glyphs[dy].setFilled(false);
                        // One copy offset by size / 13, at least 5: size 130 gives 10 right and 10
                        // down.
                        int offset = glyphs[dy].textSize / 13;
                        if (offset < 5)
                            offset = 5;
                        canvas.drawText(glyphs[dy].text, 0, glyphs[dy].text.length(), offset + xRef, yStart + offset, textPaint);
                    } else if (lines[lineIdx].flagsOf.flags[41]) {
                        // offset outline shadow
                        int offset = glyphs[dy].textSize / 13;
                        if (offset < 5)
                            offset = 5;
                        // Flag 41 draws the glyph path offset the same way with the glyph paint,
                        // after setFilled(true) as the outline passes do.
                        glyphs[dy].setFilled(true);
                        glyphs[dy].paint.getTextPath(glyphs[dy].text, 0, glyphs[dy].text.length(), offset + xRef, offset + yStart, glyphPath);
                        canvas.drawPath(glyphPath, glyphs[dy].paint);
                    }

                    // outline path
                    if (glyphs[dy].strokeWidth != 0) {
                        // Outlines run only when applyStyles left a non-zero width; spacing -50
                        // gives 0.
                        glyphs[dy].setFilled(true);
                        if (lines[lineIdx].flagsOf.flags[25]) {
                            // Glow: a zero-offset shadow in the outline color with blurRadius,
                            // drawn twice to deepen it, then cleared so the fill pass has no
                            // shadow.
                            glyphs[dy].paint.setShadowLayer(blurRadius, 0.0f, 0.0f, glyphs[dy].strokeColor);
                            glyphs[dy].paint.getTextPath(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart, glyphPath);
                            // The paint's stroke width comes from the per-line flag 25 formula
                            // rather than the glyph's strokeWidth.
                            glyphs[dy].paint.setStrokeWidth(strokeWidth);
                            canvas.drawPath(glyphPath, glyphs[dy].paint);
                            canvas.drawPath(glyphPath, glyphs[dy].paint);
                            glyphs[dy].paint.clearShadowLayer();
                        } else if (lines[lineIdx].flagsOf.flags[36]) {
                            // Flag 36 stacks four outlines, each narrower: opaque black at the
                            // line fillColor's alpha with 10% of size (at least 10); white at the
                            // glyph's alpha with 95% of that; the glyph color at 60% of the white
                            // width; then a dashed pass in the glyph color with dashEffect. Size
                            // 200 gives 20, 19 and 11.4.
                            glyphs[dy].paint.setColor(ColorUtil.withAlpha(Color.alpha(lines[lineIdx].fillColor), -16777216));
                            float sw = (float) (glyphs[dy].textSize * 0.1);
                            if (sw < 10.0f) sw = 10.0f;
                            glyphs[dy].paint.setStrokeWidth(sw);
                            glyphs[dy].paint.getTextPath(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart, glyphPath);
                            canvas.drawPath(glyphPath, glyphs[dy].paint);
                            glyphs[dy].paint.setColor(ColorUtil.withAlpha(Color.alpha(glyphs[dy].color), -1));
                            // Each width multiplies the paint's current width, so the factors
                            // compound.
                            sw = (float) (glyphs[dy].paint.getStrokeWidth() * 0.95);
                            glyphs[dy].paint.setStrokeWidth(sw);
                            glyphs[dy].paint.getTextPath(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart, glyphPath);
                            canvas.drawPath(glyphPath, glyphs[dy].paint);
                            glyphs[dy].paint.setColor(glyphs[dy].color);
                            sw = (float) (glyphs[dy].paint.getStrokeWidth() * 0.6);
                            glyphs[dy].paint.setStrokeWidth(sw);
                            glyphs[dy].paint.getTextPath(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart, glyphPath);
                            canvas.drawPath(glyphPath, glyphs[dy].paint);
                            glyphs[dy].setFilled(true);
                            glyphs[dy].paint.setPathEffect(dashEffect);
                            glyphs[dy].paint.getTextPath(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart, glyphPath);
                            canvas.drawPath(glyphPath, glyphs[dy].paint);
                            glyphs[dy].paint.setPathEffect(null);
                        } else {
                            glyphs[dy].paint.getTextPath(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart, glyphPath);
                            canvas.drawPath(glyphPath, glyphs[dy].paint);
                        }
                    }

                    // plain body fill paint
                    glyphs[dy].setFilled(false);
                    // The body is filled last, so it sits on top of the shadows and outlines.
                    canvas.drawText(glyphs[dy].text, 0, glyphs[dy].text.length(), xRef, yStart, glyphs[dy].paint);
                    if (glyphs[dy].rotation != 0) {
                        canvas.rotate(-glyphs[dy].rotation, xRef, yStart);
                    }
                    if (lines[lineIdx].flagsOf.flags[4]) {
                        canvas.rotate(-180.0f, area.left + (area.width() / 2), area.top + (((lineIdx + 1) * spacing) - (spacing / 2.0f)));
                    }
                    if (rotation != 0.0f) {
                        canvas.rotate(-rotation, xRef + (xPos / 2.0f), area.top + (((lineIdx + 1) * spacing) - (spacing / 2.0f)));
                    }
                    // Puts back textPaint's line typeface after a catTypeface glyph.
                    if (isPlaneBase) {
                        textPaint.setTypeface(lines[lineIdx].typeface);
                    }
                }
            }
        }
        // Overlays draw even with no glyphs; slashes win when flags 7 and 37 are both set, and an
        // exception from either is dropped without touching the text already drawn.
        try {
            if (lines[0].flagsOf.flags[7]) {
                drawSlashes(canvas, area);
            } else if (lines[0].flagsOf.flags[37]) {
                drawBubbles(canvas, area);
            }
        } catch (Exception e) {
            // overlay drawing failures are ignored
        }
    }

    public final void setTypeface(Typeface typeface) {
        // Used on each draw for lines without flag 12.
        lines[selectedIndex].typeface = typeface;
    }

    public final void setFontByName(String name) {
        int fontIndex = FontManager.indexOfFont(name);
        // An unknown name falls back to Typeface.DEFAULT with an empty fontName, which serialize
        // writes as "3:" and both parsers skip.
        if (fontIndex == -1) {
            lines[selectedIndex].typeface = Typeface.DEFAULT;
            lines[selectedIndex].fontName = "";
            return;
        }
        lines[selectedIndex].typeface = FontManager.fontCache.typefaces[fontIndex];
        lines[selectedIndex].fontName = FontManager.fontCache.names[fontIndex];
    }

    public final void setVertical(boolean enabled) {
        String value = getText();
        if (enabled && value.length() > 1) {
            if (value.indexOf("\n") != 1) {
                value = value.substring(0, 1) + "\n" + value.substring(1);
                wrapped = true;
            }
        } else if (!enabled && value.length() > 2 && value.indexOf("\n") == 1) {
            value = value.substring(0, 1) + value.substring(2);
            wrapped = false;
        }
        setText(value);
    }

    /**
     * Flag 31 is written to every line from newFlags[31] before the selected line copies the whole
     * array, so the layout mode matches on all lines. dirtyStyle and dirtyFlag force new random
     * rotations and sizes; dirtyBits is untouched, so flag 29 offsets keep their values.
     */
    public final void setFlags(boolean[] newFlags) {
        int i;
        if (newFlags[31]) {
            lines[0].flagsOf.flags[31] = true;
            for (i = 0; i < lines.length; i++) {
                lines[i].flagsOf.flags[31] = true;
            }
        } else {
            for (i = 0; i < lines.length; i++) {
                lines[i].flagsOf.flags[31] = false;
            }
        }
        needsFontUpdate = true;
        lines[selectedIndex].flagsOf.copyFrom(newFlags);
        lines[selectedIndex].flagsOf.dirtyStyle = true;
        lines[selectedIndex].flagsOf.dirtyFlag = true;
    }

    public final int getSpacing() {
        return lines[selectedIndex].spacing;
    }

    public final Rect getLineBounds(int availableWidth, int availableHeight) {
        Rect rect;
        float sep = (availableHeight / lines.length) * 5.0f / 100.0f;
        if (selectedIndex == 0) {
            rect = new Rect(0, 0, availableWidth >> 1, availableHeight);
        } else {
            int cum = (availableHeight - measureLineHeight(0)) >> 1;
            for (int i = 1; i < selectedIndex + 1; i++) {
                cum = (int) ((measureLineHeight(i) + sep) + cum);
            }
            rect = new Rect(availableWidth >> 1, (int) ((cum - measureLineHeight(selectedIndex)) - sep), availableWidth, cum);
        }
        return rect;
    }

    public final void setSpacing(int value) {
        lines[selectedIndex].spacing = value;
    }

    /**
     * A path whose File.length() is 0, a missing file included, clears textureFile and keeps the
     * old shader. Otherwise the image is decoded at most 320 wide and wrapped in a BitmapShader. A
     * decode error leaves textureFile set and the shader unchanged.
     */
    public final void setTextureFromFile(String path) {
        lines[selectedIndex].textureFile = path;
        lines[selectedIndex].textureAsset = "";
        File f = new File(path);
        if (f.length() == 0) {
            lines[selectedIndex].textureFile = "";
            return;
        }
        BitmapFactory.Options options = BitmapUtil.decodeBounds(f);
        if (options != null) {
            try {
                int scaledW;
                int scaledH;
                int outW = options.outWidth;
                int outH = options.outHeight;
                // Wider images are capped at 320, with the height from
                // BitmapUtil.scaleByInverseAspect; narrower ones keep their size.
                if (outW > 320) {
                    scaledW = 320;
                    scaledH = BitmapUtil.scaleByInverseAspect(outW, outH, 320);
                } else {
                    scaledW = outW;
                    scaledH = outH;
                }
                Bitmap tex = BitmapUtil.decodeSampledFile(f, scaledW, scaledH);
                // MIRROR tiling in both directions lets the texture cover glyphs of any size.
                lines[selectedIndex].shader = new BitmapShader(tex, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                // Preset 22 clears the other fill and per-glyph gradient flags, then turns on the
                // texture flag that applyStyles reads.
                applyPreset(22);
            } catch (Exception e) {
                // texture decode failed; ignore
            }
        }
    }

    public final void setAutoSize(boolean value) {
        lines[selectedIndex].autoSize = value;
    }

    /**
     * Joins lines with "\n". setText splits with String.split, which drops trailing empty strings,
     * so "ab\n" comes back as a single line.
     */
    public final String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            sb.append(lines[i].text);
            if (i != lines.length - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public final void setTextAlpha(int textAlpha) {
        lines[selectedIndex].textAlpha = textAlpha;
    }

    public final int getTextAlpha() {
        return lines[selectedIndex].textAlpha;
    }

    /**
     * textureFile is cleared first so the line keeps only the asset; flag 21 is set through
     * applyPreset only if loading succeeds.
     */
    public final void setTextureAsset(String asset) {
        try {
            lines[selectedIndex].textureFile = "";
            lines[selectedIndex].textureAsset = asset;
            Bitmap bmp = BitmapUtil.loadAssetBitmap(context, asset);
            lines[selectedIndex].shader = new BitmapShader(bmp, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            applyPreset(21);
        } catch (Exception e) {
            // asset load failed; ignore
        }
    }

    /**
     * Splits value into lines and rebuilds the glyph array, one slot per char; line styles are
     * kept by position.
     */
    public final void setText(String value) {
        // In flag 31 mode a newline goes after the first char unless one is already there: "Hi"
        // becomes "H\ni".
        if (lines[0].flagsOf.flags[31] && value.indexOf("\n") != 1 && value.length() > 1) {
            wrapped = true;
            value = value.substring(0, 1) + "\n" + value.substring(1);
        }

        String flat = value.replaceAll("\n", "");
        // Counts UTF-16 chars, not code points; packed pairs still take two slots.
        glyphCount = flat.length();
        // Text made only of newlines counts as empty and becomes a single blank line.
        if (glyphCount == 0) value = "";

        String[] lineTexts = value.split("\n");
        // Styles are rebuilt only when the line count changes; otherwise the branch below keeps
        // every style object.
        if (lineTexts.length != lines.length) {
            // This snapshot is needed because lines is replaced below. It copies every field,
            // including textSize and autoSize, so lines without auto size keep their stored size.
            LineStyle[] old = new LineStyle[lines.length];
            for (int i = 0; i < old.length; i++) {
                old[i] = new LineStyle();
                old[i].color = lines[i].color;
                old[i].fillColor = lines[i].fillColor;
                old[i].text = lines[i].text;
                old[i].flagsOf.copyFrom(lines[i].flagsOf.flags);
                old[i].typeface = lines[i].typeface;
                old[i].fontName = lines[i].fontName;
                old[i].verticalAlign = lines[i].verticalAlign;
                old[i].align = lines[i].align;
                old[i].layout = lines[i].layout;
                old[i].textAlpha = lines[i].textAlpha;
                old[i].strokeAlpha = lines[i].strokeAlpha;
                old[i].shader = lines[i].shader;
                old[i].textureFile = lines[i].textureFile;
                old[i].textureAsset = lines[i].textureAsset;
                old[i].spacing = lines[i].spacing;
                old[i].skew = lines[i].skew;
                old[i].autoSize = lines[i].autoSize;
                old[i].textSize = lines[i].textSize;
            }
            lines = new LineStyle[lineTexts.length];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = new LineStyle();
                lines[i].text = lineTexts[i];
            }
            int copyUpTo;
            if (lines.length > old.length) {
                copyUpTo = old.length;
                lines[lines.length - 1].flagsOf.copyFrom(old[old.length - 1].flagsOf.flags);
                lines[lines.length - 1].color = old[old.length - 1].color;
                lines[lines.length - 1].fillColor = old[old.length - 1].fillColor;
                lines[lines.length - 1].typeface = old[old.length - 1].typeface;
                lines[lines.length - 1].fontName = old[old.length - 1].fontName;
                lines[lines.length - 1].align = old[old.length - 1].align;
                lines[lines.length - 1].verticalAlign = old[old.length - 1].verticalAlign;
                lines[lines.length - 1].flagsOf.dirtyStyle = true;
                lines[lines.length - 1].flagsOf.dirtyFlag = true;
                lines[lines.length - 1].flagsOf.dirtyBits = true;
                lines[lines.length - 1].layout = old[old.length - 1].layout;
                lines[lines.length - 1].textAlpha = old[old.length - 1].textAlpha;
                lines[lines.length - 1].strokeAlpha = old[old.length - 1].strokeAlpha;
                lines[lines.length - 1].shader = old[old.length - 1].shader;
                lines[lines.length - 1].textureFile = old[old.length - 1].textureFile;
                lines[lines.length - 1].textureAsset = old[old.length - 1].textureAsset;
                lines[lines.length - 1].skew = old[old.length - 1].skew;
                lines[lines.length - 1].spacing = old[old.length - 1].spacing;
                lines[lines.length - 1].autoSize = old[old.length - 1].autoSize;
                lines[lines.length - 1].textSize = old[old.length - 1].textSize;
            } else {
                // When lines are removed, the first lines.length styles are kept and the rest
                // dropped.
                copyUpTo = lines.length;
            }
            for (int i = 0; i < copyUpTo; i++) {
                lines[i].flagsOf.copyFrom(old[i].flagsOf.flags);
                lines[i].color = old[i].color;
                lines[i].fillColor = old[i].fillColor;
                lines[i].typeface = old[i].typeface;
                lines[i].fontName = old[i].fontName;
                lines[i].align = old[i].align;
                lines[i].verticalAlign = old[i].verticalAlign;
                // Dirty markers force new random rotations, offsets and sizes for the new text.
                lines[i].flagsOf.dirtyStyle = true;
                lines[i].flagsOf.dirtyFlag = true;
                lines[i].flagsOf.dirtyBits = true;
                lines[i].layout = old[i].layout;
                lines[i].textAlpha = old[i].textAlpha;
                lines[i].strokeAlpha = old[i].strokeAlpha;
                lines[i].shader = old[i].shader;
                lines[i].textureFile = old[i].textureFile;
                lines[i].textureAsset = old[i].textureAsset;
                lines[i].spacing = old[i].spacing;
                lines[i].skew = old[i].skew;
                lines[i].autoSize = old[i].autoSize;
                lines[i].textSize = old[i].textSize;
            }
            // A line count change resets verticalAlign: two lines sit at the bottom and top of
            // their slots, three at bottom, center and top, so the block gathers near the middle;
            // other counts center every line. Copied verticalAlign values are overwritten.
            switch (lines.length) {
                case 2:
                    lines[0].verticalAlign = 5;
                    lines[1].verticalAlign = 3;
                    break;
                case 3:
                    lines[0].verticalAlign = 5;
                    lines[1].verticalAlign = 4;
                    lines[2].verticalAlign = 3;
                    break;
                default:
                    for (int i = 0; i < lines.length; i++) {
                        lines[i].verticalAlign = 4;
                    }
                    break;
            }
        } else {
            // Same line count: only text changes, styles stay, and the dirty markers force new
            // random values.
            for (int i = 0; i < lines.length; i++) {
                lines[i].text = lineTexts[i];
                lines[i].flagsOf.dirtyStyle = true;
                lines[i].flagsOf.dirtyFlag = true;
                lines[i].flagsOf.dirtyBits = true;
            }
        }

        // Glyphs are rebuilt from scratch on every call, so per-glyph fonts, shaders and filters
        // are lost and redone on the next draw.
        glyphs = new Particle[glyphCount];

        for (int i = 0; i < glyphCount; i++) {
            glyphs[i] = new Particle();
            // The two-char window exists only while two chars remain; otherwise the single-char
            // branch runs.
            String packed = (i + 2 <= glyphCount) ? flat.substring(i, i + 2) : "";

            // characters outside the BMP take two chars and share one glyph
            boolean isFlagPair = i + 2 <= glyphCount &&
                    Integer.toHexString(packed.codePointAt(0)).length() == 5;
            // A first code point with five hex digits (0x10000 to 0xFFFFF) takes a surrogate pair,
            // so both chars go to one glyph through TextCodec.packChars and the next slot gets ""
            // to keep glyph indexes aligned with char indexes.
            if (isFlagPair) {
                try {
                    // If packing throws, the increment is skipped and the following char is
                    // handled on its own in the next iteration.
                    glyphs[i].text = TextCodec.packChars(packed);
                    ++i;
                    glyphs[i] = new Particle();
                    glyphs[i].text = "";
                } catch (Exception e) {
                    // packing failed; continue with the next character
                }
            } else {
                glyphs[i].text = flat.substring(i, i + 1);
            }
        }
        // A smaller line count clamps the selection to the last line.
        if (selectedIndex >= lines.length) {
            selectedIndex = lines.length - 1;
        }
        // New glyphs need their fonts assigned again.
        needsFontUpdate = true;
    }

    public final int getStrokeAlpha() {
        return lines[selectedIndex].strokeAlpha;
    }

    public final void setStrokeAlpha(int value) {
        lines[selectedIndex].strokeAlpha = value;
    }

    /**
     * Sets fillColor, which drawText uses as the outline and shadow color.
     */
    public final void setLineColor(int value) {
        lines[selectedIndex].fillColor = value;
    }

    // ───── state (de)serialization ─────
    public final void loadState(String data) {
        try {
            // This local array shadows the field, so line styles are reached through this.lines.
            String[] lines = data.split("TP;CrLf");
            selectedIndex = 0;

            for (int i = 0; i < lines.length; i++) {
                // Integer value of the entry, 0 when not an integer, computed for every key.
                int id = TextSerializer.parseInt(lines[i]);
                switch (TextSerializer.parseKey(lines[i])) {
                    case -1:
                        selectedIndex = id;
                        break;
                    case 0:
                        setText(TextSerializer.parseValue(lines[i]));
                        break;
                    case 1:
                        this.lines[selectedIndex].color = id;
                        break;
                    case 2:
                        setLineColor(id);
                        break;
                    case 3:
                        // An empty font name is skipped, leaving the current typeface.
                        if (!TextSerializer.parseValue(lines[i]).equals("")) {
                            setFontByName(TextSerializer.parseValue(lines[i]));
                        }
                        break;
                    case 4:
                        setTextAlpha(id);
                        break;
                    case 5:
                        setStrokeAlpha(id);
                        break;
                    case 6:
                        // layout is a double and is parsed from the raw value, not from id.
                        this.lines[selectedIndex].layout = Double.parseDouble(TextSerializer.parseValue(lines[i]));
                        break;
                    case 9:
                        setSpacing(id);
                        break;
                    case 10:
                        setSkew(Float.parseFloat(TextSerializer.parseValue(lines[i])));
                        break;
                    case 11:
                        if (!TextSerializer.parseValue(lines[i]).equals("")) {
                            setTextureFromFile(TextSerializer.parseValue(lines[i]));
                        }
                        break;
                    case 12:
                        // Only sets flagged; a 0 entry leaves an earlier true in place.
                        if (id == 1) {
                            this.lines[selectedIndex].flagged = true;
                        }
                        break;
                    case 13:
                        setAlign(id);
                        break;
                    case 14:
                        setVerticalAlign(id);
                        break;
                    case 15:
                        // Flags are replaced wholesale from the 0/1 string; see
                        // StyleFlags.fromBits.
                        this.lines[selectedIndex].flagsOf.fromBits(TextSerializer.parseValue(lines[i]));
                        break;
                    case 16:
                        if (!TextSerializer.parseValue(lines[i]).equals("")) {
                            setTextureAsset(TextSerializer.parseValue(lines[i]));
                        }
                        break;
                    case 43:
                        // Entries 43 and 44 follow each line's style in serializeState and set the
                        // stored size and autoSize mode fitLines uses.
                        this.lines[selectedIndex].textSize = id;
                        break;
                    case 44:
                        if (id == 1) {
                            this.lines[selectedIndex].autoSize = true;
                        } else {
                            this.lines[selectedIndex].autoSize = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // malformed blob; stop at the first bad entry
        }
    }

    public final int getTextSize() {
        return lines[selectedIndex].textSize;
    }

    public final void setTextSize(int value) {
        lines[selectedIndex].textSize = value;
    }

    /**
     * Lays a style blob from serialize onto the selected line. If that leaves flag 31 on, vertical
     * layout is enabled and the same entries are parsed into every line in turn, leaving the
     * selection on the last line. Otherwise flag 31 is cleared on all lines, the newline after the
     * first char is removed, and the blob is parsed once more into the selected line.
     */
    public final void loadStateAll(String data) {
        TextSerializer parser = new TextSerializer();
        parser.parse(data);
        if (lines[selectedIndex].flagsOf.flags[31]) {
            setVertical(true);
            for (int i = 0; i < lines.length; i++) {
                selectedIndex = i;
                parser.parse(data);
            }
            return;
        }
        setVertical(false);
        for (int i = 0; i < lines.length; i++) {
            lines[i].flagsOf.flags[31] = false;
        }
        parser.parse(data);
    }

    public final int getAlign() {
        return lines[selectedIndex].align;
    }

    public final void setAlign(int value) {
        lines[selectedIndex].align = value;
    }

    public final int getVerticalAlign() {
        return lines[selectedIndex].verticalAlign;
    }

    public final void setVerticalAlign(int value) {
        lines[selectedIndex].verticalAlign = value;
    }

    /**
     * Full state: text plus every line's style, textSize and autoSize, in the order loadState
     * expects.
     */
    public final String serializeState() {
        return new TextSerializer().serialize();
    }

    /**
     * Turns a style command into flag changes on the selected line, clearing flags that cannot be
     * combined with it. Most commands toggle; palette and fill commands always set their flag.
     * Commands 7, 37 and 31 act on every line.
     */
    public final void applyPreset(int command) {
        switch (command) {
            // Palette presets clear all palette and fill flags and then set the chosen one, so
            // choosing it again keeps it on.
            case 0: case 9: case 15: case 38: // mutually-exclusive flag groups
                resetLineFlags();
                lines[selectedIndex].flagsOf.flags[command] = true;
                break;
            case 7:
                for (int i = 0; i < lines.length; i++) {
                    lines[i].flagsOf.toggle(7);
                    lines[i].flagsOf.flags[37] = false;
                }
                break;
            case 37:
                for (int i = 0; i < lines.length; i++) {
                    lines[i].flagsOf.toggle(37);
                    lines[i].flagsOf.flags[7] = false;
                }
                break;
            case 1:
                lines[selectedIndex].flagsOf.toggle(1);
                break;
            case 4:
                lines[selectedIndex].flagsOf.toggle(4);
                break;
            // Emboss flags 10 and 11 exclude each other and the glow flag 25.
            case 10:
                lines[selectedIndex].flagsOf.flags[11] = false;
                lines[selectedIndex].flagsOf.flags[25] = false;
                lines[selectedIndex].flagsOf.toggle(10);
                break;
            case 11:
                lines[selectedIndex].flagsOf.flags[10] = false;
                lines[selectedIndex].flagsOf.flags[25] = false;
                lines[selectedIndex].flagsOf.toggle(11);
                break;
            // Flag 12 also drives random rotation: turning it on sets flag 3 and records in
            // flagged whether 3 was already on; turning it off clears 3 only when flag 12 had set
            // it. Fonts are drawn again.
            case 12:
                lines[selectedIndex].flagsOf.dirtyStyle = true;
                lines[selectedIndex].flagsOf.toggle(12);
                if (lines[selectedIndex].flagsOf.flags[12]) {
                    if (lines[selectedIndex].flagsOf.flags[3]) {
                        lines[selectedIndex].flagged = true;
                    } else {
                        lines[selectedIndex].flagsOf.flags[3] = true;
                        lines[selectedIndex].flagged = false;
                    }
                } else if (!lines[selectedIndex].flagged) {
                    lines[selectedIndex].flagsOf.flags[3] = false;
                }
                needsFontUpdate = true;
                break;
            case 3:
                lines[selectedIndex].flagsOf.dirtyStyle = true;
                lines[selectedIndex].flagsOf.toggle(3);
                break;
            // Shadow styles 5, 13, 18, 39 and 41 exclude one another.
            case 13:
                lines[selectedIndex].flagsOf.flags[5] = false;
                lines[selectedIndex].flagsOf.flags[18] = false;
                lines[selectedIndex].flagsOf.flags[39] = false;
                lines[selectedIndex].flagsOf.flags[41] = false;
                lines[selectedIndex].flagsOf.toggle(13);
                break;
            case 5:
                lines[selectedIndex].flagsOf.flags[13] = false;
                lines[selectedIndex].flagsOf.flags[18] = false;
                lines[selectedIndex].flagsOf.flags[39] = false;
                lines[selectedIndex].flagsOf.flags[41] = false;
                lines[selectedIndex].flagsOf.toggle(5);
                break;
            case 18:
                lines[selectedIndex].flagsOf.flags[13] = false;
                lines[selectedIndex].flagsOf.flags[5] = false;
                lines[selectedIndex].flagsOf.flags[39] = false;
                lines[selectedIndex].flagsOf.flags[41] = false;
                lines[selectedIndex].flagsOf.toggle(18);
                break;
            case 39:
                lines[selectedIndex].flagsOf.flags[13] = false;
                lines[selectedIndex].flagsOf.flags[5] = false;
                lines[selectedIndex].flagsOf.flags[18] = false;
                lines[selectedIndex].flagsOf.flags[41] = false;
                lines[selectedIndex].flagsOf.toggle(39);
                break;
            case 41:
                lines[selectedIndex].flagsOf.flags[13] = false;
                lines[selectedIndex].flagsOf.flags[5] = false;
                lines[selectedIndex].flagsOf.flags[18] = false;
                lines[selectedIndex].flagsOf.flags[39] = false;
                lines[selectedIndex].flagsOf.toggle(41);
                break;
            // Fill presets clear the per-glyph gradient flags and the palette and fill group, then
            // set the chosen flag.
            case 2: case 8: case 20: case 21: case 22: case 26: case 27: case 32: case 33: case 34:
                lines[selectedIndex].flagsOf.flags[16] = false;
                lines[selectedIndex].flagsOf.flags[17] = false;
                lines[selectedIndex].flagsOf.flags[24] = false;
                lines[selectedIndex].flagsOf.flags[23] = false;
                lines[selectedIndex].flagsOf.flags[28] = false;
                lines[selectedIndex].flagsOf.flags[35] = false;
                lines[selectedIndex].flagsOf.flags[40] = false;
                resetLineFlags();
                lines[selectedIndex].flagsOf.flags[command] = true;
                break;
            // Per-glyph gradient flags 6, 16, 17, 23, 24, 28, 35 and 40 each clear the other seven
            // and then toggle.
            case 6:
                lines[selectedIndex].flagsOf.flags[16] = false;
                lines[selectedIndex].flagsOf.flags[17] = false;
                lines[selectedIndex].flagsOf.flags[23] = false;
                lines[selectedIndex].flagsOf.flags[24] = false;
                lines[selectedIndex].flagsOf.flags[28] = false;
                lines[selectedIndex].flagsOf.flags[35] = false;
                lines[selectedIndex].flagsOf.flags[40] = false;
                lines[selectedIndex].flagsOf.toggle(6);
                break;
            case 16:
                lines[selectedIndex].flagsOf.flags[6] = false;
                lines[selectedIndex].flagsOf.flags[17] = false;
                lines[selectedIndex].flagsOf.flags[23] = false;
                lines[selectedIndex].flagsOf.flags[24] = false;
                lines[selectedIndex].flagsOf.flags[28] = false;
                lines[selectedIndex].flagsOf.flags[35] = false;
                lines[selectedIndex].flagsOf.flags[40] = false;
                lines[selectedIndex].flagsOf.toggle(16);
                break;
            case 17:
                lines[selectedIndex].flagsOf.flags[6] = false;
                lines[selectedIndex].flagsOf.flags[16] = false;
                lines[selectedIndex].flagsOf.flags[23] = false;
                lines[selectedIndex].flagsOf.flags[24] = false;
                lines[selectedIndex].flagsOf.flags[28] = false;
                lines[selectedIndex].flagsOf.flags[35] = false;
                lines[selectedIndex].flagsOf.flags[40] = false;
                lines[selectedIndex].flagsOf.toggle(17);
                break;
            case 23:
                lines[selectedIndex].flagsOf.flags[6] = false;
                lines[selectedIndex].flagsOf.flags[16] = false;
                lines[selectedIndex].flagsOf.flags[17] = false;
                lines[selectedIndex].flagsOf.flags[24] = false;
                lines[selectedIndex].flagsOf.flags[28] = false;
                lines[selectedIndex].flagsOf.flags[35] = false;
                lines[selectedIndex].flagsOf.flags[40] = false;
                lines[selectedIndex].flagsOf.toggle(23);
                break;
            case 24:
                lines[selectedIndex].flagsOf.flags[6] = false;
                lines[selectedIndex].flagsOf.flags[16] = false;
                lines[selectedIndex].flagsOf.flags[17] = false;
                lines[selectedIndex].flagsOf.flags[23] = false;
                lines[selectedIndex].flagsOf.flags[28] = false;
                lines[selectedIndex].flagsOf.flags[35] = false;
                lines[selectedIndex].flagsOf.flags[40] = false;
                lines[selectedIndex].flagsOf.toggle(24);
                break;
            case 28:
                lines[selectedIndex].flagsOf.flags[6] = false;
                lines[selectedIndex].flagsOf.flags[16] = false;
                lines[selectedIndex].flagsOf.flags[17] = false;
                lines[selectedIndex].flagsOf.flags[24] = false;
                lines[selectedIndex].flagsOf.flags[23] = false;
                lines[selectedIndex].flagsOf.flags[35] = false;
                lines[selectedIndex].flagsOf.flags[40] = false;
                lines[selectedIndex].flagsOf.toggle(28);
                break;
            case 35:
                lines[selectedIndex].flagsOf.flags[6] = false;
                lines[selectedIndex].flagsOf.flags[16] = false;
                lines[selectedIndex].flagsOf.flags[17] = false;
                lines[selectedIndex].flagsOf.flags[24] = false;
                lines[selectedIndex].flagsOf.flags[23] = false;
                lines[selectedIndex].flagsOf.flags[28] = false;
                lines[selectedIndex].flagsOf.flags[40] = false;
                lines[selectedIndex].flagsOf.toggle(35);
                break;
            case 40:
                lines[selectedIndex].flagsOf.flags[6] = false;
                lines[selectedIndex].flagsOf.flags[16] = false;
                lines[selectedIndex].flagsOf.flags[17] = false;
                lines[selectedIndex].flagsOf.flags[24] = false;
                lines[selectedIndex].flagsOf.flags[23] = false;
                lines[selectedIndex].flagsOf.flags[28] = false;
                lines[selectedIndex].flagsOf.flags[35] = false;
                lines[selectedIndex].flagsOf.toggle(40);
                break;
            // Dash flag 14 and layered outline 36 exclude each other; 36 also turns off glow 25.
            case 14:
                lines[selectedIndex].flagsOf.toggle(14);
                lines[selectedIndex].flagsOf.flags[36] = false;
                break;
            case 36:
                lines[selectedIndex].flagsOf.toggle(36);
                lines[selectedIndex].flagsOf.flags[14] = false;
                lines[selectedIndex].flagsOf.flags[25] = false;
                break;
            // Glow 25 excludes both emboss flags and flag 36.
            case 25:
                lines[selectedIndex].flagsOf.flags[11] = false;
                lines[selectedIndex].flagsOf.flags[10] = false;
                lines[selectedIndex].flagsOf.flags[36] = false;
                lines[selectedIndex].flagsOf.toggle(25);
                break;
            // dirtyBits forces new offsets when flag 29 is switched.
            case 29:
                lines[selectedIndex].flagsOf.dirtyBits = true;
                lines[selectedIndex].flagsOf.toggle(29);
                break;
            // Flags 30 and 19 both use glyph alpha, so each clears the other, and both clear flag
            // 31 on every line.
            case 30:
                lines[selectedIndex].flagsOf.flags[19] = false;
                lines[selectedIndex].flagsOf.dirtyFlag = true;
                lines[selectedIndex].flagsOf.toggle(30);
                for (int i = 0; i < lines.length; i++) {
                    lines[i].flagsOf.flags[31] = false;
                }
                break;
            case 19:
                lines[selectedIndex].flagsOf.flags[30] = false;
                lines[selectedIndex].flagsOf.dirtyFlag = true;
                lines[selectedIndex].flagsOf.toggle(19);
                for (int i = 0; i < lines.length; i++) {
                    lines[i].flagsOf.flags[31] = false;
                }
                break;
            case 31:
                for (int i = 0; i < lines.length; i++) {
                    lines[i].flagsOf.flags[30] = false;
                    lines[i].flagsOf.flags[29] = false;
                    lines[i].flagsOf.toggle(31);
                }
                setVertical(lines[0].flagsOf.flags[31]);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the selected line's style without text, line index, textSize or autoSize.
     * TextSerializer.parse reads this format back into the selected line.
     */
    public final String serialize() {
        StringBuilder sb = new StringBuilder();
        if (lines[selectedIndex].flagged) {
            sb.append("12:1");
        } else {
            sb.append("12:0");
        }
        sb.append("TP;CrLf");
        sb.append("11:" + lines[selectedIndex].textureFile);
        sb.append("TP;CrLf");
        sb.append("16:" + lines[selectedIndex].textureAsset);
        sb.append("TP;CrLf");
        sb.append("5:" + lines[selectedIndex].strokeAlpha);
        sb.append("TP;CrLf");
        sb.append("2:" + lines[selectedIndex].fillColor);
        sb.append("TP;CrLf");
        sb.append("9:" + lines[selectedIndex].spacing);
        sb.append("TP;CrLf");
        sb.append("14:" + lines[selectedIndex].verticalAlign);
        sb.append("TP;CrLf");
        sb.append("13:" + lines[selectedIndex].align);
        sb.append("TP;CrLf");
        sb.append("4:" + lines[selectedIndex].textAlpha);
        sb.append("TP;CrLf");
        sb.append("1:" + lines[selectedIndex].color);
        sb.append("TP;CrLf");
        sb.append("6:" + lines[selectedIndex].layout);
        sb.append("TP;CrLf");
        sb.append("10:" + lines[selectedIndex].skew);
        sb.append("TP;CrLf");
        sb.append("3:" + lines[selectedIndex].fontName);
        sb.append("TP;CrLf");
        // Flags come last as a 42-char 0/1 string with no separator after it.
        sb.append("15:" + lines[selectedIndex].flagsOf.toBits());
        return sb.toString();
    }

    /**
     * Returns the live array, so writes to it change the selected line's flags directly.
     */
    public final boolean[] getFlags() {
        return lines[selectedIndex].flagsOf.flags;
    }

    public final int getFillColor() {
        return lines[selectedIndex].color;
    }

    public final int getOutlineColor() {
        return lines[selectedIndex].fillColor;
    }

    public final Typeface getTypeface() {
        Typeface typeface = null;
        if (selectedIndex != -1 && selectedIndex < lines.length) {
            typeface = lines[selectedIndex].typeface;
        }
        return typeface;
    }

    /**
     * Per-line style. textSize stores the fitted size reused while autoSize is off.
     */
    final class LineStyle {
        public Typeface typeface;
        public String text;
        /**
         * When true fitLines fits the line to the width; when false it scales the stored textSize
         * by zoom and sizeScale.
         */
        public boolean autoSize;
        public int strokeAlpha;
        public String textureAsset;
        /**
         * Records whether flag 3 was on before preset 12 turned it on; serialized as key 12.
         */
        public boolean flagged;
        /**
         * Texture shader used by flags 21 and 22.
         */
        public Shader shader;
        /**
         * Base glyph color, copied to each glyph on every draw before palettes apply.
         */
        public int color;
        /**
         * Used as the glyph outline and shadow color, not the body fill.
         */
        public int fillColor;
        public String textureFile;
        /**
         * Adjusts outline width, dash unit and glow radius; -50 turns outlines off.
         */
        public int spacing;
        public StyleFlags flagsOf;
        public String fontName;
        /**
         * Fraction added to glyph sizes when fitLines caps an auto-sized line's height.
         */
        public double layout;
        /**
         * 0 left, 1 centered, 2 right.
         */
        public int align;
        /**
         * Horizontal skew for the paints; fitLines also shrinks sizes by 15% of its magnitude.
         */
        public float skew;
        public int textSize;
        /**
         * 3 top, 4 centered, 5 bottom within the line's slot.
         */
        public int verticalAlign;
        public int textAlpha;

        /**
         * textAlpha and strokeAlpha start at 255 because drawText passes them as alpha values.
         * verticalAlign 4 centers the line and align 1 centers it horizontally.
         */
        public LineStyle() {
            this.text = "";
            this.color = -1;
            // drawText's flag 13 shadow compares glyph colors against this default value.
            this.fillColor = -16711423;
            this.typeface = Typeface.DEFAULT;
            this.textAlpha = 255;
            this.strokeAlpha = 255;
            this.layout = 0.0;
            this.spacing = 0;
            this.skew = 0.0f;
            this.flagged = false;
            this.fontName = "";
            this.textureFile = "";
            this.textureAsset = "";
            this.autoSize = true;
            this.align = 1;
            this.verticalAlign = 4;
            this.flagsOf = new StyleFlags();
        }
    }

    /**
     * Writes and reads the "key:value" blob; entries are joined and split on "TP;CrLf".
     */
    private final class TextSerializer {
        private TextSerializer() {
        }

        /**
         * Key before the first colon; an entry with no colon or a non-numeric key throws, which
         * callers catch to stop parsing.
         */
        static int parseKey(String line) {
            return Integer.parseInt(line.substring(0, line.indexOf(":")));
        }

        /**
         * Everything after the first colon, so values such as file paths may contain more colons.
         */
        static String parseValue(String line) {
            return line.substring(line.indexOf(":") + 1);
        }

        /**
         * Falls back to 0 for non-integer values such as layout or skew.
         */
        static int parseInt(String line) {
            try {
                return Integer.parseInt(line.substring(line.indexOf(":") + 1));
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Text comes first so loadState builds the lines before any "-1" entry selects one; then
         * each line's index and style follow, ending with keys 44 and 43. Every entry ends with
         * the separator, and String.split drops the trailing empty piece when reading.
         */
        public final String serialize() {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("0:");
                for (int i = 0; i < lines.length; i++) {
                    if (i == 0) {
                        sb.append(lines[i].text);
                    } else {
                        sb.append("\n" + lines[i].text);
                    }
                }
                sb.append("TP;CrLf");
                for (int i = 0; i < lines.length; i++) {
                    sb.append("-1:" + i);
                    sb.append("TP;CrLf");
                    if (lines[i].flagged) {
                        sb.append("12:1");
                    } else {
                        sb.append("12:0");
                    }
                    sb.append("TP;CrLf");
                    sb.append("11:" + lines[i].textureFile);
                    sb.append("TP;CrLf");
                    sb.append("16:" + lines[i].textureAsset);
                    sb.append("TP;CrLf");
                    sb.append("5:" + lines[i].strokeAlpha);
                    sb.append("TP;CrLf");
                    sb.append("2:" + lines[i].fillColor);
                    sb.append("TP;CrLf");
                    sb.append("9:" + lines[i].spacing);
                    sb.append("TP;CrLf");
                    sb.append("14:" + lines[i].verticalAlign);
                    sb.append("TP;CrLf");
                    sb.append("13:" + lines[i].align);
                    sb.append("TP;CrLf");
                    sb.append("4:" + lines[i].textAlpha);
                    sb.append("TP;CrLf");
                    sb.append("1:" + lines[i].color);
                    sb.append("TP;CrLf");
                    sb.append("6:" + lines[i].layout);
                    sb.append("TP;CrLf");
                    sb.append("10:" + lines[i].skew);
                    sb.append("TP;CrLf");
                    sb.append("3:" + lines[i].fontName);
                    sb.append("TP;CrLf");
                    sb.append("15:" + lines[i].flagsOf.toBits());
                    sb.append("TP;CrLf");
                    if (lines[i].autoSize) {
                        sb.append("44:1");
                    } else {
                        sb.append("44:0");
                    }
                    sb.append("TP;CrLf");
                    sb.append("43:" + lines[i].textSize);
                    sb.append("TP;CrLf");
                }
            } catch (Exception e) {
                // returns whatever was written so far
            }
            return sb.toString();
        }

        /**
         * Applies only style keys to lines[selectedIndex]; text, line selection, textSize and
         * autoSize are ignored, so the same entries can be laid onto any line.
         */
        public final void parse(String data) {
            try {
                // This local array shadows the outer field, which is reached through
                // StyledTextRenderer.this.lines.
                String[] lines = data.split("TP;CrLf");
                for (int i = 0; i < lines.length; i++) {
                    int id = TextSerializer.parseInt(lines[i]);
                    switch (TextSerializer.parseKey(lines[i])) {
                        case 1:
                            StyledTextRenderer.this.lines[selectedIndex].color = id;
                            break;
                        case 2:
                            setLineColor(id);
                            break;
                        case 3:
                            if (!TextSerializer.parseValue(lines[i]).equals("")) {
                                setFontByName(TextSerializer.parseValue(lines[i]));
                            }
                            break;
                        case 4:
                            setTextAlpha(id);
                            break;
                        case 5:
                            setStrokeAlpha(id);
                            break;
                        case 6:
                            StyledTextRenderer.this.lines[selectedIndex].layout = Double.parseDouble(TextSerializer.parseValue(lines[i]));
                            break;
                        case 9:
                            setSpacing(id);
                            break;
                        case 10:
                            setSkew(Float.parseFloat(TextSerializer.parseValue(lines[i])));
                            break;
                        case 11:
                            if (!TextSerializer.parseValue(lines[i]).equals("")) {
                                setTextureFromFile(TextSerializer.parseValue(lines[i]));
                            }
                            break;
                        case 12:
                            if (id == 1) {
                                StyledTextRenderer.this.lines[selectedIndex].flagged = true;
                            }
                            break;
                        case 13:
                            setAlign(id);
                            break;
                        case 14:
                            setVerticalAlign(id);
                            break;
                        case 15:
                            StyledTextRenderer.this.lines[selectedIndex].flagsOf.fromBits(TextSerializer.parseValue(lines[i]));
                            break;
                        case 16:
                            if (!TextSerializer.parseValue(lines[i]).equals("")) {
                                setTextureAsset(TextSerializer.parseValue(lines[i]));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // parse defensive
            }
        }
    }

    /**
     * Holds 42 boolean style switches per line plus three markers telling applyStyles to
     * regenerate random rotation (dirtyStyle), size jitter (dirtyFlag) and offsets (dirtyBits).
     */
    public final class StyleFlags {
        public boolean dirtyBits;
        public boolean dirtyStyle;
        public boolean dirtyFlag;
        boolean[] flags;

        /**
         * Every marker starts true so a new line gets random values on its first styled draw.
         */
        public StyleFlags() {
            this.flags = new boolean[42];
            this.dirtyStyle = true;
            this.dirtyFlag = true;
            this.dirtyBits = true;
            for (int i = 0; i < this.flags.length; i++) {
                this.flags[i] = false;
            }
        }

        /**
         * One char per flag in index order, always 42 long.
         */
        public final String toBits() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 42; i++) {
                if (this.flags[i]) {
                    sb.append(1);
                } else {
                    sb.append(0);
                }
            }
            return sb.toString();
        }

        public final void toggle(int idx) {
            this.flags[idx] = !this.flags[idx];
        }

        /**
         * Clears all flags, then reads one char per index: "1" sets the flag, other digits clear
         * it and non-digits are skipped. A shorter string leaves the remaining flags false; chars
         * past index 41 throw inside the try and are ignored.
         */
        public final void fromBits(String s) {
            for (int i = 0; i < this.flags.length; i++) {
                this.flags[i] = false;
            }
            for (int i = 0; i < s.length(); i++) {
                try {
                    if (Integer.parseInt(s.substring(i, i + 1)) == 1) {
                        this.flags[i] = true;
                    } else {
                        this.flags[i] = false;
                    }
                } catch (Exception e) {
                    // ignore malformed bit
                }
            }
        }

        /**
         * Copies other.length entries, so a shorter array leaves the higher flags unchanged.
         */
        public final void copyFrom(boolean[] other) {
            for (int i = 0; i < other.length; i++) {
                this.flags[i] = other[i];
            }
        }
    }
}
