/*
 * Holds one glyph's position, rotation and text with a Paint set up to draw it; setTextSize and
 * setFilled update both the fields and that paint, so callers draw with paint directly.
 */
package com.selrovo.cutextlight;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

public final class Particle {
	public int rotation = 0;
	int textSize = 500;
	int color = 0xFFFFFFFF, strokeColor = 0xFF010101;
	String text;
	int strokeWidth = 2;
	private boolean filled = false;
	Shader shader;

	public int x = 0, y = 0;
	public int alpha = 0;

	Paint paint = new Paint();
	private Rect textBounds = new Rect();

	public Particle() {
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
	}

	public final Rect getTextBounds() {
		if (text.length() == 2) { // two-char text is measured as a single star
			paint.getTextBounds("★", 0, 1, textBounds);
		} else {
			paint.getTextBounds(text, 0, text.length(), textBounds);
		}

		return textBounds;
	}

	public final void setTextSize(int size) {
		this.textSize = size;
		paint.setTextSize(size);
	}

	/**
	 * True switches the paint to a 2-pixel stroke in strokeColor with no shader; false fills in
	 * color with shader. color is read at call time, so it must be set first.
	 */
	public final void setFilled(boolean filled) {
		this.filled = filled;
		if (this.filled) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeColor);
			paint.setStrokeWidth(strokeWidth);
			paint.setShader(null);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			paint.setShader(shader);
		}
	}
}
