package com.selrovo.cutextlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToPhotoActivityTest {
    private MainActivity home;
    private File photo;

    @Before
    public void startHomeScreenAndTakeAPhoto() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppSettings.createDirectories();
        // A landscape photo: red, with a blue square in its top-left quarter.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(0, 0, 200, 150, blue);
        photo = new File(AppSettings.tempDir + "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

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
        for (int i = 0; i < 200 && viewer.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(viewer.getDrawable());
    }

    private void pickPhoto(TextToPhotoActivity activity) throws InterruptedException {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitPhoto(activity);
    }

    /** Waits for worker threads (Glide, the tasks) and runs what they post to the main looper. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A new project with the photo loaded and one box reading "Hello". */
    private TextToPhotoActivity editorWithABox(String name) throws Exception {
        TextToPhotoActivity activity = open(AppSettings.photoDir + name).get();
        pickPhoto(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_addTextBox));
        ((EditText) activity.findViewById(R.id.editMain)).setText("Hello");
        return activity;
    }

    private LinearLayout shareRow(Activity activity) {
        return activity.findViewById(R.id.controlShareLayout);
    }

    private static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Test
    public void aNewProjectOpensThePhotoChooserAndShowsThePickedPhoto() throws Exception {
        TextToPhotoActivity activity = open(AppSettings.photoDir + "new1").get();
        pickPhoto(activity);
        assertTrue(activity.photoLoaded);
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
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        TextToPhotoActivity activity = open(AppSettings.photoDir + "cam1").get();
        shadowOf(activity).getNextStartedActivityForResult();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_takePhoto));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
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
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 100);
        EditText edit = activity.findViewById(R.id.editMain);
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
}
