/*
 * Draws and edits movable, rotatable, resizable text boxes over an image area that sits between
 * two white shade bands, plus an optional crop rectangle over that area. setImageSize must run
 * once the view has a size: it records the view and image sizes and lays out the shades that
 * snapping and crop clamping refer to. A touch-down goes through onPressAt, which picks one mode
 * from the selected box's four corner handles or from a hit on a box; later moves apply that mode
 * until touch-up clears it, and while cropping is on every touch goes to the crop rectangle
 * instead. Most style setters act on lastSelectedIndex and reselect it, while getSerializedData
 * and setSerializedData save and rebuild all live boxes as delimited text. For export, resizeBox
 * maps each box into image coordinates and getResizedBitmap paints them onto an image-sized
 * bitmap.
 */
package com.selrovo.cutextlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.BitmapUtil;
import com.selrovo.cutextlight.levels.ColorUtil;
import com.selrovo.cutextlight.levels.LevelData;
import com.selrovo.cutextlight.levels.ParseUtil;

import java.io.File;

public class TextBoxViewer extends PreViewer {

  private CropHandle cropHandle;    // 调整大小控制柄
  /**
   * Set in onPressAt when the press lands on the bottom-right handle; while true, moves resize the
   * box instead of dragging it, and onDraw draws a photo background without its alpha.
   */
  private boolean resizing = false; // 调整大小模式

  private EditHandle editHandle;    // 编辑控制柄
  /**
   * Public flag recomputed on every touch-down in normal mode from the edit handle's hit test; it
   * keeps its value until the next touch-down, unlike editHandleTapped, which touch-up clears.
   */
  public boolean editHandleDown = false;

  private RotateHandle rotateHandle;// 旋转控制柄
  private boolean rotating = false; // 旋转模式

  private boolean cropping = false;     // 选区模式
  /**
   * True while a crop corner is being dragged; chosen on touch-down by CropBox.onTouch and cleared
   * on touch-up. When false, moves slide the whole crop rectangle.
   */
  private boolean cropDragging = false; // 正在拖动选区的角控制柄
  /**
   * Blocks dragging, so a press on the edit handle does not also move the box on the moves that
   * follow.
   */
  private boolean editHandleTapped = false; // 点按了编辑控制柄
  private CropBox cropBox;          // 选区

  private DeleteHandle deleteHandle;// 删除控制柄

  // 文本框相关
  private TextBox[] boxes;           // 文本容器
  /**
   * Capacity of the slot array built in init; also the bound addTextBox walks and the count at
   * which it refuses new boxes.
   */
  public int maxBoxes = 30;          // 最大文本数
  /**
   * Number of slots ever filled, deleted ones included; deletion never lowers it, so every loop up
   * to boxCount must check deleted. setSerializedData overwrites it from record 24.
   */
  public int boxCount = 0;           // 当前文本数
  /**
   * Box that handles, outline and touch modes refer to. A tap on empty space resets it to -1 while
   * lastSelectedIndex keeps the previous box.
   */
  public int selectedIndex = -1;     // 当前选定文本内容索引，-1 表示未选定

  private boolean moved = false;     // 是否已拖动文本框
  /**
   * Shared by two drags: for a box it is the offset from the unrotated bounds' top-left, for the
   * crop rectangle the offset from its top-left.
   */
  private Point touchOffset;         // 存储 点按动作中的, 点按点 与 编辑框左上角  的偏差 值

  /**
   * The default is overwritten in init by 15 dp in pixels; it sizes the handle circles, their
   * square hit areas, the icons and the minimum box and crop size.
   */
  private int handleRadius = 40;     // 控制柄半径
  private Bitmap rotateIcon;
  private Bitmap cropIcon;
  private Bitmap editIcon;
  private Bitmap deleteIcon;
  private Paint cropPaint;
  private Paint borderPaint;         // 矩形框画笔
  private Paint selectedBorderPaint;
  private Paint handlePaint;         // 控制柄画笔

  /**
   * When splitHorizontal is false these are the top and bottom bands, otherwise the left and right
   * bands; setImageSize lays both out and onDraw paints them opaque over the boxes.
   */
  private Rect leftShade;             // 左侧或上方遮罩
  private Rect rightShade;            // 右侧或下方遮罩
  private boolean splitHorizontal = false; // 是否水平分割两侧

  /**
   * Box that the style getters and setters act on; unlike selectedIndex it survives a tap on empty
   * space and is reset to -1 only by a delete.
   */
  public int lastSelectedIndex = -1; // 最后一次访问的框索引

  /**
   * Export target reused between getResizedBitmap calls while the image size stays the same;
   * resultCanvas draws into it.
   */
  private Bitmap resultBitmap;
  private Canvas resultCanvas;
  /**
   * Image size in pixels as passed to setImageSize; crop sizing and clamping, and the export scale
   * in resizeBox, are based on it.
   */
  public int imageWidth;
  public int imageHeight;
  private Context context;
  private int viewWidth;
  private int viewHeight;

  //region //////////////////	构造函数	////////////////////////////////////////////////////////////////////////////

  public TextBoxViewer(Context context) {
    super(context);
    init(context);
  }

  public TextBoxViewer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context s) {
    setBackgroundColor(Color.TRANSPARENT);

    // The array is sized from maxBoxes only here. Raising maxBoxes later does not grow it, yet
    // addTextBox indexes up to maxBoxes.
    boxes = new TextBox[maxBoxes];
    touchOffset = new Point();
    // Replaces the field's default before any icon is sized from it, so the handle size follows
    // screen density.
    handleRadius = AppUtil.dpToPx(15, s);

    cropHandle = new CropHandle();
    rotateHandle = new RotateHandle();
    editHandle = new EditHandle();
    deleteHandle = new DeleteHandle();

    context = s;
    rotateIcon = BitmapFactory.decodeResource(s.getResources(), android.R.drawable.ic_menu_rotate);
    cropIcon = BitmapFactory.decodeResource(s.getResources(), android.R.drawable.ic_menu_crop);
    editIcon = BitmapFactory.decodeResource(s.getResources(), android.R.drawable.ic_menu_edit);
    deleteIcon = BitmapFactory.decodeResource(s.getResources(), android.R.drawable.ic_delete);
    // Icons are scaled to 1.5 times the handle radius, so a radius of 30 px gives 45 px square
    // icons that fit inside the drawn circles of 60 px diameter.
    float iconScale = 1.5f;
    int iconSize = (int) (handleRadius * iconScale);
    rotateIcon = Bitmap.createScaledBitmap(rotateIcon, iconSize, iconSize, true);
    cropIcon = Bitmap.createScaledBitmap(cropIcon, iconSize, iconSize, true);
    editIcon = Bitmap.createScaledBitmap(editIcon, iconSize, iconSize, true);
    deleteIcon = Bitmap.createScaledBitmap(deleteIcon, iconSize, iconSize, true);

    borderPaint = new Paint();
    // Semi-transparent cyan, used for the box frame and for the rotate guide circle.
    borderPaint.setColor(0x8800FFFF);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(3);
    borderPaint.setAntiAlias(true);
    selectedBorderPaint = new Paint();
    // Green stroke marks the current text line inside the selected box.
    selectedBorderPaint.setColor(0xDD44FF44);
    selectedBorderPaint.setStyle(Paint.Style.STROKE);
    selectedBorderPaint.setStrokeWidth(3);
    selectedBorderPaint.setAntiAlias(true);
    handlePaint = new Paint();
    handlePaint.setAntiAlias(true);
    handlePaint.setColor(0x8800FFFF);

    cropPaint = new Paint();
    // Opaque white, so the shades drawn with it fully hide any part of a box that strays outside
    // the image area.
    cropPaint.setColor(0xFFFFFFFF);

    leftShade = new Rect();
    rightShade = new Rect();
  }

  /**
   * Ends any handle mode at the start of each press and at touch-up; the selection and crop
   * dragging are left as they are.
   */
  private void clearTouchState() {
    resizing = false;
    rotating = false;
    editHandleTapped = false;
    moved = false;
  }

  /**
   * Starts crop mode: a fresh CropBox sized for the ratio replaces any previous one, and from now
   * on onTouchEvent routes every touch to the crop logic and onDraw hides the selection.
   */
  @Override
  public final void onIndexSelected(int aspectRatio) {
    cropBox = new CropBox(aspectRatio);
    cropping = true;
    invalidate();
  }

  /**
   * Leaves crop mode; with cropBox null, getCropBox returns null until crop mode starts again.
   */
  @Override
  public final void onEditFinished() {
    cropBox = null;
    cropping = false;
    invalidate();
  }

  /**
   * Decides what a touch-down means. The selected box's handles are tested first, in the order
   * resize, rotate, edit, delete, so a handle wins over any box beneath it; only then are boxes
   * hit-tested. A matching handle returns at once, leaving at most one mode flag set for the moves
   * that follow.
   */
  private void onPressAt(float x, float y) {
    clearTouchState();

    // check & save state for resize
    if (selectedIndex >= 0) {
      if (cropHandle.hitTest(x, y)) {
        resizing = true;
        return;
      }
    }

    // check & save state for rotation
    if (selectedIndex >= 0) {
      if (rotateHandle.hitTest(x, y)) {
        // Angle in degrees of the unrotated top-right corner seen from the centre, which onRotate
        // subtracts. For a 300 by 150 box atan2(-75, 150) gives about -26. A box already at 30
        // degrees has its handle near 3 degrees, and 3 - (-26) = 29, so the first move keeps
        // roughly the current rotation.
        rotateHandle.startAngle = (int) (Math.atan2(boxes[selectedIndex].bounds.top - boxes[selectedIndex].bounds.exactCenterY(), boxes[selectedIndex].bounds.right - boxes[selectedIndex].bounds.exactCenterX()) * 180 / 3.141592025756836);
        rotating = true;
        return;
      }
    }

    // check & save state for text edit mode
    if (selectedIndex >= 0) {
      if (editHandle.hitTest(x, y)) {
        editHandleTapped = true;
        return;
      }
    }

    // check delete
    if (selectedIndex >= 0) {
      if (deleteHandle.hitTest(x, y)) {
        // Deleting only flags the slot. boxCount does not shrink, and addTextBox reuses the
        // slot later. Both selection indexes are cleared so no setter reaches the deleted box.
        TextBox deletedBox = boxes[selectedIndex];
        deletedBox.deleted = true;
        selectedIndex = -1;
        lastSelectedIndex = -1;

        // cleanup
        deletedBox.photoFile = null;
        deletedBox.photoBitmap = null;

        return;
      }
    }

    // check & save touch offset for other dragging
    boolean fonud = false;
    // Walks from the highest index down because onDraw paints higher indexes on top, so the box
    // the user sees on top is the one hit.
    for (int i = boxCount - 1; i >= 0; i--) {
      TextBox box = boxes[i];
      boolean hit = false;
      if (!box.deleted) {
        // The touch point is turned back by the box's rotation so the test can use the unrotated
        // bounds; points on the edges count as inside.
        PointF unrotated = box.rotatePoint(new PointF(x, y), -box.rotation);
        hit = (unrotated.x >= box.bounds.left
            && unrotated.x <= box.bounds.right
            && unrotated.y >= box.bounds.top
            && unrotated.y <= box.bounds.bottom
        );
      }
      if (hit) {
        // A second tap on the already selected box picks the text line under the finger instead of
        // reselecting; the line outline is rebuilt only if the renderer's selected line actually
        // changed.
        if (selectedIndex == i) {
          TextBox activeBox = boxes[i];
          PointF eventPoint = activeBox.rotatePoint(new PointF(x, y), -activeBox.rotation);
          int lastSelection = activeBox.textRenderer.selectedIndex;
          activeBox.textRenderer.selectLineAt(activeBox.bounds.width(), activeBox.bounds.height
              (), (eventPoint.x - activeBox.bounds.left), (eventPoint.y - activeBox.bounds.top));

          if (lastSelection != activeBox.textRenderer.selectedIndex) {
            activeBox.layoutHandles();
          }
        } else {
          selectedIndex = i;
          lastSelectedIndex = selectedIndex;
        }

        // The offset runs from the raw touch point to the unrotated bounds, and doDrag subtracts
        // it on each move, so the box does not jump under the finger.
        touchOffset.x = ((int) x - boxes[i].bounds.left);
        touchOffset.y = ((int) y - boxes[i].bounds.top);
        fonud = true;
        break;
      }
    }

    // A press on empty space drops the selection but keeps lastSelectedIndex, so the style setters
    // still reach the last box and reselect it.
    if (!fonud) {
      selectedIndex = -1;
    }
  }

  /**
   * Counts slots in use, deleted ones included, since boxCount never shrinks.
   */
  @Override
  public int getBoxCount() {
    return boxCount;
  }

  // 新建文本框，优先复用已删除的位置
  @Override
  public final boolean addTextBox() {
    // No box is created while the app is busy.
    if (AppSettings.busy) {
      return false;
    }

    String textTitle = getResources().getString(R.string.textBoxTitle);

    // Only non-null slots flagged deleted qualify, so the lowest deleted slot is refilled first
    // and takes the title numbered after its slot, such as slot 0 becoming number 1.
    for (int i = 0; i < maxBoxes; i++) {
      if (boxes[i] != null && boxes[i].deleted) {
        // New boxes are centred on the view size recorded by setImageSize and start at 300 by 150
        // pixels.
        boxes[i] = new TextBox(viewWidth >> 1, viewHeight >> 1, context, textTitle + (i + 1));

        // focus on the recreated one
        selectedIndex = i;
        lastSelectedIndex = i;
        invalidate();
        return true;
      }
    }

    // Reached only when no deleted slot was found, so the limit counts live and never-deleted
    // boxes alike.
    if (boxCount == maxBoxes) {
      return false;
    }

    // Appends at the first never-used slot; with boxCount 2 the box goes to slot 2 with the title
    // suffix 3.
    boxes[boxCount] = new TextBox(viewWidth >> 1, viewHeight >> 1, context, textTitle + (boxCount + 1));

    // focus on the new one
    selectedIndex = boxCount;
    lastSelectedIndex = selectedIndex;
    boxCount++;

    invalidate();
    return true;
  }

  /**
   * One text box. bounds stays axis-aligned in view coordinates and rotation is applied about its
   * centre when drawing, while the corner and line points are stored already rotated for hit tests
   * and outlines. After any change to bounds or rotation, updateCorners and layoutHandles must run
   * so those cached points follow.
   */
  private final class TextBox {

    public Rect bounds;                               // 矩形框大小
    public PointF topLeft;                            // Vertices of Canvas Text Box
    public PointF bottomLeft;
    public PointF bottomRight;
    public PointF topRight;
    PointF textTopLeft;                              // 当前文本行的 BoundingRect 的位置 点
    PointF textTopRight;
    PointF textBottomLeft;
    PointF textBottomRight;
    int rotation;

    /**
     * Set by a resize; onDraw then drops the background's cached bitmap so it is rebuilt at the
     * new size.
     */
    boolean redraw;
    StyledTextRenderer textRenderer;
    /**
     * Ratio of export width to image width, set by resizeBox; draw passes it to the renderer,
     * while onDraw always uses 1.0.
     */
    double scale;                                   // Canvas Scaling
    String text;                                    // 文本框的文本
    DecorationDrawer backgroundFill;
    /**
     * A deleted box keeps its slot and index; loops and draws skip it by checking this flag.
     */
    boolean deleted;
    /**
     * False while the box shows only its placeholder title; getText then reports an empty string.
     */
    boolean hasText;
    /**
     * Checked only by onDraw; draw, used for export, paints hidden boxes too.
     */
    public boolean hidden;
    /**
     * Starts at -1 and is only carried through field 42 of the saved data.
     */
    int layer;                                      // 文本图层

    File photoFile;                                 // 文本框背景图片
    Bitmap photoBitmap;
    /**
     * The box rectangle in export coordinates, set by resizeBox and nulled by clearBoxBitmap; draw
     * positions and rotates the box by it.
     */
    Rect previewRect;

    /**
     * Builds a 300 by 150 box centred on (x, y); centred on (540, 960) it spans (390, 885) to
     * (690, 1035).
     */
    TextBox(int x, int y, Context context, String text) {
      bounds = new Rect(x - 150, y - 75, x + 150, y + 75);
      topLeft = new PointF();
      bottomLeft = new PointF();
      bottomRight = new PointF();
      topRight = new PointF();
      textTopLeft = new PointF();
      textTopRight = new PointF();
      textBottomLeft = new PointF();
      textBottomRight = new PointF();
      updateCorners();
      rotation = 0;
      redraw = true;
      scale = 1.0;
      textRenderer = new StyledTextRenderer(context);
      this.text = "";
      deleted = false;
      hasText = false;
      hidden = false;
      layer = -1;

      backgroundFill = new DecorationDrawer(context, true);
      // The title goes through updateText so the renderer shows it. hasText is then cleared so
      // getText reports "" for this placeholder. While hasText is false, updateText ignores an empty
      // string.
      updateText(text);
      hasText = false;
    }

    /**
     * Copies the four bounds corners, then turns each about the box centre when rotation is
     * non-zero; in that case new point objects replace the old ones.
     */
    final void updateCorners() {
      topLeft.x = bounds.left;
      topLeft.y = bounds.top;
      bottomLeft.x = bounds.left;
      bottomLeft.y = bounds.bottom;
      topRight.x = bounds.right;
      topRight.y = bounds.top;
      bottomRight.x = bounds.right;
      bottomRight.y = bounds.bottom;
      if (rotation != 0) {
        topLeft = rotatePoint(topLeft, rotation);
        bottomLeft = rotatePoint(bottomLeft, rotation);
        topRight = rotatePoint(topRight, rotation);
        bottomRight = rotatePoint(bottomRight, rotation);
      }
    }

    /**
     * Places the outline of the renderer's current line. With renderer flag 31 set, the renderer
     * supplies the line rectangle relative to the box; otherwise the box height is split into
     * equal strips. Both cases pull top and bottom in by 3 px, then rotate the points like the
     * corners.
     */
    final void layoutHandles() {

      // 当前文本行的边框
      if (textRenderer.getFlags()[31]) {
        Rect textRect = textRenderer.getLineBounds(bounds.width(), bounds.height());
        textTopLeft.x = bounds.left + textRect.left;
        textTopLeft.y = bounds.top + 3 + textRect.top;
        textTopRight.x = bounds.left + textRect.right;
        textTopRight.y = textTopLeft.y;

        textBottomLeft.x = bounds.left + textRect.left;
        textBottomLeft.y = bounds.top - 3 + textRect.bottom;
        textBottomRight.x = bounds.left + textRect.right;
        textBottomRight.y = textBottomLeft.y;

        if (rotation != 0) {
          textTopLeft = rotatePoint(textTopLeft, rotation);
          textTopRight = rotatePoint(textTopRight, rotation);
          textBottomLeft = rotatePoint(textBottomLeft, rotation);
          textBottomRight = rotatePoint(textBottomRight, rotation);
        }

      } else {
        int currentLine = textRenderer.selectedIndex;
        int lines = textRenderer.lines.length;
        textTopLeft.x = bounds.left;
        textTopLeft.y = bounds.top + 3 + bounds.height() / lines * currentLine;
        textTopRight.x = bounds.right;
        textTopRight.y = textTopLeft.y;
        textBottomLeft.x = bounds.left;
        textBottomLeft.y = bounds.top - 3 + bounds.height() / lines * (currentLine + 1);
        textBottomRight.x = bounds.right;
        textBottomRight.y = textBottomLeft.y;

        if (rotation != 0) {
          textTopLeft = rotatePoint(textTopLeft, rotation);
          textTopRight = rotatePoint(textTopRight, rotation);
          textBottomLeft = rotatePoint(textBottomLeft, rotation);
          textBottomRight = rotatePoint(textBottomRight, rotation);
        }
      }
    }

    /**
     * Degrees-to-radians factor, close to pi / 180; 90 degrees becomes about 1.5708.
     */
    static final float RADIAN_CONVERTER = 0.01745328f;

    // Rotates a point around the box centre by the given degrees
    public final PointF rotatePoint(PointF value, int degree) {
      // Standard 2D rotation about the centre of bounds, returning a new point and leaving the
      // input alone. Because screen y points down, a positive angle turns clockwise like
      // Canvas.rotate: with the centre at (100, 100), the point (200, 100) turned by 90 lands at
      // (100, 200). Passing the negated rotation maps a screen point back into the unrotated box.
      float radian = degree * RADIAN_CONVERTER;
      PointF ret = new PointF();
      float sin = (float) Math.sin(radian);
      float cos = (float) Math.cos(radian);
      ret.x = ((value.x - this.bounds.exactCenterX()) * cos)
          - ((value.y - this.bounds.exactCenterY()) * sin) + (this.bounds.exactCenterX());
      ret.y = ((value.x - this.bounds.exactCenterX()) * sin)
          + ((value.y - this.bounds.exactCenterY()) * cos) + (this.bounds.exactCenterY());

      return ret;
    }

    /**
     * Paints the box into previewRect for export. Rotation uses the previewRect centre and is
     * undone on every exit, including the early one, because all boxes share one canvas. A photo
     * background replaces both fill and text; it is read from its file on each call, and if
     * loading yields null nothing is drawn for the box.
     */
    public final void draw(Canvas canvas) {
      if (deleted) {
        return;
      }

      if (rotation != 0) {
        canvas.rotate(rotation, previewRect.exactCenterX(),
            previewRect.centerY());
      }

      if (photoFile != null) {
        photoBitmap = BitmapUtil.loadScaledBitmap(photoFile.toString(), previewRect.width(), previewRect.height());
        if (photoBitmap == null) {
          if (rotation != 0) {
            canvas.rotate(-rotation, previewRect.exactCenterX(), previewRect.centerY());
          }
          return;
        }

        // bitmapPaint is shared, so its alpha is set to the background alpha only for this draw
        // and put back to 255 right after.
        BitmapUtil.bitmapPaint.setAlpha(backgroundFill.alpha);
        canvas.drawBitmap(
            BitmapUtil.scaleBitmap(photoBitmap, previewRect.width(), previewRect.height()),
            previewRect.left, previewRect.top, BitmapUtil.bitmapPaint
        );
        BitmapUtil.bitmapPaint.setAlpha(255);

      } else {
        backgroundFill.drawInto(canvas, previewRect);
        textRenderer.drawText(canvas, previewRect, scale);
      }

      if (rotation != 0) {
        canvas.rotate(-rotation, previewRect.exactCenterX(),
            previewRect.centerY());
      }
    }

    /**
     * Passes new text to the renderer unless it is unchanged or is an empty string arriving before
     * any real text; once hasText is true, later empty strings are accepted. The line outline is
     * refreshed only if setting the text changed the renderer's selected line.
     */
    public final void updateText(String newText) {
      if (!text.equals(newText)) {
        if (newText.length() != 0 || hasText) {
          text = newText;
          int lastTextSelection = textRenderer.selectedIndex;
          textRenderer.setText(newText);

          if (lastTextSelection != textRenderer.selectedIndex) {
            layoutHandles();
          }

          hasText = true;
        }
      }
    }

    /**
     * Moves the box so the touch point keeps its starting offset, then snaps edges that come
     * within 15 px of a border: the shade edges on the split axis, the view edges on the other.
     * Snapping looks only at the unrotated bounds.
     */
    final void doDrag(float x, float y) {
      int targetLeft = (int) (x - touchOffset.x);
      int targetTop = (int) (y - touchOffset.y);

      // 吸附
      int snappingTolerance = 15;

      if (splitHorizontal) {
        // The lower window is 15 px but the upper one is 30 / 3 = 10 px: with leftShade.right at
        // 100, any left edge from 86 to 109 snaps to 100.
        if (targetLeft > TextBoxViewer.this.leftShade.right - snappingTolerance
            && targetLeft < TextBoxViewer.this.leftShade.right + (snappingTolerance << 1) / 3) {
          targetLeft = TextBoxViewer.this.leftShade.right;
        } else if (targetLeft + this.bounds.width() > TextBoxViewer.this.rightShade.left - snappingTolerance
            && targetLeft + this.bounds.width() < TextBoxViewer.this.rightShade.left + snappingTolerance) {
          targetLeft = TextBoxViewer.this.rightShade.left - this.bounds.width();
        }

        // No bands lie above or below in this split, so the top snaps to 0 and the bottom to
        // viewHeight.
        if (targetTop > -snappingTolerance && targetTop < snappingTolerance) {
          targetTop = 0;
        } else if (targetTop + this.bounds.height() > TextBoxViewer.this.viewHeight - snappingTolerance
            && targetTop + this.bounds.height() < TextBoxViewer.this.viewHeight + snappingTolerance) {
          targetTop = TextBoxViewer.this.viewHeight - this.bounds.height();
        }
      } else {
        if (targetLeft > -snappingTolerance && targetLeft < snappingTolerance) {
          targetLeft = 0;
        } else if (targetLeft + this.bounds.width() > TextBoxViewer.this.viewWidth - snappingTolerance
            && targetLeft + this.bounds.width() < TextBoxViewer.this.viewWidth + snappingTolerance) {
          targetLeft = TextBoxViewer.this.viewWidth - this.bounds.width();
        }

        if (targetTop > TextBoxViewer.this.leftShade.bottom - snappingTolerance
            && targetTop < TextBoxViewer.this.leftShade.bottom + snappingTolerance) {
          targetTop = TextBoxViewer.this.leftShade.bottom;
        } else if (targetTop + this.bounds.height() > TextBoxViewer.this.rightShade.top - snappingTolerance
            && targetTop + this.bounds.height() < TextBoxViewer.this.rightShade.top + snappingTolerance) {
          targetTop = TextBoxViewer.this.rightShade.top - this.bounds.height();
        }
      }

      // offsetTo keeps the size; the cached corners and line outline are then recomputed for the
      // new position.
      this.bounds.offsetTo(targetLeft, targetTop);
      updateCorners();
      this.layoutHandles();
    }

    /**
     * Guide circle shown while rotating
     */
    public final void drawRotateGuide(Canvas canvas) {
      float cx = this.bounds.exactCenterX();
      float cy = this.bounds.exactCenterY();

      PointF xy = new PointF(this.bounds.exactCenterX(), this.bounds.exactCenterY());
      PointF pt = this.topRight;

      // The radius is the centre-to-corner distance, half the diagonal, so the circle passes
      // through all four corners at any rotation; a 300 by 150 box gives about 167.7.
      double r = Math.sqrt((xy.x - pt.x) * (xy.x - pt.x) + (xy.y - pt.y) * (xy.y - pt.y));
      canvas.drawCircle(cx, cy, (float) r, borderPaint);
    }
  }

  /**
   * Edit control on the bottom-left corner of the selected box. Its hit area is a square twice the
   * handle radius wide around the corner, reaching past the drawn circle at the diagonals; onDraw
   * needs a valid selectedIndex.
   */
  private final class EditHandle {

    public final boolean hitTest(float x, float y) {
      if (selectedIndex >= 0) {
        return (x >= boxes[selectedIndex].bottomLeft.x - handleRadius
            && x <= boxes[selectedIndex].bottomLeft.x + handleRadius
            && y >= boxes[selectedIndex].bottomLeft.y - handleRadius
            && y <= boxes[selectedIndex].bottomLeft.y + handleRadius
        );
      }

      return false;
    }

    public final void onDraw(Canvas canvas) {
      canvas.drawCircle(boxes[selectedIndex].bottomLeft.x, boxes[selectedIndex].bottomLeft.y, handleRadius, handlePaint);
      canvas.drawBitmap(editIcon,
          boxes[selectedIndex].bottomLeft.x - (editIcon.getWidth() >> 1),
          boxes[selectedIndex].bottomLeft.y - (editIcon.getHeight() >> 1),
          BitmapUtil.bitmapPaint
      );
    }
  }

  /**
   * Delete control on the top-left corner with the same square hit area; onPressAt acts on a hit
   * by flagging the box deleted.
   */
  private final class DeleteHandle {

    public final boolean hitTest(float x, float y) {
      return (selectedIndex >= 0 && x >= boxes[selectedIndex].topLeft.x - handleRadius
          && x <= boxes[selectedIndex].topLeft.x + handleRadius
          && y >= boxes[selectedIndex].topLeft.y - handleRadius
          && y <= boxes[selectedIndex].topLeft.y + handleRadius
      );
    }

    public final void onDraw(Canvas canvas) {
      canvas.drawCircle(boxes[selectedIndex].topLeft.x, boxes[selectedIndex].topLeft.y, handleRadius, handlePaint);
      canvas.drawBitmap(deleteIcon,
          boxes[selectedIndex].topLeft.x - (editIcon.getWidth() >> 1),
          boxes[selectedIndex].topLeft.y - (editIcon.getHeight() >> 1),
          BitmapUtil.bitmapPaint
      );
    }
  }

  /**
   * Control on the bottom-right corner; despite the crop icon, it resizes the selected box, not
   * the crop rectangle.
   */
  private final class CropHandle {

    public final boolean hitTest(float x, float y) {
      return (selectedIndex >= 0 && x >= boxes[selectedIndex].bottomRight.x - handleRadius
          && x <= boxes[selectedIndex].bottomRight.x + handleRadius
          && y >= boxes[selectedIndex].bottomRight.y - handleRadius
          && y <= boxes[selectedIndex].bottomRight.y + handleRadius
      );
    }

    public final void onDraw(Canvas canvas) {
      canvas.drawCircle(boxes[selectedIndex].bottomRight.x, boxes[selectedIndex].bottomRight.y, handleRadius, handlePaint);
      canvas.drawBitmap(cropIcon,
          boxes[selectedIndex].bottomRight.x - (cropIcon.getWidth() >> 1),
          boxes[selectedIndex].bottomRight.y - (cropIcon.getHeight() >> 1),
          BitmapUtil.bitmapPaint
      );
    }

    /**
     * Un-rotates the finger into the box frame once, then grows or shrinks each axis about the
     * fixed centre by half the gap between the finger and the matching edge. The centre does not
     * move, so that single un-rotation stays valid for both axes.
     */
    public final void onResize(PointF xy) {
      PointF rotatedPoint = boxes[selectedIndex].rotatePoint(xy, -boxes[selectedIndex].rotation);

      {
        TextBox box = boxes[selectedIndex];
        int newRight = (int) rotatedPoint.x;

        // The axis is left unchanged when the finger is less than two handle radii past the
        // opposite edge, which sets the minimum box size.
        if (newRight >= box.bounds.left + (handleRadius << 1)) {

          // Example: left 100, right 400, finger at 440 gives 20, so the box becomes 80 to 420;
          // each move closes half the remaining gap, so the edge converges on the finger. The
          // shift rounds negative values down, so -5 becomes -3.
          int resizeAmount = (newRight - box.bounds.right) >> 1;
          box.bounds.left = (box.bounds.left - resizeAmount);
          box.bounds.right = (box.bounds.right + resizeAmount);
          box.updateCorners();
          box.layoutHandles();
          box.redraw = true;

        }
      }

      {
        TextBox box = boxes[selectedIndex];
        int newBottom = (int) rotatedPoint.y;

        if (newBottom >= box.bounds.top + (handleRadius << 1)) {

          int resizeAmount = (newBottom - box.bounds.bottom) >> 1;
          box.bounds.bottom = (box.bounds.bottom + resizeAmount);
          box.bounds.top = (box.bounds.top - resizeAmount);
          box.updateCorners();
          box.layoutHandles();
          box.redraw = true;

        }
      }
    }
  }

  /**
   * Rotate control on the top-right corner; onPressAt captures startAngle on each press on this
   * handle.
   */
  private final class RotateHandle {

    int startAngle;

    RotateHandle() {
      startAngle = 0;
    }

    public final boolean hitTest(float x, float y) {
      return (selectedIndex >= 0 && x >= boxes[selectedIndex].topRight.x - handleRadius
          && x <= boxes[selectedIndex].topRight.x + handleRadius
          && y >= boxes[selectedIndex].topRight.y - handleRadius
          && y <= boxes[selectedIndex].topRight.y + handleRadius
      );
    }

    public final void onDraw(Canvas canvas) {
      canvas.drawCircle(boxes[selectedIndex].topRight.x, boxes[selectedIndex].topRight.y, handleRadius, handlePaint);
      canvas.drawBitmap(rotateIcon,
          boxes[selectedIndex].topRight.x - (rotateIcon.getWidth() >> 1),
          boxes[selectedIndex].topRight.y - (rotateIcon.getHeight() >> 1),
          BitmapUtil.bitmapPaint
      );
    }

    /**
     * Sets rotation to the finger's angle about the centre minus startAngle, then snaps values
     * within 7 degrees (exclusive) of -90, 0, 90 and 180. With startAngle -26 and the finger at 60
     * degrees, 86 snaps to 90. The result is not wrapped, so for that startAngle it can range from
     * about -154 to 206.
     */
    final void onRotate(float x, float y) {
      TextBox box = boxes[selectedIndex];
      int angle = (int) (Math.atan2(y - box.bounds.exactCenterY(),
          x - box.bounds.exactCenterX()) * 180 / 3.141592025756836
      );
      box.rotation = (angle - startAngle);

      // Snapping Points for angles -90, 0, 90, 180
      int snap = 7;
      if (box.rotation > -90 - snap && box.rotation < -90 + snap) {
        box.rotation = -90;
      }
      if (box.rotation > 0 - snap && box.rotation < 0 + snap) {
        box.rotation = 0;
      }
      if (box.rotation > 90 - snap && box.rotation < 90 + snap) {
        box.rotation = 90;
      }
      if (box.rotation > 180 - snap && box.rotation < 180 + snap) {
        box.rotation = 180;
      }

      box.updateCorners();
      box.layoutHandles();
    }
  }

  /**
   * Crop rectangle in view coordinates plus the ratio code that locks its shape, where 0 leaves
   * the shape free. The handle constants match the case labels 0 to 3 in onTouchEvent.
   */
  private final class CropBox {

    private final int idleHandle = 0;  // none found
    public final int topLeftHandle = 0;
    public final int bottomLeftHandle = 1;
    public final int topRightHandle = 2;
    public final int bottomRightHandle = 3;
    public int activeHandle = -1;      // active handle

    private Paint borderPaint;
    private Paint shadePaint;

    public Rect cropRect;
    int aspectRatio;

    /**
     * Starts as the largest rectangle of the ratio that fits the image, centred on the canvas:
     * width begins at imageWidth and height comes from scaleForInverseAspect. If that height is
     * too tall, the width is scaled down in proportion, so a 1000 by 800 image with height 1000
     * gives 800 by 800.
     */
    CropBox(int ratio) {
      this.aspectRatio = ratio;
      borderPaint = new Paint();
      borderPaint.setAntiAlias(true);
      borderPaint.setStrokeWidth(AppUtil.dpToPx(1, context));
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setColor(0xDDFFFFFF);

      shadePaint = new Paint();
      shadePaint.setAntiAlias(true);
      shadePaint.setStyle(Paint.Style.FILL);
      shadePaint.setColor(0x44000000);

      int w = imageWidth;
      int h = BitmapUtil.scaleForInverseAspect(ratio, w);
      if (ratio == 0) {
        h = imageHeight;
      }

      if (h > imageHeight) {
        w = (w * imageHeight / h);
        h = imageHeight;
      }

      // Halving each side with integer division drops a pixel from odd sizes: a width of 801
      // yields a rectangle 800 wide.
      int l = canvasWidth / 2 - w / 2;
      int t = canvasHeight / 2 - h / 2;
      int r = canvasWidth / 2 + w / 2;
      int b = canvasHeight / 2 + h / 2;

      cropRect = new Rect(l, t, r, b);
    }

    /**
     * Four bands darken the canvas outside the rectangle: full-width bands above and below,
     * narrower ones at its sides, so no area is shaded twice.
     */
    public final void draw(Canvas canvas) {
      // shades
      canvas.drawRect(0, 0, canvasWidth, this.cropRect.top, shadePaint);
      canvas.drawRect(0, this.cropRect.bottom, canvasWidth, canvasHeight, shadePaint);
      canvas.drawRect(0, this.cropRect.top, this.cropRect.left, this.cropRect.bottom, shadePaint);
      canvas.drawRect(this.cropRect.right, this.cropRect.top, canvasWidth, this.cropRect.bottom, shadePaint);

      // resize handles
      canvas.drawCircle(this.cropRect.right, this.cropRect.bottom, handleRadius, borderPaint);
      canvas.drawCircle(this.cropRect.left, this.cropRect.top, handleRadius, borderPaint);
      canvas.drawCircle(this.cropRect.right, this.cropRect.top, handleRadius, borderPaint);
      canvas.drawCircle(this.cropRect.left, this.cropRect.bottom, handleRadius, borderPaint);

      canvas.drawRect(this.cropRect, borderPaint);
    }

    /**
     * Each corner has a square hit area twice the handle radius wide, and the first match wins
     * when corners overlap. It reads the outer cropBox field, which is this instance when
     * onTouchEvent calls it. False tells the caller to move the whole rectangle instead.
     */
    public final boolean onTouch(MotionEvent event) {
      // corner handles: top-left, top-right, bottom-left, bottom-right

      if (event.getX() >= cropBox.cropRect.left - handleRadius && event.getX() <= cropBox.cropRect.left + handleRadius && event.getY() >= cropBox.cropRect.top - handleRadius && event.getY() <= cropBox.cropRect.top + handleRadius) {
        cropBox.activeHandle = cropBox.topLeftHandle;
        return true;
      }

      if (event.getX() >= cropBox.cropRect.right - handleRadius && event.getX() <= cropBox.cropRect.right + handleRadius && event.getY() >= cropBox.cropRect.top - handleRadius && event.getY() <= cropBox.cropRect.top + handleRadius) {
        cropBox.activeHandle = cropBox.topRightHandle;
        return true;
      }

      if (event.getX() >= cropBox.cropRect.left - handleRadius && event.getX() <= cropBox.cropRect.left + handleRadius && event.getY() >= cropBox.cropRect.bottom - handleRadius && event.getY() <= cropBox.cropRect.bottom + handleRadius) {
        cropBox.activeHandle = cropBox.bottomLeftHandle;
        return true;
      }

      if (event.getX() >= cropBox.cropRect.right - handleRadius && event.getX() <= cropBox.cropRect.right + handleRadius && event.getY() >= cropBox.cropRect.bottom - handleRadius && event.getY() <= cropBox.cropRect.bottom + handleRadius) {
        cropBox.activeHandle = cropBox.bottomRightHandle;
        return true;
      }

      return false;
    }
  }

  /**
   * The paints are built in init, so nothing is done here.
   */
  @Override
  public final void initPaints(Context context) {

  }

//endregion

  //region //////////////////   设置文本显示属性   ////////////////////////////////////////////////////////////////////////

  @Override
  public String getText() {
    // Reads selectedIndex, not lastSelectedIndex, so after a tap on empty space it returns an
    // empty string even though the setters still target the last box.
    if (selectedIndex < 0) {
      return "";
    }
    TextBox box = boxes[selectedIndex];
    return box.hasText ? box.text : "";
  }

  /**
   * Most setters and getters in this region share one pattern: act on lastSelectedIndex, and first
   * copy it into selectedIndex so a box deselected by a tap on empty space is selected again and
   * its handles reappear on the next draw.
   */
  @Override
  public void setText(String text) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].updateText(text);
      invalidate();
    }
  }

  @Override
  public void setTypeface(String typefaceName) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setFontByName(typefaceName);
      invalidate();
    }
  }

  /**
   * Any exception from the renderer is swallowed and null is returned, the same value as when
   * nothing has been selected.
   */
  @Override
  public Typeface getTypeface() {
    Typeface retVal = null;
    try {
      if (lastSelectedIndex >= 0) {
        selectedIndex = lastSelectedIndex;
        retVal = boxes[lastSelectedIndex].textRenderer.getTypeface();
      }
    } catch (Exception ignored) {
    }

    return retVal;
  }

  @Override
  public float getTextSkewX() {
    float retVal = 0f;
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      retVal = boxes[selectedIndex].textRenderer.getSkew();
    }

    return retVal;
  }

  @Override
  public void setTextSkewX(float skewValue) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[selectedIndex].textRenderer.setSkew(skewValue);
      invalidate();
    }
  }

  @Override
  public int getTextColor() {
    int retVal = -1;
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      retVal = boxes[lastSelectedIndex].textRenderer.getFillColor();
    }

    return retVal;
  }

  @Override
  public void setTextColor(int textColor) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setTextColor(textColor);
      invalidate();
    }
  }

  @Override
  public int getTextAlpha() {
    int retVal = -1;
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      retVal = boxes[lastSelectedIndex].textRenderer.getTextAlpha();
    }

    return retVal;
  }

  @Override
  public void setTextAlpha(int textAlpha) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setTextAlpha(textAlpha);
      invalidate();
    }
  }

  @Override
  public int getStrokeColor() {
    int retVal = -1;
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      retVal = boxes[lastSelectedIndex].textRenderer.getOutlineColor();
    }

    return retVal;
  }

  @Override
  public void setStrokeColor(int strokeColor) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setLineColor(strokeColor);
      invalidate();
    }
  }

  @Override
  public int getStrokeAlpha() {
    int retVal = -1;
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      retVal = boxes[lastSelectedIndex].textRenderer.getStrokeAlpha();
    }

    return retVal;
  }

  @Override
  public void setStrokeAlpha(int value) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setStrokeAlpha(value);
      invalidate();
    }
  }

  /**
   * Reads the renderer's spacing value, the same value setStrokeWidthAdjust writes.
   */
  @Override
  public int getStrokeWidthAdjust() {
    int retVal = 0;
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      retVal = boxes[selectedIndex].textRenderer.getSpacing();
    }

    return retVal;
  }

  @Override
  public void setStrokeWidthAdjust(int value) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[selectedIndex].textRenderer.setSpacing(value);
      invalidate();
    }
  }

  @Override
  public void setTextSize(int value) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setTextSize(value);
      invalidate();
    }
  }

  /**
   * Applies the size to each line index of the last box in turn.
   */
  @Override
  public void setTextSizeToAllLine(int value) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      StyledTextRenderer textRenderer = boxes[lastSelectedIndex].textRenderer;

      for (int i = 0, n = textRenderer.lines.length; i < n; i++) {
        textRenderer.setTextSizeAt(i, value);
      }
      invalidate();
    }
  }

  @Override
  public int getTextAlignHorizontal() {
    int retVal = -1;
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      retVal = boxes[lastSelectedIndex].textRenderer.getAlign();
    }

    return retVal;
  }

  @Override
  public void setTextAlignHorizontal(int value) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setAlign(value);
      invalidate();
    }
  }

  @Override
  public int getTextAlignVertical() {
    int retVal = -1;
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      retVal = boxes[lastSelectedIndex].textRenderer.getVerticalAlign();
    }

    return retVal;
  }

  @Override
  public void setTextAlignVertical(int value) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setVerticalAlign(value);
      invalidate();
    }
  }

  @Override
  public int getBackgroundAlpha() {
    int retVal = -1;
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      retVal = boxes[lastSelectedIndex].backgroundFill.alpha;
    }

    return retVal;
  }

  @Override
  public void setBackgroundAlpha(int value) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].backgroundFill.setAlpha(value);
      invalidate();
    }
  }

  /**
   * Overrides View.setBackgroundColor, so calls through the View API recolour the last-selected
   * box's fill rather than the view. Choosing a colour also drops any photo background, since draw
   * uses the photo whenever photoFile is set.
   */
  @Override
  public void setBackgroundColor(int backgroundColor) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      TextBox box = boxes[lastSelectedIndex];
      box.photoFile = null;
      box.photoBitmap = null;
      box.backgroundFill.backgroundColor = backgroundColor;
      invalidate();
    }
  }

  /**
   * Loads the photo scaled to the box's view size and forces the background alpha to 255 so the
   * photo starts fully opaque.
   */
  @Override
  public void setPhotoBG(File photoFile) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      final TextBox box = boxes[lastSelectedIndex];
      box.photoFile = photoFile;
      box.photoBitmap = BitmapUtil.loadScaledBitmap(photoFile.toString(), box.bounds.width(), box.bounds.height());
      box.backgroundFill.setAlpha(255);
      invalidate();
    }
  }

  @Override
  public void setPattern(String textureName) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setTextureAsset(textureName);
      invalidate();
    }
  }

  @Override
  public void setPhotoShader(String photoFileName) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.setTextureFromFile(photoFileName);
      invalidate();
    }
  }

  /**
   * Toggles one background effect flag. For indexes 10 to 16 inclusive the renderer is handed the
   * background's flag array itself, a shared reference rather than a copy.
   */
  @Override
  public void setBgFx(int fxIndex) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      final TextBox box = boxes[lastSelectedIndex];
      box.backgroundFill.toggleFlag(fxIndex);

      if (fxIndex >= 10 && fxIndex <= 16) {
        box.textRenderer.changeFlags = box.backgroundFill.flags.flags;
      }
      invalidate();
    }
  }

  /**
   * Copies one preset's values from the parallel LevelData arrays into the last box, so
   * presetIndex must be a valid index into each of them. The font is applied only when its entry
   * is non-negative, and the background flags are shared with the renderer as in setBgFx.
   */
  @Override
  public void setPreset(int presetIndex) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;

      final TextBox box = boxes[lastSelectedIndex];

      box.textRenderer.setTextColor(LevelData.textColors[presetIndex]);
      box.textRenderer.setLineColor(LevelData.strokeColors[presetIndex]);

      boolean[] gridFlags = LevelData.getGridFlags(presetIndex);
      box.textRenderer.setFlags(gridFlags);

      box.textRenderer.setSkew(LevelData.skews[presetIndex]);
      box.textRenderer.setTextAlpha(LevelData.textAlphas[presetIndex]);

      box.textRenderer.setSpacing(LevelData.spacings[presetIndex]);
      box.textRenderer.setStrokeAlpha(LevelData.strokeAlphas[presetIndex]);

      if (LevelData.fontNames[presetIndex] >= 0) {
        box.textRenderer.setFontByName(FontManager.getFontName(LevelData.fontNames[presetIndex]));
      }

      box.backgroundFill.backgroundColor = ColorUtil.withAlpha(0, LevelData.backgroundColors[presetIndex]);

      boolean[] bgFlags = LevelData.getPartnerFlags(presetIndex);

      box.backgroundFill.setFlags(bgFlags);
      box.textRenderer.changeFlags = box.backgroundFill.flags.flags;

      // When renderer flag 31 is on after the new flags, the renderer is given its own text again
      // so it lays it out under those flags.
      boolean textPathChanged = box.textRenderer.getFlags()[31];
      if (textPathChanged) {
        box.textRenderer.setText(box.textRenderer.getText());
      }

      invalidate();
    }
  }

  @Override
  public void setTextFx(int fxIndex) {
    if (lastSelectedIndex >= 0) {
      selectedIndex = lastSelectedIndex;
      boxes[lastSelectedIndex].textRenderer.applyPreset(fxIndex);
      invalidate();
    }
  }

  /**
   * With no selection a fresh all-false array of 42 entries is returned; otherwise whatever the
   * renderer's getFlags returns.
   */
  @Override
  public boolean[] getTextFxSettings() {
    boolean[] result;
    if (selectedIndex < 0) {
      result = new boolean[42];
      for (int i = 0; i < 42; i++) {
        result[i] = false;
      }

    } else {
      result = boxes[selectedIndex].textRenderer.getFlags();
    }

    return result;
  }

  /**
   * With a box selected this returns the background's own flag array, so a caller writing into it
   * changes the box.
   */
  @Override
  public boolean[] getBgFxSettings() {
    boolean[] result;

    if (selectedIndex < 0) {
      result = new boolean[19];
      for (int i = 0; i < 19; i++) {
        result[i] = false;
      }

    } else {
      result = boxes[selectedIndex].backgroundFill.flags.flags;
    }

    return result;
  }

  /**
   * Null when no box has been selected.
   */
  @Override
  public StyledTextRenderer getTextPrinter() {
    return lastSelectedIndex < 0 ? null : boxes[lastSelectedIndex].textRenderer;
  }

  /**
   * Loads a style preset into the last box: records 31 and 32 carry renderer state and background
   * settings, and any other record, such as header 30, is ignored. Each record is parsed inside
   * its own try, so one bad record does not stop the rest. The background alpha is set to 0 after
   * loading.
   */
  @Override
  public void setSerializedDataForPreset(String dataString) {
    TextBox box;
    if (lastSelectedIndex >= 0) {
      box = boxes[lastSelectedIndex];
    } else {
      return;
    }

    final String[] lines = dataString.split("PS;CrLf");
    for (int i = 0; i < lines.length; i++) {
      try {
        switch (ParseUtil.parseLeadingInt(lines[i])) {
          case 31:
            box.textRenderer.loadStateAll(ParseUtil.getAfterColon(lines[i]));
            break;
          case 32:
            box.backgroundFill.loadSettings(ParseUtil.getAfterColon(lines[i]));
            box.backgroundFill.setAlpha(0);
            break;
        }
      } catch (Exception e) {
      }
    }
    invalidate();
  }

  /**
   * Saves the selected box's style as a fixed header record 30, then renderer state as record 31
   * and background as record 32, joined by the separator setSerializedDataForPreset splits on.
   */
  @Override
  public String getSerializedDataForPreset() {
    String retVal;
    if (selectedIndex < 0) {
      retVal = "";
    } else {
      TextBox box = boxes[selectedIndex];

      String textData = "31:" + box.textRenderer.serialize();
      String bgData = "32:" + box.backgroundFill.serialize();

      retVal = "30:1610PS;CrLf" + textData + "PS;CrLf" + bgData;
    }

    return retVal;
  }

//endregion

  //region //////////////////   管理文本框   //////////////////////////////////////////////////////////////////////////

  @Override
  public String getSerializedData() {
    // Writes record 24 with the live box count, then for each live box a record 23 with its new
    // index and a record 25 whose fields, joined by TB;CrLf, are 19 bounds, 20 rotation, 22 photo
    // path when present, 21 text, 17 renderer state, 18 background and 42 layer. Records end with
    // VW;CrLf. Indexes are renumbered from 0 over live boxes, so with slot 1 deleted, slot 2 is
    // saved and reloaded as box 1.
    StringBuilder sb = new StringBuilder();

    // count the non-delete boxes
    int nonDeletedBoxCount = 0;
    for (int i = 0; i < boxCount; i++) {
      if (!boxes[i].deleted) {
        nonDeletedBoxCount++;
      }
    }

    sb.append("24:" + nonDeletedBoxCount);

    int layerId = 0;
    for (int i = 0; i < boxCount; i++) {
      if (!boxes[i].deleted) {
        sb.append("VW;CrLf");

        sb.append("23:" + layerId);
        layerId++;

        sb.append("VW;CrLf");

        StringBuilder rowBuilder = new StringBuilder();
        rowBuilder.append("25:");

        TextBox box = boxes[i];
        StringBuilder rowProperties = new StringBuilder();

        {
          rowProperties.append("19:" + box.bounds.left + "," + box.bounds.top + "," + box.bounds.right + "," + box.bounds.bottom);
          rowProperties.append("TB;CrLf");

          rowProperties.append("20:" + box.rotation);
          rowProperties.append("TB;CrLf");

          if (box.photoFile != null) {
            rowProperties.append("22:" + box.photoFile.toString());
            rowProperties.append("TB;CrLf");
          }

          rowProperties.append("21:" + box.text);
          rowProperties.append("TB;CrLf");

          rowProperties.append("17:" + box.textRenderer.serializeState());
          rowProperties.append("TB;CrLf");

          rowProperties.append("18:" + box.backgroundFill.serialize());
          rowProperties.append("TB;CrLf");

          rowProperties.append("42:" + box.layer);
        }

        String properties = rowProperties.toString();
        rowBuilder.append(properties);

        String row = rowBuilder.toString();
        sb.append(row);
      }
    }

    sb.append("VW;CrLf");

    return sb.toString();
  }

  /**
   * Rebuilds boxes from getSerializedData output. Record 23 must precede its 25, since 23 creates
   * the box that 25 fills. Inside 25, field 19 replaces bounds without refreshing corners, and
   * field 20 after it recomputes corners and the line outline. Field 18 follows 22, so a photo box
   * saved with alpha 0 is raised to 255. The last box loaded ends up selected.
   */
  @Override
  public void setSerializedData(String data) {
    String[] rows = data.split("VW;CrLf");
    String[] boxProperties = null;

    int boxIndex = 0;
    for (int i = 0; i < rows.length; i++) {

      switch (ParseUtil.parseLeadingInt(rows[i])) {
        case 24:
          // boxCount is taken from the saved live count, which matches the renumbered indexes 0
          // upward written by getSerializedData.
          boxCount = ParseUtil.parseValueAfterColon(rows[i]);
          break;

        case 23:
          boxIndex = ParseUtil.parseValueAfterColon(rows[i]);
          // With an empty title, updateText sees no change, so the renderer gets no placeholder
          // text; field 17 supplies the renderer's content.
          boxes[boxIndex] = new TextBox(0, 0, this.context, "");
          break;

        case 25:
          TextBox box = boxes[boxIndex];

          boxProperties = ParseUtil.getAfterColon(rows[i]).split("TB;CrLf");

          int[] bounds;
          for (int j = 0; j < boxProperties.length; j++) {
            int propertyId = ParseUtil.parseLeadingInt(boxProperties[j]);
            switch (propertyId) {
              case 42:
                box.layer = ParseUtil.parseValueAfterColon(boxProperties[j]);
                break;

              case 19:
                String[] values = ParseUtil.getAfterColon(boxProperties[j]).split(",");
                bounds = new int[4];
                for (int k = 0; k < 4; k++) {
                  bounds[k] = Integer.parseInt(values[k]);
                }
                box.bounds = new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
                break;

              case 20:
                box.rotation = ParseUtil.parseValueAfterColon(boxProperties[j]);
                box.updateCorners();
                box.layoutHandles();
                break;

              // Text is assigned directly, not through updateText, and hasText is set even for an
              // empty string. The renderer gets its own text from record 17.
              case 21:
                box.text = ParseUtil.getAfterColon(boxProperties[j]);
                box.hasText = true;
                break;

              case 22:
                box.photoFile = new File(ParseUtil.getAfterColon(boxProperties[j]));
                // File.length is 0 for a missing file, so a photo path that no longer exists is
                // dropped instead of loaded.
                if (box.photoFile.length() > 0) {
                  box.photoBitmap = BitmapUtil.loadScaledBitmap(box.photoFile.toString(), box.bounds.width(), box.bounds.height());
                } else {
                  box.photoFile = null;
                  box.photoBitmap = null;
                }
                break;

              case 17:
                box.textRenderer.loadState(ParseUtil.getAfterColon(boxProperties[j]));
                break;

              case 18:
                box.backgroundFill.loadSettings(ParseUtil.getAfterColon(boxProperties[j]));
                if (box.photoFile != null) {
                  if (box.backgroundFill.alpha == 0x00) {
                    box.backgroundFill.setAlpha(255);
                  }
                }
                break;
            }
          }

          selectedIndex = boxIndex;
          lastSelectedIndex = selectedIndex;
          break;
      }
    }
    invalidate();
  }

  /**
   * Each box is drawn on its own, so a failure in one, such as a null previewRect, does not stop
   * the rest. The bitmap is imageWidth by imageHeight, made again when that size changes.
   */
  public Bitmap getResizedBitmap() {
    if (resultBitmap == null || resultBitmap.getWidth() != imageWidth || resultBitmap.getHeight() != imageHeight) {
      resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
      resultCanvas = new Canvas(resultBitmap);
    }
    // The bitmap is reused, so old pixels are cleared to fully transparent first; deleted boxes
    // return at once from draw, while hidden ones are still painted.
    resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

    for (int i = 0; i < boxCount; i++) {
      try {
        boxes[i].draw(resultCanvas);
      } catch (Exception ignored) {
      }
    }

    return resultBitmap;
  }

  /**
   * Converts the crop rectangle from view to image coordinates by subtracting the band thickness
   * on the split axis: with a top band 285 px tall, a crop top of 335 becomes 50. Returns a new
   * Rect each call, or null outside crop mode.
   */
  public Rect getCropBox() {
    if (cropBox == null) {
      return null;
    } else {
      Rect result = new Rect();

      if (splitHorizontal) {
        result.left = cropBox.cropRect.left - leftShade.right;
        result.right = cropBox.cropRect.right - leftShade.right;
        result.top = cropBox.cropRect.top;
        result.bottom = cropBox.cropRect.bottom;

      } else {
        result.left = cropBox.cropRect.left;
        result.right = cropBox.cropRect.right;
        result.top = cropBox.cropRect.top - leftShade.bottom;
        result.bottom = cropBox.cropRect.bottom - leftShade.bottom;
      }

      return result;
    }
  }

  /**
   * Needs the view laid out: with zero width or height the sizes are stored but the shades stay as
   * they were. The bands go on the axis with more spare room; a 1080 by 1920 view with a 1080 by
   * 1350 image gives 0 < 570, so 285 px bands go top and bottom and rightShade starts at 1635. It
   * also sets the inherited canvasWidth and canvasHeight that CropBox centres on.
   */
  public final void setImageSize(int width, int height) {
    canvasWidth = getWidth();
    canvasHeight = getHeight();
    viewWidth = getWidth();
    viewHeight = getHeight();
    imageWidth = width;
    imageHeight = height;

    if (viewWidth > 0 && viewHeight > 0) {
      if (viewWidth - width < viewHeight - height) {
        this.splitHorizontal = false;
        leftShade.left = 0;
        leftShade.right = viewWidth;
        rightShade.left = 0;
        rightShade.right = viewWidth;
        leftShade.top = 0;
        leftShade.bottom = (viewHeight - height) >> 1;
        rightShade.top = viewHeight - leftShade.bottom;
        rightShade.bottom = viewHeight;

      } else {
        this.splitHorizontal = true;
        leftShade.left = 0;
        leftShade.right = (viewWidth - width) >> 1;
        rightShade.left = viewWidth - leftShade.right;
        rightShade.right = viewWidth;
        leftShade.top = 0;
        leftShade.bottom = viewHeight;
        rightShade.top = 0;
        rightShade.bottom = viewHeight;
      }
    }
  }

  /**
   * Paints one box at its export rectangle, so resizeBox must have run for that index; a deleted
   * box draws nothing.
   */
  public final void drawBox(int boxIndex, Canvas canvas) {
    boxes[boxIndex].draw(canvas);
  }

  /**
   * Maps a box into export space: size is the export width, so scale is size over imageWidth, and
   * bounds are shifted by the band thickness to the image origin, then scaled. With size 2160 and
   * imageWidth 1080 the scale is 2, and a top of 385 under a 285 px band becomes 200. The cached
   * background is dropped so it is rebuilt at the new size; a bad index is caught.
   */
  public final void resizeBox(int size, int i) {
    try {
      TextBox box = boxes[i];
      if (!box.deleted) {
        box.scale = (double) size / imageWidth;
        if (splitHorizontal) {
          box.previewRect = new Rect(
              (int) ((box.bounds.left - leftShade.right) * box.scale),
              (int) (box.bounds.top * box.scale),
              (int) ((box.bounds.right - leftShade.right) * box.scale),
              (int) (box.bounds.bottom * box.scale));
        } else {
          box.previewRect = new Rect(
              (int) (box.bounds.left * box.scale),
              (int) ((box.bounds.top - leftShade.bottom) * box.scale),
              (int) (box.bounds.right * box.scale),
              (int) ((box.bounds.bottom - leftShade.bottom) * box.scale));
        }
        box.backgroundFill.cachedBitmap = null;
      }
    } catch (Exception ignored) {
      //ignore box index error
    }
  }

  /**
   * Indexes outside 0 to boxCount - 1 count as deleted, so callers can skip them the same way.
   */
  public final boolean isBoxDeleted(int boxIndex) {
    if (boxIndex >= 0 && boxIndex < boxCount) {
      return boxes[boxIndex].deleted;
    }
    return true;
  }

  /**
   * Drops the export rectangle; resizeBox must run again before draw or drawBox uses this box.
   */
  public final void clearBoxBitmap(int boxIndex) {
    TextBox box = boxes[boxIndex];
    if (!box.deleted) {
      box.previewRect = null;
    }
  }

//endregion

  //region //////////////////   布局和渲染控制   //////////////////////////////////////////////////////////////////////////

  @Override
  public void onDraw(Canvas canvas) {
    // Paints in layers: boxes in index order at view scale, then the opaque shades over them, then
    // the crop overlay, then the selected box's outline and handles. Handles come after the shades
    // so they stay visible over the bands.
    if (boxCount > 0) {
      TextBox box;

      for (int i = 0; i < boxCount; i++) {
        box = boxes[i];

        if (box.deleted || box.hidden) {
          continue;
        }

        // A pending redraw clears the cached background and resets the flag before the photo
        // branches below test it.
        if (box.redraw) {
          box.backgroundFill.cachedBitmap = null;
          box.redraw = false;
        }

        // Rotation is applied about the bounds centre and undone after the box, so each box starts
        // from an unrotated canvas.
        if (box.rotation != 0) {
          canvas.rotate(box.rotation, box.bounds.exactCenterX(), box.bounds.centerY());
        }

        if (box.photoFile != null) {

          // resizing
          if (resizing) {
            // During a resize drag the stored photo is rescaled to the live bounds and drawn
            // without applying the background alpha.
            canvas.drawBitmap(
                BitmapUtil.scaleBitmap(box.photoBitmap, box.bounds.width(), box.bounds.height()),
                box.bounds.left, box.bounds.top, BitmapUtil.bitmapPaint);

          } else if (box.redraw) {
            box.photoBitmap = BitmapUtil.decodeSampledFile(box.photoFile, box.bounds.width(), box.bounds.height());
            BitmapUtil.bitmapPaint.setAlpha(box.backgroundFill.alpha);
            canvas.drawBitmap(
                BitmapUtil.scaleBitmap(box.photoBitmap, box.bounds.width(), box.bounds.height()),
                box.bounds.left, box.bounds.top, BitmapUtil.bitmapPaint);
            BitmapUtil.bitmapPaint.setAlpha(255);
            box.redraw = false;

          } else {
            BitmapUtil.bitmapPaint.setAlpha(box.backgroundFill.alpha);
            canvas.drawBitmap(BitmapUtil.scaleBitmap(box.photoBitmap, box.bounds.width(), box.bounds.height()),
                box.bounds.left, box.bounds.top, BitmapUtil.bitmapPaint);
            BitmapUtil.bitmapPaint.setAlpha(255);
          }

        } else {
          // Background first, then text over it, at scale 1.0 in view coordinates.
          box.backgroundFill.drawInto(canvas, box.bounds);
          box.textRenderer.drawText(canvas, box.bounds, 1.0);
        }

        if (box.rotation != 0) {
          canvas.rotate(-box.rotation, box.bounds.exactCenterX(), box.bounds.centerY());
        }
      }
    }

    canvas.drawRect(leftShade, cropPaint);
    canvas.drawRect(rightShade, cropPaint);

    if (cropping) {
      cropBox.draw(canvas);
    }

    // The selection outline and handles are hidden during cropping.
    if (selectedIndex >= 0 && !cropping && !boxes[selectedIndex].deleted) {
      // draw stroke
      TextBox box = boxes[selectedIndex];
      if (!box.deleted) {
        // box outline
        {
          canvas.drawLine(box.topLeft.x, box.topLeft.y, box.topRight.x, box.topRight.y, borderPaint);
          canvas.drawLine(box.bottomLeft.x, box.bottomLeft.y, box.bottomRight.x, box.bottomRight.y, borderPaint);
          canvas.drawLine(box.topLeft.x, box.topLeft.y, box.bottomLeft.x, box.bottomLeft.y, borderPaint);
          canvas.drawLine(box.topRight.x, box.topRight.y, box.bottomRight.x, box.bottomRight.y, borderPaint);
        }

        // current line only
        {
          canvas.drawLine(box.textTopLeft.x, box.textTopLeft.y, box.textTopRight.x, box.textTopRight.y, selectedBorderPaint);
          canvas.drawLine(box.textTopLeft.x, box.textTopLeft.y, box.textBottomLeft.x, box.textBottomLeft.y, selectedBorderPaint);
          canvas.drawLine(box.textBottomLeft.x, box.textBottomLeft.y, box.textBottomRight.x, box.textBottomRight.y, selectedBorderPaint);
          canvas.drawLine(box.textBottomRight.x, box.textBottomRight.y, box.textTopRight.x, box.textTopRight.y, selectedBorderPaint);
        }
      }
      // Handles sit on the rotated corners: resize bottom-right, rotate top-right, edit
      // bottom-left, delete top-left.
      cropHandle.onDraw(canvas);
      rotateHandle.onDraw(canvas);
      editHandle.onDraw(canvas);
      deleteHandle.onDraw(canvas);
      if (rotating) {
        boxes[selectedIndex].drawRotateGuide(canvas);
      }
    }
  }

//endregion

  //region //////////////////   交互控制   ////////////////////////////////////////////////////////////////////////////

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Two exclusive routes: in crop mode only the crop rectangle reacts, otherwise touches drive
    // the box modes chosen on touch-down. In both, the event is passed on to PreViewer afterward
    // and its result returned.
    boolean needsVisualUpdate = false;

    if (cropping) {
      // region 裁剪模式下不能进行其他操作
      int newCropX = 0;
      int newCropY = 0;

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          // A corner hit starts a corner drag; any other press, even outside the rectangle,
          // records the offset for moving the whole rectangle.
          this.cropDragging = cropBox.onTouch(event);
          if (!this.cropDragging) {
            touchOffset.x = (int) (event.getX() - cropBox.cropRect.left);
            touchOffset.y = (int) (event.getY() - cropBox.cropRect.top);
          }
        }
        break;

        case MotionEvent.ACTION_UP:
          this.cropDragging = false;
          break;

        case MotionEvent.ACTION_MOVE:

          if (cropDragging) {
            // resizing crop area
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Each corner case first rejects a move that would leave the rectangle less than two
            // handle radii wide or tall, then clamps the point to the image area and moves that
            // corner. With a locked ratio only x is used: the height is recomputed from the new
            // width and the edge opposite the handle stays fixed.
            switch (cropBox.activeHandle) {

              case 0: // top-left

                // Example: with right at 900 and a 30 px handle radius, any x above 840 is
                // rejected and the rectangle stays as it was for this event.
                if (x > cropBox.cropRect.right - (handleRadius << 1)
                    || y > cropBox.cropRect.bottom - (handleRadius << 1)
                ) {
                  break;
                }

                // The image area starts at leftShade.right horizontally in this split, and at
                // leftShade.bottom vertically in the other.
                if (this.splitHorizontal) {
                  if (x < leftShade.right) {
                    x = leftShade.right;
                  }

                  if (y < 0) {
                    y = 0;
                  }

                } else {
                  if (x < 0) {
                    x = 0;
                  }

                  if (y < leftShade.bottom) {
                    y = leftShade.bottom;
                  }
                }

                cropBox.cropRect.left = x;
                if (cropBox.aspectRatio == 0) {
                  cropBox.cropRect.top = y;

                } else {
                  int h = BitmapUtil.scaleForInverseAspect(cropBox.aspectRatio, cropBox.cropRect.width());
                  cropBox.cropRect.top = (cropBox.cropRect.bottom - h);
                }
                break;

              case 1: // bottom-left

                if (x > cropBox.cropRect.right - (handleRadius << 1)
                    || y < cropBox.cropRect.top + (handleRadius << 1)
                ) {
                  break;
                }

                if (this.splitHorizontal) {
                  if (x < leftShade.right) {
                    x = leftShade.right;
                  }

                  if (y > imageHeight) {
                    y = imageHeight;
                  }

                } else {
                  if (x < 0) {
                    x = 0;
                  }

                  if (y > rightShade.top) {
                    y = rightShade.top;
                  }
                }

                cropBox.cropRect.left = x;
                if (cropBox.aspectRatio == 0) {
                  cropBox.cropRect.bottom = y;

                } else {
                  int h = BitmapUtil.scaleForInverseAspect(cropBox.aspectRatio, cropBox.cropRect.width());
                  cropBox.cropRect.bottom = (cropBox.cropRect.top + h);
                }
                break;

              case 2: // top-right

                if (x < cropBox.cropRect.left + (handleRadius << 1)
                    || y > cropBox.cropRect.bottom - (handleRadius << 1)
                ) {
                  break;
                }

                // The right edge is clamped to the image's right side, which lies imageWidth past
                // the left band in this split.
                if (this.splitHorizontal) {
                  if (x > imageWidth + leftShade.right) {
                    x = imageWidth + leftShade.right;
                  }

                  if (y < 0) {
                    y = 0;
                  }

                } else {
                  if (x > imageWidth) {
                    x = imageWidth;
                  }

                  if (y < leftShade.bottom) {
                    y = leftShade.bottom;
                  }
                }

                cropBox.cropRect.right = x;
                if (cropBox.aspectRatio == 0) {
                  cropBox.cropRect.top = y;

                } else {
                  int h = BitmapUtil.scaleForInverseAspect(cropBox.aspectRatio, cropBox.cropRect.width());
                  cropBox.cropRect.top = (cropBox.cropRect.bottom - h);
                }
                break;

              case 3: // bottom-right

                if (x < cropBox.cropRect.left + (handleRadius << 1)
                    || y < cropBox.cropRect.top + (handleRadius << 1)

                ) {
                  break;
                }

                if (this.splitHorizontal) {
                  if (x > imageWidth + leftShade.right) {
                    x = imageWidth + leftShade.right;
                  }

                  if (y > imageHeight) {
                    y = imageHeight;
                  }

                } else {
                  if (x > imageWidth) {
                    x = imageWidth;
                  }

                  if (y > imageHeight + leftShade.bottom) {
                    y = imageHeight + leftShade.bottom;
                  }
                }

                cropBox.cropRect.right = x;
                if (cropBox.aspectRatio == 0) {
                  cropBox.cropRect.bottom = y;

                } else {
                  int h = BitmapUtil.scaleForInverseAspect(cropBox.aspectRatio, cropBox.cropRect.width());
                  cropBox.cropRect.bottom = (cropBox.cropRect.top + h);
                }
                break;
            }

          } else {
            // dragging crop area
            newCropX = (int) event.getX() - touchOffset.x;
            newCropY = (int) event.getY() - touchOffset.y;

            // Moving keeps the size and is clamped so the rectangle stays between the bands on the
            // split axis and inside the view on the other. With the top band ending at 285, the
            // bottom band starting at 1635 and a height of 500, a new top of 1200 is pulled back
            // to 1135.
            if (this.splitHorizontal) {
              if (newCropX < leftShade.right) {
                newCropX = leftShade.right;

              } else if (newCropX + cropBox.cropRect.width() > rightShade.left) {
                newCropX = rightShade.left - cropBox.cropRect.width();
              }

              if (newCropY < 0) {
                newCropY = 0;
              } else if (newCropY + cropBox.cropRect.height() > this.viewHeight) {
                newCropY = this.viewHeight - cropBox.cropRect.height();
              }
            } else {
              if (newCropX < 0) {
                newCropX = 0;
              } else if (newCropX + cropBox.cropRect.width() > this.viewWidth) {
                newCropX = this.viewWidth - cropBox.cropRect.width();
              }

              if (newCropY < leftShade.bottom) {
                newCropY = leftShade.bottom;
              } else if (newCropY + cropBox.cropRect.height() > rightShade.top) {
                newCropY = rightShade.top - cropBox.cropRect.height();
              }
            }

            cropBox.cropRect.offsetTo(newCropX, newCropY);

          }

          this.invalidate();
          break;

      }
      // endregion

    } else {

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Taken before onPressAt, which may change or clear the selection, so it reflects the
          // handle of the box selected when the finger went down.
          this.editHandleDown = editHandle.hitTest(event.getX(), event.getY());
          onPressAt(event.getX(), event.getY());
          invalidate();
          break;

        case MotionEvent.ACTION_UP:
          // Touch-up ends the resize, rotate and edit-tap modes but keeps the selection.
          clearTouchState();
          invalidate();
          break;

        case MotionEvent.ACTION_MOVE:

          float px = event.getX();
          float py = event.getY();

          if (selectedIndex >= 0) {
            needsVisualUpdate = true;

            // Modes are exclusive in this order; a move with no mode drags the box, except after a
            // press on the edit handle.
            if (resizing) {
              cropHandle.onResize(new PointF(px, py));

            } else if (rotating) {
              rotateHandle.onRotate(px, py);
              // 点按编辑控制柄后不拖动文本框
            } else if (!editHandleTapped) {
              boxes[selectedIndex].doDrag(px, py);
              moved = true;
            }
          }

          if (needsVisualUpdate) {
            invalidate();
          }
          break;
      }

    }

    return super.onTouchEvent(event);
  }

//endregion

}
