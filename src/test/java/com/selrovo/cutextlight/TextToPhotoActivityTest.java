/*
 * Drives TextToPhotoActivity end to end under Robolectric with native graphics. Before each test
 * the home activity is started, the app's folders are made, and a 400 by 300 PNG is written: red
 * with a blue top-left quarter. Most tests open the editor with an intent carrying project extras
 * and answer its photo chooser with that file. They add one box, work the on-screen controls, and
 * then check the viewer's state, the files written to the gallery and preset folders, and the
 * intents or results the activity sends. AppSettings statics such as busy, textPhotoSize, textSize
 * and the folder paths are read and set by both the tests and the activity. Most tests rely on the
 * order open, pick a photo, add a box.
 */
package com.selrovo.cutextlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static com.selrovo.cutextlight.Host.await;
import static com.selrovo.cutextlight.Host.bind;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrovo.cutextlight.activities.ColorPickerActivity;
import com.selrovo.cutextlight.activities.HelpActivity;
import com.selrovo.cutextlight.activities.SettingsActivity;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.customview.PresetButton;
import com.selrovo.cutextlight.levels.LevelData;
import com.selrovo.cutextlight.activities.PatternPickActivity;
import com.selrovo.cutextlight.activities.TextSizeInputActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the save, crop and share tests decode
 * and sample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToPhotoActivityTest {
    /**
     * Started with ACTION_MAIN; its intent's string form is passed as gotIntent, so the editor
     * sees an ordinary launch from the app itself.
     */
    private MainActivity home;
    /**
     * Rewritten before each test, and overwritten once more by the test that needs a portrait
     * photo.
     */
    private File photo;

    @Before
    public void startHomeScreenAndTakeAPhoto() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The folders must exist before the photo is written into tempDir, or FileOutputStream
        // throws FileNotFoundException.
        AppSettings.createDirectories();
        // A landscape photo: red, with a blue square in its top-left quarter.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The blue rectangle covers 0 to 200 across and 0 to 150 down, exactly a quarter of 400 by
        // 300. The save test samples (20, 20) as blue and (380, 280) as red.
        canvas.drawRect(0, 0, 200, 150, blue);
        photo = new File(AppSettings.tempDir + "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * After this returns, a new project has already started its photo chooser, which pickPhoto
     * reads, while a reopened project starts none. Focus is reported by hand, after the posted
     * start-up work has run.
     */
    private ActivityController<TextToPhotoActivity> open(String projectPath) {
        Intent intent = new Intent(home, TextToPhotoActivity.class)
                .putExtra("gotIntent", home.getIntent().toString())
                .putExtra("projectTitle", "Trip")
                .putExtra("projectPath", projectPath)
                .putExtra("useProjectSave", true);
        ActivityController<TextToPhotoActivity> controller = Robolectric.buildActivity(TextToPhotoActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        controller.get().onWindowFocusChanged(true);
        return controller;
    }

    /** Waits for Glide's worker threads and the main looper until the photo shows. */
    private void awaitPhoto(TextToPhotoActivity activity) throws InterruptedException {
        ImageView viewer = activity.findViewById(R.id.photoViewer);
        await(() -> viewer.getDrawable() != null);
    }

    private void pickPhoto(TextToPhotoActivity activity) throws InterruptedException {
        // The chooser is a wrapper intent; the actual request sits in its EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // The result carries a file URI to the photo written in setup, as a gallery pick would.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Clears the started-activity queue, so later reads see only what the test triggers next.
        shadowOf(activity).clearNextStartedActivities();
        awaitPhoto(activity);
    }

    /** A new project with the photo loaded and one box reading "Hello". */
    private TextToPhotoActivity editorWithABox(String name) throws Exception {
        // Each test gives a different name, so project files under photoDir are not shared between
        // tests.
        TextToPhotoActivity activity = open(AppSettings.photoDir + name).get();
        pickPhoto(activity);
        // Typing into editMain fills the selected box, so the box must be added before the text is
        // set.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_addTextBox));
        ((EditText) activity.findViewById(R.id.editMain)).setText("Hello");
        return activity;
    }

    private LinearLayout shareRow(Activity activity) {
        // Children are read by position: 0 is the size spinner, 1 saves, and the last is the
        // generic send or share button.
        return activity.findViewById(R.id.controlShareLayout);
    }

    private static Bitmap decode(File file) {
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, so a later
        // getWidth fails there.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Test
    public void aNewProjectOpensThePhotoChooserAndShowsThePickedPhoto() throws Exception {
        TextToPhotoActivity activity = open(AppSettings.photoDir + "new1").get();
        pickPhoto(activity);
        assertTrue(activity.photoLoaded);
        // The check holds because the picked photo is 400 by 300.
        assertTrue(activity.textBoxViewer.imageWidth > activity.textBoxViewer.imageHeight);
    }

    /** The device's media store, which the platform asks to scan a camera's output file. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String authority, String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aTakenPhotoIsShownFromTheCameraFile() throws Exception {
        // Registered before the editor opens, so any MediaStore call made by the camera flow
        // reaches this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        TextToPhotoActivity activity = open(AppSettings.photoDir + "cam1").get();
        // Drops the photo chooser that a new project opens first, so the next read returns the
        // camera intent.
        shadowOf(activity).getNextStartedActivityForResult();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_takePhoto));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera by copying the photo to the output path the activity chose.
        // REPLACE_EXISTING covers the case where the activity already created that file.
        Files.copy(photo.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // With EXTRA_OUTPUT set the picture is in the file, so the result carries no data intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        awaitPhoto(activity);
        assertTrue(activity.photoLoaded);
    }

    @Test
    public void typingFillsTheSelectedBoxAndTheStripInsertsCharacters() throws Exception {
        TextToPhotoActivity activity = editorWithABox("type1");
        assertEquals(1, activity.textBoxViewer.boxCount);
        assertEquals("Hello", activity.textBoxViewer.getText());

        RecyclerView strip = activity.findViewById(R.id.controlCacat);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this findViewHolderForAdapterPosition would return null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);
        EditText edit = activity.findViewById(R.id.editMain);
        // Puts the caret at the end of "Hello", so the tapped item is appended rather than
        // inserted in the middle.
        edit.setSelection(5);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Hello" + FontManager.catNames[0], activity.textBoxViewer.getText());

        activity.findViewById(R.id.hideInputControl).performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.GONE, strip.getVisibility());
        // The edit handle on the box opens the input again.
        activity.textBoxViewer.editHandleDown = true;
        activity.textBoxViewer.performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    /** The view in a row whose text is the given label. */
    private static TextView labelled(LinearLayout row, String label) {
        // Matching is on the exact visible text, so a label that changes makes the test fail with
        // the missing label named.
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(label)) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no " + label);
    }

    private static PresetButton preset(RecyclerView list, int position) {
        // The holder's item view is a wrapper; the PresetButton is looked up inside it.
        return bind(list, position).itemView.findViewById(R.id.presetButton);
    }

    private StyledTextRenderer text(TextToPhotoActivity activity) {
        return activity.textBoxViewer.getTextPrinter();
    }

    @Test
    public void fontAlignmentColoursAndEffectsStyleTheSelectedBox() throws Exception {
        TextToPhotoActivity activity = editorWithABox("style1");
        activity.findViewById(R.id.showFont).performClick();
        RecyclerView list = activity.findViewById(R.id.controlPreset);
        // The list position comes from FontManager, so the test does not depend on where the font
        // sits in the list.
        bind(list, FontManager.indexOfFont("Chewy")).itemView.performClick();
        assertEquals(FontManager.getTypeface("Chewy"), activity.textBoxViewer.getTypeface());
        activity.findViewById(R.id.textAlignHorizontalButtonRight).performClick();
        activity.findViewById(R.id.textAlignVerticalButtonTop).performClick();
        assertEquals(2, activity.textBoxViewer.getTextAlignHorizontal());
        assertEquals(3, activity.textBoxViewer.getTextAlignVertical());
        // A tap on the viewer refreshes the open panel for the selected box.
        activity.textBoxViewer.setTextAlignHorizontal(0);
        activity.textBoxViewer.performClick();
        // After the refresh, left is the highlighted choice, drawn in 0xFF00FF00, and right goes
        // back to white.
        assertEquals(0xFF00FF00, ((TextView) activity.findViewById(R.id.textAlignHorizontalButtonLeft)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.textAlignHorizontalButtonRight)).getCurrentTextColor());

        activity.findViewById(R.id.showTextColor).performClick();
        LinearLayout colours = activity.findViewById(R.id.layoutTextColorButton);
        labelled(colours, "Red").performClick();
        assertEquals(0xFFFF0000, activity.textBoxViewer.getTextColor());
        labelled(colours, "Rainbow").performClick();
        assertTrue(activity.textBoxViewer.getTextFxSettings()[0]);

        activity.findViewById(R.id.showStrokeColor).performClick();
        labelled((LinearLayout) activity.findViewById(R.id.layoutStrokeColor), "Blue").performClick();
        assertEquals(0xFF1E90FF, activity.textBoxViewer.getStrokeColor());

        activity.findViewById(R.id.showFx).performClick();
        labelled((LinearLayout) activity.findViewById(R.id.layoutTextFx), "Shadow").performClick();
        assertTrue(activity.textBoxViewer.getTextFxSettings()[5]);
        LinearLayout bgFx = activity.findViewById(R.id.layoutBgFx);
        bgFx.getChildAt(7).performClick();
        // The button's tag gives the index into the settings array, so the check follows the tag
        // rather than the child's position.
        assertTrue(activity.textBoxViewer.getBgFxSettings()[(Integer) bgFx.getChildAt(7).getTag()]);

        activity.findViewById(R.id.showBackground).performClick();
        // With a photo loaded, the ratio button stays hidden in the background panel.
        assertEquals(View.GONE, activity.findViewById(R.id.imageRatioButton).getVisibility());
        ((LinearLayout) activity.findViewById(R.id.layoutBackgroundColor)).getChildAt(5).performClick();
        // Picks a colour first, then sets the background to transparent, which brings the alpha to
        // 0.
        activity.findViewById(R.id.backgroundButtonTransparent).performClick();
        assertEquals(0, activity.textBoxViewer.getBackgroundAlpha());
    }

    @Test
    public void theSliderSetsAlphaSkewAndStrokeWidth() throws Exception {
        TextToPhotoActivity activity = editorWithABox("slider1");
        SeekBar slider = activity.findViewById(R.id.seekBar1);
        // One slider serves every tab, and its listener is called directly, with fromUser true, as
        // a drag would call it.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        activity.findViewById(R.id.showTextColor).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlSeekBar).getVisibility());
        drag.onProgressChanged(slider, 100, true);
        assertEquals(100, activity.textBoxViewer.getTextAlpha());
        // The second label switches the same slider to skew. There, progress 70 gives a skew of
        // -1.0.
        activity.findViewById(R.id.seekbarLabel2).performClick();
        drag.onProgressChanged(slider, 70, true);
        assertEquals(-1.0f, activity.textBoxViewer.getTextSkewX(), 0.001f);
        activity.findViewById(R.id.showStrokeColor).performClick();
        // Under the stroke tab, progress 60 gives a width adjustment of 10.
        drag.onProgressChanged(slider, 60, true);
        assertEquals(10, activity.textBoxViewer.getStrokeWidthAdjust());
        activity.findViewById(R.id.showBackground).performClick();
        // The width label from the stroke tab gives way to the alpha, with its full range.
        assertEquals(255, slider.getMax());
        drag.onProgressChanged(slider, 40, true);
        assertEquals(40, activity.textBoxViewer.getBackgroundAlpha());
    }

    @Test
    public void theSizeBarAndTheSizeInputResizeTheSelectedLine() throws Exception {
        TextToPhotoActivity activity = editorWithABox("size1");
        activity.findViewById(R.id.showTextSize).performClick();
        SeekBar bar = activity.findViewById(R.id.seekBarTextSize);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The size bar is relative to the size when tracking starts. Progress p gives the base
        // size plus p - 100, so 130 adds 30.
        drag.onStartTrackingTouch(bar);
        int base = text(activity).getTextSize();
        drag.onProgressChanged(bar, 130, true);
        assertEquals(base + 30, text(activity).getTextSize());
        // Setting a size by dragging turns auto size off.
        assertFalse(((CheckBox) activity.findViewById(R.id.checkAutoTextSize)).isChecked());

        activity.findViewById(R.id.labelTextSize).performClick();
        ShadowActivity.IntentForResult input = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextSizeInputActivity.class.getName(), input.intent.getComponent().getClassName());
        // The activity uses request code 23 for the size input; the result is matched by that
        // code.
        assertEquals(23, input.requestCode);
        // The chosen size comes back through the static AppSettings.textSize, not the result
        // intent, which is null here.
        AppSettings.textSize = 77;
        // The result goes to the intent the activity started, so onActivityResult sees the code it
        // sent.
        shadowOf(activity).receiveResult(input.intent, Activity.RESULT_OK, null);
        assertEquals(77, text(activity).getTextSize());
        assertEquals("77", ((TextView) activity.findViewById(R.id.labelTextSize)).getText().toString());
    }

    @Test
    public void palettePatternAndPhotoPickersStyleTheBox() throws Exception {
        TextToPhotoActivity activity = editorWithABox("pick1");
        // Each pair holds a palette button and the request code its colour picker must be started
        // with. Each result carries the colour under the "color" extra.
        int[][] palettes = {{R.id.textColorButtonPalette, 24}, {R.id.strokeColorButtonPalette, 26}, {R.id.backColorButtonPalette, 25}};
        for (int[] palette : palettes) {
            activity.findViewById(palette[0]).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(ColorPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
            assertEquals(palette[1], picker.requestCode);
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("color", 0xFF123456));
        }
        assertEquals(0xFF123456, activity.textBoxViewer.getTextColor());
        assertEquals(0xFF123456, activity.textBoxViewer.getStrokeColor());

        activity.findViewById(R.id.textColorButtonPattern).performClick();
        ShadowActivity.IntentForResult pattern = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PatternPickActivity.class.getName(), pattern.intent.getComponent().getClassName());
        // A pattern comes back as an asset path, and flag 21 of the text renderer is then set.
        shadowOf(activity).receiveResult(pattern.intent, Activity.RESULT_OK, new Intent().putExtra("pattern", "pattern/dots.png"));
        assertTrue(text(activity).getFlags()[21]);

        activity.findViewById(R.id.textColorButtonPhoto).performClick();
        ShadowActivity.IntentForResult texture = shadowOf(activity).getNextStartedActivityForResult();
        // A photo used as text fill sets flag 22.
        shadowOf(activity).receiveResult(texture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(text(activity).getFlags()[22]);

        activity.findViewById(R.id.backgroundButtonPhoto).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The background photo is stored in the project data as its path after "22:".
        assertTrue(activity.textBoxViewer.getSerializedData().contains("22:" + photo));
    }

    @Test
    public void presetsApplyRollSaveAndDelete() throws Exception {
        TextToPhotoActivity activity = editorWithABox("preset1");
        RecyclerView list = activity.findViewById(R.id.controlPreset);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Saved presets survive from earlier tests, so positions are worked out from this count.
        // With none saved, built-in preset 15 is at position 16.
        int saved = LevelData.getLevelCount();
        // Built-in preset 15 follows the saved ones and the two fixed buttons.
        // Its button shows the preset's own style.
        PresetButton builtIn = preset(list, 15 + saved + 1);
        assertEquals(LevelData.backgroundColors[15], builtIn.buttonRenderer.backgroundColor);
        // The button draws with the preset's own colours, so its renderers can be checked before
        // any click.
        assertEquals(LevelData.textColors[15], builtIn.labelRenderer.getFillColor());
        builtIn.performClick();
        assertEquals(LevelData.textColors[15], activity.textBoxViewer.getTextColor());
        assertEquals(LevelData.strokeColors[15], activity.textBoxViewer.getStrokeColor());

        // Position 0 applies the colours of LevelData index 0.
        preset(list, 0).performClick();
        assertEquals(LevelData.textColors[0], activity.textBoxViewer.getTextColor());

        activity.textBoxViewer.setTextColor(0xFF123456);
        // Position 1 saves the current style as a new preset in presetDir, so the count rises by
        // one.
        preset(list, 1).performClick();
        assertEquals(saved + 1, LevelData.getLevelCount());
        assertTrue(LevelData.levelFiles[0].getParent().equals(new File(AppSettings.presetDir).getPath()));
        // The colour is changed away first, so applying the saved preset must bring 0xFF123456
        // back.
        activity.textBoxViewer.setTextColor(0xFF000000);
        // The new saved preset shows at position 2, right after the two fixed buttons.
        PresetButton savedButton = preset(list, 2);
        assertEquals(0xFF123456, savedButton.labelRenderer.getFillColor());
        savedButton.performClick();
        assertEquals(0xFF123456, activity.textBoxViewer.getTextColor());

        // The delete icon in the saved preset's top-right corner asks first.
        PresetButton button = preset(list, 2);
        // Laid out at 200 by 100 so that (199, 1) is the top-right corner pixel, where the delete
        // icon is hit.
        button.layout(0, 0, 200, 100);
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 199, 1, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 199, 1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion runs from work posted by the dialog's click, so the looper is run before
        // counting.
        ShadowLooper.idleMainLooper();
        assertEquals(saved, LevelData.getLevelCount());
    }

    @Test
    public void cropCutsThePhotoToTheChosenRatio() throws Exception {
        TextToPhotoActivity activity = editorWithABox("crop1");
        activity.findViewById(R.id.showCropPhoto).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlCropPhoto).getVisibility());
        // Runs the layout pass, so the panel's buttons have a width when checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.cropButtonDone).getWidth() > 0);
        activity.findViewById(R.id.cropButtonRatio11).performClick();
        assertNotNull(activity.textBoxViewer.getCropBox());
        ImageView viewer = activity.findViewById(R.id.photoViewer);
        // Clears the old image, so awaitPhoto waits for the cropped photo instead of returning at
        // once.
        viewer.setImageDrawable(null);
        activity.findViewById(R.id.cropButtonDone).performClick();
        awaitPhoto(activity);
        Bitmap cropped = decode(new File(AppSettings.buildFilePath(false, 0, "c")));
        // The cropped file is square within 2 pixels, and its side is the chosen textPhotoSize
        // within 2.
        assertEquals(cropped.getHeight(), cropped.getWidth(), 2);
        assertEquals(AppSettings.textPhotoSize, cropped.getHeight(), 2);
    }

    @Test
    public void saveWritesThePictureWithItsBoxesToTheGallery() throws Exception {
        TextToPhotoActivity activity = editorWithABox("save1");
        // listFiles returns null when the folder does not exist yet, which the count below treats
        // as 0.
        File[] before = new File(AppSettings.autoSaveDir).listFiles();
        shareRow(activity).getChildAt(1).performClick();
        // The save runs in the background and clears busy when it is done, so the toast and the
        // file exist only after this.
        await(() -> !AppSettings.busy);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        File[] after = new File(AppSettings.autoSaveDir).listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        // listFiles gives no set order, so the newer of the first and last files is taken as the
        // new one.
        File saved = after[0].lastModified() >= after[after.length - 1].lastModified() ? after[0] : after[after.length - 1];
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap picture = decode(saved);
        assertEquals(400, picture.getWidth());
        assertEquals(300, picture.getHeight());
        // (20, 20) lies in the blue quarter and (380, 280) in the red part. The loose limits allow
        // for JPEG compression.
        assertTrue(Color.blue(picture.getPixel(20, 20)) > 200 && Color.red(picture.getPixel(20, 20)) < 60);
        assertTrue(Color.red(picture.getPixel(380, 280)) > 200 && Color.blue(picture.getPixel(380, 280)) < 60);
        // The box's text is drawn over the middle of the photo.
        int drawn = 0;
        // The photo has no green anywhere, so on the row y = 150 a green value over 100 can only
        // come from the box's text. More than ten such pixels are required, so that stray
        // compression noise does not count.
        for (int x = 100; x < 300; x++) {
            int pixel = picture.getPixel(x, 150);
            if (Color.green(pixel) > 100) {
                drawn++;
            }
        }
        assertTrue(drawn > 10);
    }

    private static void install(String packageName) {
        // Installs a fake package with an icon in the package manager, so the share row adds a
        // button for it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        packages.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    /** Waits until the share task has started an activity, and returns it. */
    private Intent awaitStarted(Activity activity) throws InterruptedException {
        // A lambda can only capture effectively final locals, so the found intent is passed out
        // through a one-element array. Each check pulls the next started activity until one
        // appears.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void sharingSendsTheExportedPictureToMessengerInstalledAppsAndTheChooser() throws Exception {
        install("com.facebook.orca");
        install("com.kakao.talk");
        TextToPhotoActivity activity = editorWithABox("share1");
        LinearLayout row = shareRow(activity);
        // spinner, save, Messenger twice (both share panels), kakao, the generic share button
        assertEquals(6, row.getChildCount());

        // Child 2 is the first package's button. Its send is started for a result, and the picture
        // file it points to is not empty.
        row.getChildAt(2).performClick();
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        await(() -> (sent[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent messenger = sent[0].intent;
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertTrue(new File(((Uri) messenger.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // Clears the queue, so the next wait sees only the following share.
        shadowOf(activity).clearNextStartedActivities();

        row.getChildAt(4).performClick();
        Intent kakao = awaitStarted(activity);
        assertEquals(Intent.ACTION_SEND, kakao.getAction());
        assertEquals("com.kakao.talk", kakao.getPackage());

        row.getChildAt(5).performClick();
        Intent any = awaitStarted(activity);
        assertEquals(Intent.ACTION_SEND, any.getAction());
        // The generic share names no package, so the system decides where it goes.
        assertEquals(null, any.getPackage());
        Bitmap shared = decode(new File(((Uri) any.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        // The shared picture keeps the photo's width of 400.
        assertEquals(400, shared.getWidth());
    }

    private TextToPhotoActivity launchedBy(String gotIntent) throws Exception {
        // Without the project save, the editor acts on the calling intent's string in gotIntent,
        // and this helper makes it pick a photo as a launch from another app would.
        Intent intent = new Intent(home, TextToPhotoActivity.class)
                .putExtra("gotIntent", gotIntent)
                .putExtra("projectTitle", "Reply")
                .putExtra("projectPath", AppSettings.photoDir + "reply")
                .putExtra("useProjectSave", false);
        TextToPhotoActivity activity = Robolectric.buildActivity(TextToPhotoActivity.class, intent).setup().get();
        activity.onWindowFocusChanged(true);
        pickPhoto(activity);
        return activity;
    }

    private void awaitReturnedPicture(TextToPhotoActivity activity) throws InterruptedException {
        // The share task clears the flag when it is done.
        await(() -> !AppSettings.busy);
        // The activity finishes with RESULT_OK and a data URI that points to a written, non-empty
        // picture file.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(shadowOf(activity).getResultIntent().getData().getPath()).length() > 0);
    }

    @Test
    public void anotherAppGetsThePictureBackFromTheSendButton() throws Exception {
        TextToPhotoActivity activity = launchedBy(new Intent(Intent.ACTION_GET_CONTENT).toString());
        LinearLayout row = shareRow(activity);
        // The last button in the row sends the picture back to the caller instead of sharing it.
        row.getChildAt(row.getChildCount() - 1).performClick();
        awaitReturnedPicture(activity);
    }

    @Test
    public void aMessengerReplyThreadGetsThePictureFromSaveAndFinish() throws Exception {
        install("com.facebook.orca");
        // gotIntent is a string, so the package name is both put in an extra and appended to the
        // string form.
        TextToPhotoActivity activity = launchedBy(new Intent(Intent.ACTION_PICK).putExtra("uri", "com.facebook.orca").toString()
                + " com.facebook.orca");
        LinearLayout row = shareRow(activity);
        row.getChildAt(row.getChildCount() - 1).performClick();
        awaitReturnedPicture(activity);
    }

    @Test
    public void leavingSavesTheProjectAndReopeningRestoresIt() throws Exception {
        String path = AppSettings.photoDir + "resume1";
        TextToPhotoActivity first = open(path).get();
        pickPhoto(first);
        first.onOptionsItemSelected(new RoboMenuItem(R.id.action_addTextBox));
        ((EditText) first.findViewById(R.id.editMain)).setText("Kept");
        // Pausing writes the project file at path + ".cu" and a preview picture at the path
        // itself.
        first.onPause();

        String project = AppUtil.readFile(path + ".cu");
        // The project text begins with the title "Trip", then the photo's path, in the order
        // shown.
        assertTrue(project.startsWith("33:TripRT;CrLf35:" + photo + "RT;CrLf34:"));
        Bitmap preview = decode(new File(path));
        assertNotNull(preview);
        // The preview keeps the landscape shape of the 400 by 300 photo.
        assertTrue(preview.getWidth() > preview.getHeight());

        TextToPhotoActivity second = open(path).get();
        // A saved project reopens with its own photo, so no chooser is started.
        assertEquals(null, shadowOf(second).getNextStartedActivityForResult());
        awaitPhoto(second);
        assertEquals(1, second.textBoxViewer.boxCount);
        assertEquals("Kept", second.textBoxViewer.getText());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        TextToPhotoActivity activity = editorWithABox("back1");
        // The first back press only shows a dialog; the activity keeps running until the positive
        // button is pressed.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Leaving this way gives the caller RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theMenuOpensSettingsAndHelpAndReloadsSettings() throws Exception {
        TextToPhotoActivity activity = editorWithABox("menu1");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.help));
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The preference is written before the settings result arrives, since the result makes the
        // activity reload settings from it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("textOnPhotoSize", "720").commit();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(720, AppSettings.textPhotoSize);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_recommandToFriends));
        // The recommend item starts a chooser; the send intent sits inside it, under EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.storeURI) + activity.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Saves with the size picked in the spinner and returns the newest gallery file. */
    private File saveAt(TextToPhotoActivity activity, String size) throws Exception {
        Spinner spinner = (Spinner) shareRow(activity).getChildAt(0);
        // The position is the size's index in the values array. Selecting it calls the spinner's
        // listener, which sets AppSettings.textPhotoSize once the looper has run.
        spinner.setSelection(java.util.Arrays.asList(activity.getResources().getStringArray(R.array.PhotoSize_list_values)).indexOf(size));
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.parseInt(size), AppSettings.textPhotoSize);
        long start = System.currentTimeMillis();
        shareRow(activity).getChildAt(1).performClick();
        await(() -> !AppSettings.busy);
        File newest = null;
        for (File file : new File(AppSettings.autoSaveDir).listFiles()) {
            // Only files modified since the save began count, less one second of slack, as some
            // file systems keep times in whole seconds. The result is null if nothing new was
            // written.
            if (file.lastModified() >= start - 1000 && (newest == null || file.lastModified() >= newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    @Test
    public void theSavedSizeFollowsTheSpinnerWithoutScalingThePhotoUp() throws Exception {
        // A 900 by 1200 portrait replaces the photo before the editor picks it.
        Bitmap portrait = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            portrait.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextToPhotoActivity activity = editorWithABox("size2");
        Bitmap scaled = decode(saveAt(activity, "720"));
        assertEquals(720, scaled.getWidth());
        // 720 / 900 = 0.8, and 1200 × 0.8 = 960, so the shape is kept.
        assertEquals(960, scaled.getHeight());
        // The value "-1" keeps the photo's own 900 by 1200.
        Bitmap original = decode(saveAt(activity, "-1"));
        assertEquals(900, original.getWidth());
        assertEquals(1200, original.getHeight());
        Bitmap capped = decode(saveAt(activity, "1440"));
        // A size of 1440 is larger than the photo, so the 900 width is kept and the photo is not
        // scaled up.
        assertEquals(900, capped.getWidth());
    }

    @Test
    public void withoutAPhotoTheBoxesAreSavedAsPngAtTheChosenWidth() throws Exception {
        TextToPhotoActivity activity = open(AppSettings.photoDir + "nophoto").get();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling the chooser leaves the editor with no photo, only boxes.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_addTextBox));
        ((EditText) activity.findViewById(R.id.editMain)).setText("Hello");
        File saved = saveAt(activity, "720");
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap picture = decode(saved);
        // The chosen size is the shorter side; the viewer's shape gives the other.
        assertEquals(720, Math.min(picture.getWidth(), picture.getHeight()));
        assertEquals((double) activity.textBoxViewer.imageWidth / activity.textBoxViewer.imageHeight,
                (double) picture.getWidth() / picture.getHeight(), 0.01);
        // With no photo, the picture is saved as PNG and the top-left corner is fully transparent.
        assertEquals(0, Color.alpha(picture.getPixel(0, 0)));
    }

    @Test
    public void theSizeGoesToEveryLineWithSelectAllAndToTheSelectedLineWithout() throws Exception {
        TextToPhotoActivity activity = editorWithABox("lines1");
        ((EditText) activity.findViewById(R.id.editMain)).setText("One\nTwo");
        StyledTextRenderer renderer = text(activity);
        // The text's newline gives the renderer two lines.
        assertEquals(2, renderer.lines.length);
        activity.findViewById(R.id.showTextSize).performClick();
        SeekBar bar = activity.findViewById(R.id.seekBarTextSize);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        CheckBox all = activity.findViewById(R.id.checkSelectAllLine);

        all.setChecked(true);
        drag.onStartTrackingTouch(bar);
        // Progress is relative to the size at tracking start: 100 + 40 - size moves the size by 40
        // - size, so it ends at 40.
        drag.onProgressChanged(bar, 100 + 40 - renderer.getTextSize(), true);
        assertEquals(40, renderer.lines[0].textSize);
        assertEquals(40, renderer.lines[1].textSize);
        assertFalse(renderer.lines[0].autoSize || renderer.lines[1].autoSize);
        // Auto size, clicked with select-all, turns every line back on.
        CheckBox auto = activity.findViewById(R.id.checkAutoTextSize);
        assertFalse(auto.isChecked());
        // Clicking auto size with select-all checked turns it on for every line.
        auto.performClick();
        assertTrue(renderer.lines[0].autoSize && renderer.lines[1].autoSize);

        all.setChecked(false);
        renderer.selectedIndex = 0;
        renderer.setTextSizeAt(1, 40);
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 100 + 70 - renderer.getTextSize(), true);
        assertEquals(70, renderer.lines[0].textSize);
        assertEquals(40, renderer.lines[1].textSize);
        assertFalse(renderer.lines[0].autoSize);
    }
}
