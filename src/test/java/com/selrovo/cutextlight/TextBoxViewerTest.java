/*
 * Checks TextBoxViewer on its own, without an activity: a 400 by 600 viewer is laid out by hand
 * and given a photo size. The tests cover writing box data out and reading it back, finding a
 * pressed box after rotation, the full-size bitmap of the boxes, and the crop rectangle in photo
 * pixels. AppSettings is static and shared, so it is reloaded before each test.
 */
package com.selrovo.cutextlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The box viewer's rules: its project data and the crop rectangle in photo pixels. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxViewerTest {
    @Before
    public void settings() {
        AppSettings.loadSettings(RuntimeEnvironment.getApplication());
        // Forces the shared busy flag to false, so no test starts with it set by the settings just
        // loaded.
        AppSettings.busy = false;
    }

    /** A 400 by 600 viewer showing a photo of the given size. */
    private static TextBoxViewer viewer(int imageWidth, int imageHeight) {
        TextBoxViewer viewer = new TextBoxViewer(RuntimeEnvironment.getApplication());
        // The viewer is laid out directly at 400 by 600, so fitting the photo and mapping touches
        // have real bounds without a parent view.
        viewer.layout(0, 0, 400, 600);
        viewer.setImageSize(imageWidth, imageHeight);
        return viewer;
    }

    @Test
    public void projectDataReadsBackToTheSameBoxes() {
        TextBoxViewer viewer = viewer(400, 300);
        viewer.addTextBox();
        // A new box shows its numbered title until text is typed.
        assertEquals("Text 1", viewer.getTextPrinter().getText());
        assertEquals("", viewer.getText());
        viewer.setText("First");
        viewer.setTextColor(0xFF00FF00);
        viewer.addTextBox();
        viewer.setText("Second\nline");
        viewer.setBgFx(6);
        viewer.setTextAlignHorizontal(2);

        TextBoxViewer reopened = viewer(400, 300);
        // Reading the data into a fresh viewer and writing it out again gives the same string, so
        // no box field is lost in the round trip.
        reopened.setSerializedData(viewer.getSerializedData());
        assertEquals(2, reopened.boxCount);
        assertEquals(viewer.getSerializedData(), reopened.getSerializedData());
        assertEquals("Second\nline", reopened.getText());
        // getText reads the second box, the last one added, so the selection is moved back to the
        // first box to read its colour.
        reopened.lastSelectedIndex = 0;
        assertEquals(0xFF00FF00, reopened.getTextColor());
    }

    private static void press(TextBoxViewer viewer, float x, float y) {
        viewer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aPressFindsARotatedBoxWhereItIsDrawn() {
        TextBoxViewer viewer = viewer(400, 300);
        viewer.addTextBox();
        // The new box is 300 by 150 about (200, 300); turned a quarter it stands 150 by 300.
        TextBoxViewer turned = viewer(400, 300);
        // Only the value after "20:" changes, from 0 to 90, so the two viewers differ in nothing
        // but the turn.
        turned.setSerializedData(viewer.getSerializedData().replace("TB;CrLf20:0TB;CrLf", "TB;CrLf20:90TB;CrLf"));
        press(turned, 5, 5);
        assertEquals(-1, turned.selectedIndex);
        // The turned box spans x 125 to 275 and y 150 to 450. The point (200, 420) lies inside it
        // but below the unturned box, which ends at y 375.
        press(turned, 200, 420);
        assertEquals(0, turned.selectedIndex);
        // The press on an empty corner clears the selection first, so the next assertion does not
        // just see the box left selected.
        press(turned, 5, 5);
        // The point (330, 300) lies inside the unturned box, which spans x 50 to 350, but outside
        // the turned one, which ends at x 275.
        press(turned, 330, 300);
        assertEquals(-1, turned.selectedIndex);
    }

    @Test
    public void theResizedBitmapHoldsTheBoxesAtThePhotosSize() {
        TextBoxViewer viewer = viewer(400, 300);
        viewer.addTextBox();
        viewer.resizeBox(400, 0);
        Bitmap boxes = viewer.getResizedBitmap();
        // The bitmap follows the 400 by 300 photo, not the 400 by 600 viewer.
        assertEquals(400, boxes.getWidth());
        assertEquals(300, boxes.getHeight());
    }

    @Test
    public void theCropBoxIsFittedToTheRatioAndGivenInPhotoPixels() {
        // Bars above and below: the photo starts 150 px down the viewer.
        TextBoxViewer wide = viewer(400, 300);
        // No crop box exists until a ratio is chosen.
        assertNull(wide.getCropBox());
        wide.onIndexSelected(11);
        // The expected rectangle is 300 by 300, centred on the 400-wide photo: (400 - 300) / 2 =
        // 50 on each side, with the full height kept.
        assertEquals(new Rect(50, 0, 350, 300), wide.getCropBox());
        wide.onIndexSelected(1610);
        // The expected rectangle is the full 400 width and 250 high, centred: (300 - 250) / 2 = 25
        // above and below.
        assertEquals(new Rect(0, 25, 400, 275), wide.getCropBox());
        // Ending the edit removes the crop box.
        wide.onEditFinished();
        assertNull(wide.getCropBox());

        // Bars at the sides: the photo starts 100 px in; a free crop takes the whole photo.
        TextBoxViewer tall = viewer(200, 600);
        tall.onIndexSelected(0);
        // The result is in photo pixels, 0 to 200 across, not viewer pixels 100 to 300, so the
        // side bar is taken off.
        assertEquals(new Rect(0, 0, 200, 600), tall.getCropBox());
    }
}
