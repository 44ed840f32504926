/*
 * Draws a decorated background into a rectangle of a canvas, choosing its layers from a 19-slot
 * flag array: a plain fill or a shape (circle, heart, rounded rectangle), then one pattern (grid,
 * stars or hearts, rings, dots, triangles), a set of white circles, and a bubble image decoded
 * from resources. draw covers the whole canvas and hands off to drawInto, which stores the target
 * rect in bounds for the private helpers to read, so those helpers only work during a drawInto
 * call. toggleFlag keeps the pattern, shape and bubble groups to one active flag each. serialize
 * and loadSettings write and read the colours, alpha and flags as a delimited key:value string.
 */
package com.selrovo.cutextlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrovo.cutextlight.levels.BitmapUtil;
import com.selrovo.cutextlight.levels.ColorUtil;
import com.selrovo.cutextlight.levels.ParseUtil;

import java.util.Random;

public final class DecorationDrawer {
	/**
	 * ARGB colour; its alpha byte is also used as the opacity of the shapes, of the white grid
	 * base and of the grid line colour in drawInto.
	 */
	public int backgroundColor = 0;
	private int patternColor = Color.WHITE;
	/**
	 * Each star or heart picks one of these at random on every draw; all carry the 0xEE alpha
	 * byte, so setAlpha does not change them.
	 */
	private final int[] heartColors = new int[]
			{ 0xEEFBE908, 0xEEFFABEC, 0xEEFFFFFF, 0xEE86FAD0,
			0xEEEE8860 };

	Flags flags = new Flags();
	/**
	 * When true, fills are drawn only inside bounds through paint; when false, drawColor floods
	 * the whole canvas. The constructor also starts alpha at 0 in this mode.
	 */
	private boolean fillBounds = false;

	public int lineWidth = 0;
	public int alpha = 255;

	private Rect bounds;

	private Random random = new Random();
	/**
	 * One decoded bubble image is shared by all nine bubble flags. It is decoded on first use and
	 * kept until setFlags or a bubble toggle in toggleFlag sets it to null, so a later change in
	 * the size of bounds keeps the resolution chosen first.
	 */
	public Bitmap cachedBitmap;
	private Paint paint;

	/**
	 * Seventy slots; drawHearts clamps its count to 70 so its indexes stay inside this array.
	 */
	private Particle[] particles;
	private Context context;

	public DecorationDrawer(Context context, boolean fillBounds) {
		this.context = context;

		particles = new Particle[70];
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle();
			particles[i].setTextSize(40);
		}

		this.fillBounds = fillBounds;
		if (fillBounds) {
			alpha = 0;
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	private void drawHearts(Canvas canvas) {
		// One glyph per 32 pixels of width plus height, clamped to 10..70: 1080x1920 gives 3000 >>
		// 5 = 93, clamped to 70; 200x100 gives 300 >> 5 = 9, raised to 10.
		int count = (bounds.height() + bounds.width()) >> 5;
		if (count < 10) {
			count = 10;
		} else if (count > 70) {
			count = 70;
		}

		for (int i = 0; i < count; i++) {
			// Fresh particles are made on every draw, and the glyph size in pixels equals the
			// count, so larger bounds get more and larger glyphs.
			particles[i] = new Particle();
			particles[i].setTextSize(count);
		}

		for (int i = 0; i < count; i++) {
			// Here y holds the horizontal position and x the vertical one, and rotate and drawText
			// below take them in that order. Positions fall in the middle 80% of each side: for
			// width 500 that is 50 plus 0..399. A width or height under 2 makes the nextInt bound
			// 0, which throws, and draw catches it.
			particles[i].y = bounds.left + bounds.width() / 10
					+ random.nextInt(bounds.width() * 8 / 10);
			particles[i].x = bounds.top + bounds.height() / 10
					+ random.nextInt(bounds.height() * 8 / 10);

			// The glyph is stored only on particles[0], and every particle draws that text; flag 0
			// gives stars tilted up to 179 degrees, otherwise hearts tilted up to 44 degrees.
			if (flags.flags[0]) {
				particles[0].text = "☆";
				particles[i].rotation = random.nextInt(180);
			} else {
				particles[0].text = "♡";
				particles[i].rotation = random.nextInt(45);
			}

			particles[i].color = heartColors[random.nextInt(heartColors.length)];
			// With false, Particle fills the glyph in its chosen colour instead of outlining it.
			particles[i].setFilled(false);

			// Rotating about the glyph's anchor, drawing, then rotating back by the same angle
			// leaves the canvas matrix unchanged for the next glyph.
			canvas.rotate(particles[i].rotation, particles[i].y,
					particles[i].x);
			canvas.drawText(particles[0].text, 0, 1, particles[i].y,
					particles[i].x, particles[i].paint);
			canvas.rotate(-particles[i].rotation, particles[i].y,
					particles[i].x);
		}
	}

	private void drawRingPattern(Canvas canvas) {
		int circleCount = 16;
		// Sixteen ring spacings across the width, with a stroke of half a spacing: width 320 gives
		// spacing 20, stroke 10, and the loop draws radii 20, 40 ... 380. Rings go into a bitmap
		// the size of bounds, so parts past its edges are cut off before the bitmap is copied onto
		// canvas.
		int spacing = bounds.width() / circleCount;

		Paint patternPaint = new Paint();
		patternPaint.setAntiAlias(true);
		patternPaint.setStyle(Paint.Style.STROKE);
		patternPaint.setStrokeWidth(spacing >> 1);
		patternPaint.setColor(patternColor);

		Bitmap multipleRingBitmap = Bitmap.createBitmap(bounds.width(),
				bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas ringCanvas = new Canvas(multipleRingBitmap);
		for (int i = 1; i < spacing; i++) {
			ringCanvas.drawCircle(multipleRingBitmap.getWidth() >> 1,
					multipleRingBitmap.getHeight() >> 1, i * spacing,
					patternPaint);
		}
		canvas.drawBitmap(multipleRingBitmap, bounds.left,
				bounds.top, BitmapUtil.bitmapPaint);
	}

	private void drawTriangles(Canvas canvas) {
		// skip on red-dominant background colors
		boolean skip = false;
		// Example: a background with red 224, green 64 and blue 80 has |80 - 64| = 16 under 80 and
		// 80 + 64 = 144 under 260, so no triangles are drawn.
		int c = backgroundColor;
		int r = Color.red(c);
		int g = Color.green(c);
		int b = Color.blue(c);
		if (r > 200 && Math.abs(b - g) < 80) {
			if (b + g < 260) {
				skip = true;
			}
		}
		if (!skip) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.FILL);
			p.setColor(patternColor);

			Path triangle = new Path();
			// With even-odd filling, an area where two wedges overlap counts twice and is left
			// unfilled.
			triangle.setFillType(Path.FillType.EVEN_ODD);

			// triWidth is the integer width / 15, and triHeightCount is how many such widths fit
			// the height, rounded: 300x200 gives triWidth 20, count 10, and h = 200 / 10 = 20 by
			// integer division. A height so small that the count rounds to 0 makes that division
			// throw, which draw catches.
			float triWidth = bounds.width() / 15;
			int triHeightCount = Math.round(bounds.height() / triWidth);

			int start = 0;
			// With an even row count the bottom edge uses the odd columns 1, 3 ... 13 (seven
			// wedges) instead of the even columns 0 ... 14 (eight).
			if ((triHeightCount & 1) == 0) { // if triHeightCount is even
				start = 1;
			}
			float h = bounds.height() / triHeightCount;

			int centerX = bounds.centerX();
			int centerY = bounds.centerY();
			// top
			for (int i = 0; i < 15; i += 2) {
				// Every even column on the top edge gets a wedge to the centre, which makes 8
				// wedges over 15 columns. Each starts a contour at its own column.
				triangle.moveTo(bounds.left + i * triWidth, bounds.top);
				triangle.lineTo(bounds.left + i * triWidth, bounds.top);
				triangle.lineTo(bounds.left + (i + 1) * triWidth,
						bounds.top);
				triangle.lineTo(centerX, centerY);
			}

			// bottom
			for (int i = 0 + start; i < 15 - start; i += 2) {
				// The bottom, right and left wedges add no moveTo. They extend the last top
				// contour, each pair of edge points followed by a line back to the centre, so all
				// of these wedges meet at the centre.
				triangle.lineTo(bounds.left + i * triWidth, bounds.bottom);
				triangle.lineTo(bounds.left + (i + 1) * triWidth,
						bounds.bottom);
				triangle.lineTo(centerX, centerY);
			}

			// right
			for (int i = 1; i < triHeightCount; i += 2) {
				// Side wedges use odd rows: with 10 rows of height h they span rows 1-2, 3-4, 5-6,
				// 7-8 and 9-10.
				triangle.lineTo(bounds.right, bounds.top + i * h);
				triangle.lineTo(bounds.right, bounds.top + (i + 1) * h);
				triangle.lineTo(centerX, centerY);
			}

			// left
			for (int i = 1; i < triHeightCount; i += 2) {
				triangle.lineTo(bounds.left, bounds.top + i * h);
				triangle.lineTo(bounds.left, bounds.top + (i + 1) * h);
				triangle.lineTo(centerX, centerY);
			}
			// Closing joins the centre back to the start of the last contour, the top-edge point
			// of column 14.
			triangle.close();

			canvas.drawPath(triangle, p);
		}
	}

	private void drawDots(Canvas canvas) {
		Paint dotPaint = new Paint();
		dotPaint.setColor(patternColor);
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);

		int spacing = 0;
		// The divisor depends on the ratio code in AppSettings.imageRatio, and the dot radius is a
		// quarter of the spacing: code 169 with 1080x1920 gives a spacing of 3000 / 15 = 200 and a
		// radius of 50.
		switch (AppSettings.imageRatio) {
		case 11:
			spacing = (bounds.width() + bounds.height()) / 17;
			break;
		case 34:
		case 43:
			spacing = (bounds.width() + bounds.height()) / 13;
			break;
		case 169:
		case 916:
			spacing = (bounds.width() + bounds.height()) / 15;
			break;
		case 1016:
		case 1610:
			spacing = (bounds.width() + bounds.height()) / 17;
			break;
		default:
			break;
		}
		int radius = spacing >> 2;

		// The grid starts one radius in from the top-left corner and runs up to 10 pixels past the
		// right and bottom edges, so the last column and row may be cut off.
		for (int i = radius; i < bounds.width() + 10; i += spacing) {
			for (int j = radius; j < bounds.height() + 10; j += spacing) {
				canvas.drawCircle(
						bounds.left + i,
						bounds.top + j, radius, dotPaint);
			}
		}
	}

	private void drawLines(Canvas canvas) {
		int spacing = 0;
		// A positive lineWidth sets the stroke; otherwise it is height / 15, at least 1. Lines are
		// spaced at twice the stroke, so each gap equals a line's width: height 300 gives 20-pixel
		// lines every 40 pixels.
		if (lineWidth > 0) {
			spacing = lineWidth;
		} else {
			spacing = bounds.height() / 15;
			if (spacing <= 0) {
				spacing = 1;
			}
		}

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(spacing);
		// Lines use the background colour made 64 alpha steps more transparent, drawn over the
		// white base that drawInto lays down when flag 9 is set.
		p.setColor(ColorUtil.withAlpha(Color.alpha(backgroundColor) - 64,
				backgroundColor));
		for (int i = bounds.left; i <= bounds.right; i += spacing * 2) {
			canvas.drawLine(i, bounds.top, i, bounds.bottom, p);
		}
		for (int i = bounds.top; i <= bounds.bottom; i += spacing * 2) {
			canvas.drawLine(bounds.left, i, bounds.right, i, p);
		}
	}

	public final void clearFlags() {
		Flags flags = this.flags;
		for (int i = 0; i < flags.flags.length; i++) {
			flags.flags[i] = false;
		}
	}

	/**
	 * Sets the same alpha byte on both colours and records it in alpha; the heart and star colours
	 * keep their own alpha.
	 */
	public final void setAlpha(int newAlpha) {
		backgroundColor = ColorUtil.withAlpha(newAlpha, backgroundColor);
		patternColor = ColorUtil.withAlpha(newAlpha, patternColor);
		alpha = newAlpha;
	}

	public final void draw(Canvas canvas) {
		// Zero-size canvases are skipped. Any exception from drawing is swallowed, so layers drawn
		// before the failure stay on the canvas.
		try {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			if (width > 0 && height > 0) {
				drawInto(canvas, new Rect(0, 0,
						canvas.getWidth(), canvas.getHeight()));
			}
		} catch (Exception e) {

		}
	}

	public final void drawInto(Canvas canvas, Rect rect) {
		// The helpers read bounds, so it must be set before any of them runs.
		bounds = rect;
		// Shape flags 5, 6 and 8 replace the plain fill: each draws its own shape in the
		// background colour and leaves the rest of the canvas untouched.
		if (!flags.flags[8]
				&& !flags.flags[5]
				&& !flags.flags[6]) {
			// Grid lines (flag 9) need a white base; inside bounds that base keeps the
			// background's alpha.
			if (flags.flags[9]) {
				if (fillBounds) {
					paint.setColor(ColorUtil.withAlpha(
							Color.alpha(backgroundColor), Color.WHITE));
					canvas.drawRect(bounds, paint);
				} else {
					canvas.drawColor(Color.WHITE);
				}
			} else {
				if (fillBounds) {
					paint.setColor(backgroundColor);
					canvas.drawRect(bounds, paint);
				} else {
					canvas.drawColor(backgroundColor);
				}
			}
		}

		if (flags.flags[5]) {
			// r is half the shorter side. Bounds of 400x300 give r = 150 and a 225-pixel square
			// bitmap holding a rect from (0, 75) to (150, 225) and circles of radius 75 at (75,
			// 75) and (150, 150); rotated by -45 degrees these form the heart.
			int bubbleChatRadius = 0;
			if (bounds.height() > bounds.width()) {
				bubbleChatRadius = bounds.width() >> 1;
			} else {
				bubbleChatRadius = bounds.height() >> 1;
			}

			Paint bubbleChatPaint = new Paint();
			bubbleChatPaint.setAntiAlias(true);
			bubbleChatPaint.setColor(ColorUtil.withAlpha(255, backgroundColor));
			bubbleChatPaint.setStyle(Paint.Style.FILL);
			bubbleChatPaint.setFilterBitmap(true);

			Bitmap bubbleChatBitmap = Bitmap.createBitmap((bubbleChatRadius >> 1)
					+ bubbleChatRadius, (bubbleChatRadius >> 1) + bubbleChatRadius,
					Bitmap.Config.ARGB_8888);
			Canvas bubbleChatCanvas = new Canvas(bubbleChatBitmap);
			bubbleChatCanvas.drawRect(0, bubbleChatRadius >> 1, // left, top
					bubbleChatRadius, bubbleChatCanvas.getHeight(), // right, bottom
					bubbleChatPaint);
			bubbleChatCanvas.drawCircle(bubbleChatRadius >> 1, // cx
					bubbleChatRadius >> 1, // cy
					bubbleChatRadius >> 1, bubbleChatPaint);
			bubbleChatCanvas.drawCircle(bubbleChatRadius, // cx
					bubbleChatRadius, // cy
					bubbleChatRadius >> 1, bubbleChatPaint);
			bubbleChatBitmap = BitmapUtil.rotateBitmap(bubbleChatBitmap, -45);

			// w is the height of the rotated bitmap; the shape is centred horizontally and its top
			// placed 0.6 w above the centre, which sets it slightly above the middle.
			float w = bubbleChatBitmap.getHeight();
			// The pieces were drawn opaque and the background alpha is applied once when the
			// bitmap is composited, so the overlapping pieces don't come out denser than the rest.
			bubbleChatPaint.setAlpha(Color.alpha(backgroundColor));
			canvas.drawBitmap(bubbleChatBitmap,
					(float) (bounds.left + (bounds.width() >> 1)) - (float) (w * 0.5), // left
					(float) (bounds.top + (bounds.height() >> 1)) - (float) (w * 0.6), // top
					bubbleChatPaint);
		}

		if (flags.flags[6]) {
			Paint circlePaint = new Paint();
			circlePaint.setAntiAlias(true);
			circlePaint.setStyle(Paint.Style.FILL);
			circlePaint.setColor(backgroundColor);

			// The radius is half the shorter side, so the circle touches the two nearer edges.
			int radius = (bounds.height() < bounds.width()) ? bounds.height() >> 1
					: bounds.width() >> 1;
			canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
					radius, circlePaint);
		}

		if (flags.flags[8]) {
			Paint eggPaint = new Paint();
			eggPaint.setAntiAlias(true);
			eggPaint.setColor(ColorUtil.withAlpha(255, backgroundColor));
			eggPaint.setStyle(Paint.Style.FILL);
			eggPaint.setFilterBitmap(true);

			// A rounded rectangle filling bounds, with a corner radius of an eighth of the shorter
			// side, built from four corner circles and two overlapping rects. It is drawn opaque
			// and then composited with the background alpha, like the heart.
			int eggRadius = 0;
			if (bounds.height() > bounds.width()) {
				eggRadius = bounds.width() >> 3;
			} else {
				eggRadius = bounds.height() >> 3;
			}

			Bitmap eggBitmap = Bitmap.createBitmap(bounds.width(),
					bounds.height(), Bitmap.Config.ARGB_8888);

			Canvas eggCanvas = new Canvas(eggBitmap);

			eggCanvas.drawCircle(eggRadius, eggRadius, eggRadius, eggPaint);
			eggCanvas.drawCircle(bounds.width() - eggRadius, eggRadius, eggRadius,
					eggPaint);
			eggCanvas.drawCircle(eggRadius, bounds.height() - eggRadius,
					eggRadius, eggPaint);
			eggCanvas.drawCircle(bounds.width() - eggRadius,
					bounds.height() - eggRadius, eggRadius, eggPaint);
			eggCanvas.drawRect(eggRadius, 0, bounds.width() - eggRadius,
					bounds.height(), eggPaint);
			eggCanvas.drawRect(0, eggRadius, bounds.width(), bounds.height()
					- eggRadius, eggPaint);
			eggPaint.setAlpha(Color.alpha(backgroundColor));
			canvas.drawBitmap(eggBitmap, bounds.left, bounds.top, eggPaint);
		}

		if (flags.flags[9]) {
			drawLines(canvas);
		}

		// Either the star or the heart flag runs drawHearts; flag 0 picks stars inside it.
		if (flags.flags[0]
				| flags.flags[1]) {
			drawHearts(canvas);
		}

		if (flags.flags[2]) {
			drawRingPattern(canvas);
		}

		if (flags.flags[3]) {
			drawDots(canvas);
		}
		if (flags.flags[4]) {
			drawTriangles(canvas);
		}

		if (flags.flags[7]) {
			Paint facePaint = new Paint();
			facePaint.setAntiAlias(true);
			facePaint.setColor(Color.WHITE);

			// faceRadius is the full shorter side. With 200 it places circles of radius 34 at
			// (-56, +20) and (+56, +20), one of radius 44 at (0, +20), and upper circles of radius
			// 30 at (-20, -18) and 38 at (+24, -20), all relative to the centre.
			float faceRadius = 0;
			if (bounds.height() > bounds.width()) {
				faceRadius = bounds.width();
			} else {
				faceRadius = bounds.height();
			}
			canvas.drawCircle((float) (bounds.exactCenterX() - 0.28
					* faceRadius),
					(float) (bounds.exactCenterY() + 0.1 * faceRadius),
					(float) (faceRadius * 0.17), facePaint);

			canvas.drawCircle((float) (bounds.exactCenterX() + 0.28
					* faceRadius),
					(float) (bounds.exactCenterY() + 0.1 * faceRadius),
					(float) (faceRadius * 0.17), facePaint);

			canvas.drawCircle(bounds.exactCenterX(),
					(float) (bounds.exactCenterY() + 0.1 * faceRadius),
					(float) (faceRadius * 0.22), facePaint);

			canvas.drawCircle((float) (bounds.exactCenterX() - 0.1 * faceRadius),
					(float) (bounds.exactCenterY() - 0.09 * faceRadius),
					(float) (faceRadius * 0.15), facePaint);

			canvas.drawCircle((float) (bounds.exactCenterX() + 0.12 * faceRadius),
					(float) (bounds.exactCenterY() - 0.10 * faceRadius),
					(float) (faceRadius * 0.19), facePaint);
		}

		// cloud bubbles
		if (flags.flags[12]) {
			// The resource variant is picked by bounds width: above 640 the full image, above 320
			// the 640 one, above 160 the 320 one, otherwise the 160 one. Whatever is decoded is
			// scaled to bounds on every draw.
			if (cachedBitmap == null) {
				if (bounds.width() > 640) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.cloudbubble);
				} else if (bounds.width() > 320) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.cloudbubble_640);
				} else if (bounds.width() > 160) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.cloudbubble_320);
				} else {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.cloudbubble_160);
				}
			}

			canvas.drawBitmap(BitmapUtil.scaleBitmap(cachedBitmap, bounds.width(),
					bounds.height()), bounds.left, bounds.top,
					BitmapUtil.bitmapPaint);
		}

		// Same decode-once rule as above; only one bubble flag is normally on, since toggleFlag
		// clears the others together with the cache.
		if (flags.flags[11]) {
			if (cachedBitmap == null) {
				if (bounds.width() > 640) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.rectbubble);
				} else if (bounds.width() > 320) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.rectbubble_640);
				} else if (bounds.width() > 160) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.rectbubble_320);
				} else {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.rectbubble_160);
				}
			}

			canvas.drawBitmap(BitmapUtil.scaleBitmap(cachedBitmap, bounds.width(),
					bounds.height()), bounds.left, bounds.top,
					BitmapUtil.bitmapPaint);
		}

		if (flags.flags[10]) {
			if (cachedBitmap == null) {
				if (bounds.width() > 640) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.roundbubble);
				} else if (bounds.width() > 320) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.roundbubble_640);
				} else if (bounds.width() > 160) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.roundbubble_320);
				} else {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.roundbubble_160);
				}
			}

			canvas.drawBitmap(BitmapUtil.scaleBitmap(cachedBitmap, bounds.width(),
					bounds.height()), bounds.left, bounds.top, BitmapUtil.bitmapPaint);
		}

		if (flags.flags[15]) {
			if (cachedBitmap == null) {
				if (bounds.width() > 640) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.cloudbubble2);
				} else if (bounds.width() > 320) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.cloudbubble2_640);
				} else if (bounds.width() > 160) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.cloudbubble2_320);
				} else {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.cloudbubble2_160);
				}
			}

			canvas.drawBitmap(BitmapUtil.scaleBitmap(cachedBitmap, bounds.width(),
					bounds.height()), bounds.left, bounds.top,
					BitmapUtil.bitmapPaint);
		}

		if (flags.flags[14]) {
			if (cachedBitmap == null) {
				if (bounds.width() > 640) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.rectbubble2);
				} else if (bounds.width() > 320) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.rectbubble2_640);
				} else if (bounds.width() > 160) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.rectbubble2_320);
				} else {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.rectbubble2_160);
				}
			}

			canvas.drawBitmap(BitmapUtil.scaleBitmap(cachedBitmap, bounds.width(),
					bounds.height()), bounds.left, bounds.top,
					BitmapUtil.bitmapPaint);
		}

		if (flags.flags[13]) {
			if (cachedBitmap == null) {
				if (bounds.width() > 640) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.roundbubble2);
				} else if (bounds.width() > 320) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.roundbubble2_640);
				} else if (bounds.width() > 160) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.roundbubble2_320);
				} else {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.roundbubble2_160);
				}
			}

			canvas.drawBitmap(BitmapUtil.scaleBitmap(cachedBitmap, bounds.width(),
					bounds.height()), bounds.left, bounds.top,
					BitmapUtil.bitmapPaint);
		}

		if (flags.flags[16]) {
			if (cachedBitmap == null) {
				if (bounds.width() > 640) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.popbubble);
				} else if (bounds.width() > 320) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.popbubble_640);
				} else if (bounds.width() > 160) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.popbubble_320);
				} else {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.popbubble_160);
				}
			}

			canvas.drawBitmap(BitmapUtil.scaleBitmap(cachedBitmap, bounds.width(),
					bounds.height()), bounds.left, bounds.top,
					BitmapUtil.bitmapPaint);
		}

		if (flags.flags[17]) {
			// For this image, widths above 640 and above 320 both decode the 640 variant.
			if (cachedBitmap == null) {
				if (bounds.width() > 640) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.mcloudg_640);
				} else if (bounds.width() > 320) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.mcloudg_640);
				} else if (bounds.width() > 160) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.mcloudg_320);
				} else {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.mcloudg_160);
				}
			}

			canvas.drawBitmap(BitmapUtil.scaleBitmap(cachedBitmap, bounds.width(),
					bounds.height()), bounds.left, bounds.top,
					BitmapUtil.bitmapPaint);
		}

		if (flags.flags[18]) {
			if (cachedBitmap == null) {
				if (bounds.width() > 640) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.mcloudy_640);
				} else if (bounds.width() > 320) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.mcloudy_640);
				} else if (bounds.width() > 160) {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.mcloudy_320);
				} else {
					cachedBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.mcloudy_160);
				}
			}

			canvas.drawBitmap(BitmapUtil.scaleBitmap(cachedBitmap, bounds.width(),
					bounds.height()), bounds.left, bounds.top,
					BitmapUtil.bitmapPaint);
		}
	}

	public final void loadSettings(String serialized) {
		// Parts are split on the "BP;CrLf" separator and each is read as key:value by ParseUtil.
		// Keys are matched rather than positions, so the order serialize writes them in does not
		// matter, and unknown keys are ignored.
		String[] parts = serialized.split("BP;CrLf");
		for (int i = 0; i < parts.length; i++) {
			switch (ParseUtil.parseLeadingInt(parts[i])) {
			case 26: // background
				backgroundColor = ParseUtil.parseValueAfterColon(parts[i]);
				break;
			case 27: // pattern color/stroke color
				patternColor = ParseUtil.parseValueAfterColon(parts[i]);
				break;
			case 28: // flags
				Flags flags = this.flags;
				String flagsString = ParseUtil.getAfterColon(parts[i]);
				// Character j sets flag j: "1" turns it on, any other digit turns it off, and a
				// non-digit leaves it unchanged. Characters past index 18 throw inside the try and
				// are skipped.
				for (int j = 0; j < flagsString.length(); j++) {
					try {
						if (Integer.parseInt(flagsString.substring(j, j + 1)) == 1) {
							flags.flags[j] = true;
						} else {
							flags.flags[j] = false;
						}
					} catch (Exception e) {
						continue;
					}
				}
				break;
			case 29: // transparency
				// Only the field is set; the colours keep whatever alpha their own values carry.
				alpha = ParseUtil.parseValueAfterColon(parts[i]);
				break;
			default:
				break;
			}
		}
	}

	public final void setFlags(boolean[] flags) {
		Flags savedFlags = this.flags;
		// Copies flags.length entries from index 0, so a shorter array leaves the remaining flags
		// as they were. Clearing cachedBitmap makes the next bubble draw decode its image again.
		for (int i = 0; i < flags.length; i++) {
			savedFlags.flags[i] = flags[i];
		}
		cachedBitmap = null;
	}

	public final String serialize() {
		// For a drawer made with fillBounds false and left unchanged, the result is
		// "26:0BP;CrLf29:255BP;CrLf27:-1BP;CrLf28:" followed by nineteen zeros, white being -1 as
		// a signed int.
		String background = "26:" + backgroundColor;
		String transparency = "29:" + alpha;
		String pattern_strokeColor = "27:" + patternColor;
		String flags = "28:" + this.flags.toBitString();
		return background + "BP;CrLf" + transparency + "BP;CrLf"
				+ pattern_strokeColor + "BP;CrLf" + flags;
	}

	public final void toggleFlag(int index) {
		// Turning a flag off never touches the others; turning one on first clears its whole
		// group.
		if (flags.flags[index]) { // already applied, remove the effect
			flags.flags[index] = false;
		} else {
			// Groups: patterns 0-4 and 9, shapes 5, 6 and 8, bubbles 10-18. Flag 7 belongs to no
			// group and is set without clearing anything, and an index past 18 throws at the array
			// read above.
			switch (index) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 9:
				flags.flags[0] = false;
				flags.flags[1] = false;
				flags.flags[2] = false;
				flags.flags[3] = false;
				flags.flags[4] = false;
				flags.flags[9] = false;
				break;

			case 5:
			case 6:
			case 8:
				flags.flags[5] = false;
				flags.flags[6] = false;
				flags.flags[8] = false;
				break;

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				flags.flags[10] = false;
				flags.flags[11] = false;
				flags.flags[12] = false;
				flags.flags[13] = false;
				flags.flags[14] = false;
				flags.flags[15] = false;
				flags.flags[16] = false;
				flags.flags[17] = false;
				flags.flags[18] = false;
				// A different bubble kind needs a different image, so the shared cache is dropped.
				cachedBitmap = null;
				break;
			default:
				break;
			}
			flags.flags[index] = true;
		}
	}

	public final class Flags {
		// 0 star pattern, 1 heart pattern, 2 rings, 3 dots, 4 triangles,
		// 5 heart shape, 6 circle, 7 white circles, 8 rounded rectangle,
		// 9 grid lines, 10-18 bubble bitmaps
		boolean[] flags = new boolean[19];

		Flags() {
			for (int i = 0; i < flags.length; i++) {
				flags[i] = false;
			}
		}

		/**
		 * One character per flag, index 0 first, which is the order loadSettings reads back.
		 */
		public final String toBitString() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 19; i++) {
				if (flags[i]) {
					sb.append(1);
				} else {
					sb.append(0);
				}
			}
			return sb.toString();
		}
	}
}
