/*
 * Shows a live preview of styled text drawn over a decorated background, inside a box sized to the
 * aspect ratio held in AppSettings.imageRatio. Each setter forwards a change to the
 * StyledTextRenderer for text or the DecorationDrawer for the background, then invalidates. onDraw
 * paints the background and the text, then light grey masks outside the box, then a green outline
 * around the selected line. updateBounds computes the centred box that drawing and touch handling
 * use, and onDraw runs it on its first pass. State is saved and restored as colon-keyed fields 30,
 * 31 and 32 joined by a separator string.
 */
package com.selrovo.cutextlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selrovo.cutextlight.levels.BitmapUtil;
import com.selrovo.cutextlight.levels.LevelData;
import com.selrovo.cutextlight.levels.ParseUtil;

import java.io.File;

public class PreViewer extends AppCompatImageView {
	/**
	 * Canvas size in pixels; these defaults hold only until updateBounds first runs.
	 */
	public int canvasWidth = 640;
	public int canvasHeight = 480;
	/**
	 * Edges of the canvas box in view coordinates, set by updateBounds; masks, touches and the
	 * selection outline are all measured against them.
	 */
	public int boxLeft, boxRight, boxTop, boxBottom;
	/**
	 * When true, the canvas fills the whole view, no masks are drawn, touches are ignored, and
	 * four ratios are drawn turned a quarter turn.
	 */
	public boolean rotated = false;
	private StyledTextRenderer textPrinter;
	public DecorationDrawer bgPrinter;
	private Paint strokePaint, bgMaskPaint;
	private Rect drawBounds, textBounds;
	/**
	 * True while no line outline should be drawn; a tap on a line clears it, and a second tap on
	 * the same line or a tap outside the box sets it again.
	 */
	private boolean noSelection = true;

	public PreViewer(Context context) {
		super(context);
		initPaints(context);
	}

	public PreViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public final void updateBounds() {
		int newWidth, newHeight;

		// Rotated: the canvas takes the full view. Otherwise the width starts at the display width
		// and the height follows from the ratio; if that height exceeds the view, the height is
		// capped to the view and the width is recomputed from it.
		if (rotated) {
			newWidth = getWidth();
			newHeight = getHeight();
		} else {
			newWidth = getDisplay().getWidth();
			newHeight = BitmapUtil.scaleForInverseAspect(AppSettings.imageRatio, newWidth);
			if (newHeight > getHeight()) {
				newHeight = getHeight();
				newWidth = BitmapUtil.scaleForAspect(AppSettings.imageRatio, newHeight);
			}
		}

		canvasWidth = newWidth;
		canvasHeight = newHeight;
		// The box is centred again on every call, so a new view size moves it even when the
		// canvas size stays.
		// Centres the box in the view. With a view 1080 wide and a canvas 800 wide, boxLeft =
		// 540 - 400 = 140 and boxRight = 940. Halving by shift rounds odd sizes down.
		boxTop = (getHeight() >> 1) - (canvasHeight >> 1);
		boxBottom = boxTop + canvasHeight;
		boxLeft = (getWidth() >> 1) - (canvasWidth >> 1);
		boxRight = boxLeft + canvasWidth;

		// Both printers receive this rectangle in onDraw, so it must be rebuilt whenever the box
		// moves.
		drawBounds = new Rect(boxLeft, boxTop, boxRight, boxBottom);
		invalidate();
	}

	public void onIndexSelected(int newSelection) {
		// NOP at superclass
	}

	/**
	 * Creates a printer only where none is set, so printers given through setPrinters survive a
	 * later call; the two paints are recreated every time.
	 */
	public void initPaints(Context context) {
		if (textPrinter == null)
			textPrinter = new StyledTextRenderer(context);
		if (bgPrinter == null) {
			bgPrinter = new DecorationDrawer(context, false);
			this.bgPrinter.backgroundColor = this.getResources().getColor(R.color.bgKakao);
		}

		strokePaint = new Paint();
		strokePaint.setColor(0xdd44ff44);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4f);

		bgMaskPaint = new Paint();
		bgMaskPaint.setColor(0xffe1e1e1);
	}

	/**
	 * Replaces both printers without requesting a redraw, so the change shows at the next
	 * invalidate.
	 */
	public final void setPrinters(StyledTextRenderer textPrinter, DecorationDrawer bgPrinter) {
		this.textPrinter = textPrinter;
		this.bgPrinter = bgPrinter;
	}

	public void onEditFinished() {
		// NOP at superclass
	}

	public boolean addTextBox() {
		return true;
	}

	public int getBackgroundAlpha() {
		return this.bgPrinter.alpha;
	}

	public boolean[] getBgFxSettings() {
		return this.bgPrinter.flags.flags;
	}

	public DecorationDrawer getBgPrinter() {
		return this.bgPrinter;
	}

	public int getBoxCount() {
		return 0;
	}

	public String getSerializedData() {
		// Joins three fields with the PV separator. With ratio 169, the result is "30:169", then
		// the separator, "31:" and the renderer's serializeState output, then the separator, "32:"
		// and the drawer's output. setSerializedData splits on the same separator.
		String result = "30:" + AppSettings.imageRatio;

		String opt = "31:" + this.textPrinter.serializeState();
		result += "PV;CrLf" + opt;
		opt = "32:" + this.bgPrinter.serialize();
		result += "PV;CrLf" + opt;

		return result;
	}

	public String getSerializedDataForPreset() {
		// Same layout as getSerializedData, but it uses the PS separator and the renderer's full
		// serialize output, which setSerializedDataForPreset reads back.
		String result = "30:" + AppSettings.imageRatio;

		String opt = "31:" + this.textPrinter.serialize();
		result += "PS;CrLf" + opt;
		opt = "32:" + this.bgPrinter.serialize();
		result += "PS;CrLf" + opt;

		return result;
	}

	public int getStrokeAlpha() {
		return this.textPrinter.getStrokeAlpha();
	}

	public int getStrokeColor() {
		return this.textPrinter.getOutlineColor();
	}

	public int getStrokeWidthAdjust() {
		return this.textPrinter.getSpacing();
	}

	public String getText() {
		return this.textPrinter.getText();
	}

	public int getTextAlignHorizontal() {
		return this.textPrinter.getAlign();
	}

	public int getTextAlignVertical() {
		return this.textPrinter.getVerticalAlign();
	}

	public int getTextAlpha() {
		return this.textPrinter.getTextAlpha();
	}

	public int getTextColor() {
		return this.textPrinter.getFillColor();
	}

	public boolean[] getTextFxSettings() {
		return this.textPrinter.getFlags();
	}

	public StyledTextRenderer getTextPrinter() {
		return this.textPrinter;
	}

	public float getTextSkewX() {
		return this.textPrinter.getSkew();
	}

	public android.graphics.Typeface getTypeface() {
		return this.textPrinter.getTypeface();
	}

	public boolean initialized = false;

	@Override
	public void onDraw(Canvas canvas) {
		// The first draw only computes the box, now that the view has a size, and returns;
		// updateBounds invalidates, so real drawing follows on the next pass.
		if (!initialized) {
			updateBounds();
			initialized = true;
			return;
		}
		try {
			canvas.drawColor(Color.WHITE);

			if (rotated) {
				switch (AppSettings.imageRatio) {
				case 11:
				case 43:
				case 169:
				case 1610:
					// For these four ratios the canvas turns a quarter turn counter-clockwise
					// about the canvas centre; the rotating cases fall through into default, which
					// only breaks.
					canvas.rotate(-90f, canvasWidth / 2, canvasHeight / 2);
				default:
					break;
				}
			}

			bgPrinter.drawInto(canvas, drawBounds);
			textPrinter.drawText(canvas, drawBounds, 1D);

			// Covers each strip outside the box with the mask paint, hiding anything the printers
			// drew beyond it.
			if (!this.rotated) {
				if (boxTop > 0)
					canvas.drawRect(0, 0, canvas.getWidth(), boxTop, bgMaskPaint);
				if (boxBottom < canvas.getHeight())
					canvas.drawRect(0, boxBottom, canvas.getWidth(), canvas.getHeight(), bgMaskPaint);

				if (boxLeft > 0)
					canvas.drawRect(0, 0, boxLeft, canvas.getHeight(), bgMaskPaint);
				if (boxRight < canvas.getWidth())
					canvas.drawRect(boxRight, 0, canvas.getWidth(), canvas.getHeight(), bgMaskPaint);
			}

			if (rotated) {
				switch (AppSettings.imageRatio) {
				case 11:
				case 43:
				case 169:
				case 1610:
					// Turns the canvas back by the same angle about the same centre, so the
					// selection outline below is drawn without rotation.
					canvas.rotate(90f, canvasWidth / 2, canvasHeight / 2);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		// With no selection, or with a single line, no outline is drawn.
		if (noSelection || textPrinter.lines.length <= 1)
			return;
		// Flag 31 chooses between a tight rectangle from getLineBounds, shifted into view
		// coordinates by the box corner, and a full-width band. Band example: a canvas 600 high
		// with 3 lines and selected index 1 gives a band from boxTop + 200 to boxTop + 400.
		if (textPrinter.getFlags()[31]) {
			textBounds = textPrinter.getLineBounds(canvasWidth, canvasHeight);
			canvas.drawRect(boxLeft + textBounds.left, boxTop + textBounds.top, boxLeft + textBounds.right, boxTop
					+ textBounds.bottom, strokePaint);
		} else
			canvas.drawRect(boxLeft, boxTop + canvasHeight / textPrinter.lines.length * textPrinter.selectedIndex,
					boxRight, boxTop + canvasHeight / textPrinter.lines.length * (textPrinter.selectedIndex + 1),
					strokePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Views whose class name contains TextBoxViewer skip line selection and get only the
		// standard touch handling.
		if (this.getClass().getName().indexOf("TextBoxViewer") > 0)
			return super.onTouchEvent(event);// TextBoxViewer
		float x, y;
		int prevSelection;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (rotated)
				break;
			y = event.getY();
			// A tap above or below the box clears the selection, and redraws only if an outline
			// was showing.
			if (!(y > boxTop && y < boxBottom)) {
				if (noSelection)
					break;
				noSelection = true;
				invalidate();
				break;
			}
			x = event.getX();
			prevSelection = textPrinter.selectedIndex;
			// The touch point is shifted into canvas coordinates before the renderer picks the
			// line.
			textPrinter.selectLineAt(canvasWidth, canvasHeight, x - boxLeft, y - boxTop);
			// A tap on the line already outlined hides the outline; any other tap, or the first
			// one, shows it.
			if (prevSelection == textPrinter.selectedIndex && !noSelection)
				noSelection = true;
			else
				noSelection = false;
			invalidate();
			break;
		}
		// The event is always passed on, so the view's standard touch handling still runs.
		return super.onTouchEvent(event);
	}

	public void setBackgroundAlpha(int progress) {
		this.bgPrinter.setAlpha(progress);
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		this.bgPrinter.backgroundColor = color;
		invalidate();
	}

	public void setBgFx(int fxIndex) {
		this.bgPrinter.toggleFlag(fxIndex);
		// After one of background flags 10 to 16 is toggled, the renderer's changeFlags is pointed
		// at the drawer's flag array.
		if (fxIndex >= 10 && fxIndex <= 16)
			this.textPrinter.changeFlags = bgPrinter.flags.flags;
		invalidate();
	}

	public void setPattern(String resName) {
		this.textPrinter.setTextureAsset(resName);
		invalidate();
	}

	public void setPhotoBG(File file) {
	}

	public void setPhotoShader(String resName) {
		this.textPrinter.setTextureFromFile(resName);
		invalidate();
	}

	public void setPreset(int presetNumber) {
		// Every LevelData table is indexed by the same preset number, so each table needs an entry
		// for it; a negative font entry keeps the current font. The ratio change is followed by
		// updateBounds so the box fits the new layout.
		this.textPrinter.setTextColor(LevelData.textColors[presetNumber]);
		this.textPrinter.setLineColor(LevelData.strokeColors[presetNumber]);
		this.textPrinter.setFlags(LevelData.getGridFlags(presetNumber));
		this.textPrinter.setSkew(LevelData.skews[presetNumber]);
		this.textPrinter.setTextAlpha(LevelData.textAlphas[presetNumber]);
		this.textPrinter.setSpacing(LevelData.spacings[presetNumber]);
		this.textPrinter.setStrokeAlpha(LevelData.strokeAlphas[presetNumber]);
		if (LevelData.fontNames[presetNumber] >= 0)
			this.textPrinter.setFontByName(FontManager.getFontName(LevelData.fontNames[presetNumber]));
		this.bgPrinter.backgroundColor = LevelData.backgroundColors[presetNumber];
		this.bgPrinter.setFlags(LevelData.getPartnerFlags(presetNumber));
		this.textPrinter.changeFlags = this.bgPrinter.flags.flags;
		AppSettings.imageRatio = LevelData.layoutType[presetNumber];
		updateBounds();
		invalidate();
	}

	public void setSerializedData(String data) {
		// Fields written by getSerializedData may come in any order. Unknown keys are ignored, and
		// a field that fails to parse is skipped without stopping the rest. Key 30 recomputes the
		// box at once.
		String[] opts = data.split("PV;CrLf");
		for (int i = 0; i < opts.length; i++)
			try {
				int property = ParseUtil.parseLeadingInt(opts[i]);
				switch (property) {
				case 30:
					AppSettings.imageRatio = ParseUtil.parseValueAfterColon(opts[i]);
					updateBounds();
					break;
				case 31:
					this.textPrinter.loadState(ParseUtil.getAfterColon(opts[i]));
					break;
				case 32:
					this.bgPrinter.loadSettings(ParseUtil.getAfterColon(opts[i]));
					break;
				}
			} catch (Exception ex) {
			}
	}

	public void setSerializedDataForPreset(String data) {
		// Preset counterpart: splits on the PS separator and restores the renderer through
		// loadStateAll.
		String[] opts = data.split("PS;CrLf");
		for (int i = 0; i < opts.length; i++)
			try {
				int property = ParseUtil.parseLeadingInt(opts[i]);
				switch (property) {
				case 30:
					AppSettings.imageRatio = ParseUtil.parseValueAfterColon(opts[i]);
					updateBounds();
					break;
				case 31:
					this.textPrinter.loadStateAll(ParseUtil.getAfterColon(opts[i]));
					break;
				case 32:
					this.bgPrinter.loadSettings(ParseUtil.getAfterColon(opts[i]));
					break;
				}
			} catch (Exception ex) {
			}
	}

	public void setStrokeAlpha(int progress) {
		this.textPrinter.setStrokeAlpha(progress);
		invalidate();
	}

	public void setStrokeColor(int color) {
		this.textPrinter.setLineColor(color);
		invalidate();
	}

	public void setStrokeWidthAdjust(int progress) {
		this.textPrinter.setSpacing(progress);
		invalidate();
	}

	public void setText(String text) {
		this.textPrinter.setText(text);
		// Before the first draw no redraw is requested, because onDraw has not yet set the box.
		if (initialized)
			invalidate();
	}

	public void setTextAlignHorizontal(int progress) {
		this.textPrinter.setAlign(progress);
		invalidate();
	}

	public void setTextAlignVertical(int progress) {
		this.textPrinter.setVerticalAlign(progress);
		invalidate();
	}

	public void setTextAlpha(int progress) {
		this.textPrinter.setTextAlpha(progress);
		invalidate();
	}

	public void setTextColor(int color) {
		this.textPrinter.setTextColor(color);
		invalidate();
	}

	public void setTextFx(int presetID) {
		this.textPrinter.applyPreset(presetID);
		invalidate();
	}

	public void setTextSize(int progress) {
		this.textPrinter.setTextSize(progress);
		invalidate();
	}

	public void setTextSizeToAllLine(int progress) {
		// Applies the size line by line through setTextSizeAt, covering each line the renderer
		// holds now.
		int lineCount = this.textPrinter.lines.length;
		for (int i = 0; i < lineCount; i++)
			this.textPrinter.setTextSizeAt(i, progress);
		invalidate();
	}

	public void setTextSkewX(float skew_x) {
		this.textPrinter.setSkew(skew_x);
		invalidate();
	}

	public void setTypeface(String fontName) {
		this.textPrinter.setFontByName(fontName);
		invalidate();
	}
}
