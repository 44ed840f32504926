/*
 * Robolectric tests of the message editor, run with native graphics so bitmaps are really drawn.
 * They cover the tip and typing, style tabs and presets, background effects, pattern and photo
 * fills, line taps, the ratio button, full screen, sharing, and the save, reopen and list cycle.
 * Each test first starts the home screen and creates the app folders. open then builds the editor
 * with the launch extras, gives it window focus and drains the main looper, so the first-focus
 * load has run. Tests that share click a share button and wait for AppSettings.busy to clear
 * through Host.await.
 */
package com.selrovo.cutextlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static com.selrovo.cutextlight.Host.await;
import static com.selrovo.cutextlight.Host.bind;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovo.cutextlight.activities.FullScreenActivity;
import com.selrovo.cutextlight.activities.PatternPickActivity;
import com.selrovo.cutextlight.activities.ProjectPickActivity;
import com.selrovo.cutextlight.adapters.PreviewAdapter;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.BitmapUtil;
import com.selrovo.cutextlight.levels.LevelData;
import com.selrovo.cutextlight.levels.TextCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageGeneratorActivityTest {
    private MainActivity home;

    @Before
    public void startHomeScreen() {
        // The home activity's intent string is reused as gotIntent, so editors opened by name get
        // the share options of a home launch.
        home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppSettings.createDirectories();
    }

    private ActivityController<MessageGeneratorActivity> open(String gotIntent, String path) {
        Intent intent = new Intent(home, MessageGeneratorActivity.class)
                .putExtra("gotIntent", gotIntent)
                .putExtra("projectTitle", "Note")
                .putExtra("projectPath", path)
                .putExtra("useProjectSave", true);
        ActivityController<MessageGeneratorActivity> controller = Robolectric.buildActivity(MessageGeneratorActivity.class, intent).setup();
        // Window focus starts the project load; a repeat call does nothing because started is
        // already set.
        controller.get().onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private MessageGeneratorActivity open(String name) {
        // Each test passes its own name, so every project has its own sidecar and image in msgDir.
        return open(home.getIntent().toString(), AppSettings.msgDir + name).get();
    }

    private static LinearLayout shareRow(Activity activity) {
        return activity.findViewById(R.id.controlShareLayout);
    }

    /** Clicks a share button and waits for the export and the share to end. */
    private static void share(View button) throws InterruptedException {
        button.performClick();
        await(() -> !AppSettings.busy);
    }

    @Test
    public void aNewMessageStartsWithATipAndTypingRedrawsIt() {
        MessageGeneratorActivity activity = open("tip1");
        String text = activity.preViewer.getText();
        String[] tips = activity.getResources().getStringArray(R.array.tip);
        // Tips store line breaks as the text CRLF, so each tip is compared after turning that into
        // a newline.
        assertTrue(Arrays.stream(tips).anyMatch(tip -> tip.replace("CRLF", "\n").equals(text)));
        ((EditText) activity.findViewById(R.id.editMain)).setText("Hi there");
        assertEquals("Hi there", activity.preViewer.getText());
    }

    @Test
    public void theTabsStyleTheMessage() {
        MessageGeneratorActivity activity = open("style1");
        activity.findViewById(R.id.showTextColor).performClick();
        LinearLayout colours = activity.findViewById(R.id.layoutTextColorButton);
        // onCreate hid the palette button; the named colour buttons remain.
        assertEquals(View.GONE, activity.findViewById(R.id.textColorButtonPalette).getVisibility());
        for (int i = 0; i < colours.getChildCount(); i++) {
            // Only the button labelled Red is clicked, which sets an opaque red fill, 0xFFFF0000.
            if ("Red".equals(((TextView) colours.getChildAt(i)).getText().toString())) {
                colours.getChildAt(i).performClick();
            }
        }
        assertEquals(0xFFFF0000, activity.preViewer.getTextColor());
        activity.findViewById(R.id.showFx).performClick();
        ((LinearLayout) activity.findViewById(R.id.layoutBgFx)).getChildAt(7).performClick();
        assertTrue(activity.preViewer.getBgFxSettings()[6]);
        // A built-in preset gives the text its own fill colour.
        preset(activity, 15).performClick();
        assertEquals(LevelData.textColors[15], activity.preViewer.getTextColor());
    }

    /** The button of a built-in preset, which follows the saved ones and the two fixed buttons. */
    private static View preset(MessageGeneratorActivity activity, int builtIn) {
        RecyclerView list = activity.findViewById(R.id.controlPreset);
        // The adapter position is the built-in index plus getLevelCount plus 1: with 3 saved
        // presets, built-in 15 is row 19.
        return bind(list, builtIn + LevelData.getLevelCount() + 1).itemView.findViewById(R.id.presetButton);
    }

    @Test
    public void theVerticalPresetAndTheTrianglesDrawInTheirPlaces() {
        MessageGeneratorActivity activity = open("draw1");
        ((EditText) activity.findViewById(R.id.editMain)).setText("Hi there");
        preset(activity, 7).performClick();
        // The big first letter is fitted to 80% of a short, wide picture: its top and bottom rows
        // stay clear.
        Bitmap text = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
        activity.preViewer.getTextPrinter().draw(new Canvas(text));
        // Rows 1 and 98 lie near the top and bottom edges of the 100 px picture, so any glyph
        // pixel there would show the letter was not fitted.
        for (int x = 0; x < 450; x++) {
            assertEquals(0, Color.alpha(text.getPixel(x, 1)));
            assertEquals(0, Color.alpha(text.getPixel(x, 98)));
        }
        // A character outside the BMP keeps its own pair of chars as its one glyph.
        String smile = new String(Character.toChars(0x1F600));
        assertEquals(smile, TextCodec.packChars(smile));

        // Triangles: the top edge has 15 columns of 20 px, and each even one is a wedge.
        activity.findViewById(R.id.showFx).performClick();
        LinearLayout bgFx = activity.findViewById(R.id.layoutBgFx);
        for (int i = 0; i < bgFx.getChildCount(); i++) {
            // The effect button is picked by its tag, 4, rather than by its place in the row.
            if (Integer.valueOf(4).equals(bgFx.getChildAt(i).getTag())) {
                bgFx.getChildAt(i).performClick();
            }
        }
        DecorationDrawer background = activity.preViewer.getBgPrinter();
        // Black is forced as the background colour, so the white wedges can be told apart from it.
        background.backgroundColor = Color.BLACK;
        Bitmap pattern = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(pattern));
        // The column is x / 20. x 10 is column 0 and x 50 is column 2, both wedges, while x 30 is
        // column 1 and shows the background.
        assertEquals(Color.WHITE, pattern.getPixel(10, 2));
        assertEquals(Color.BLACK, pattern.getPixel(30, 2));
        assertEquals(Color.WHITE, pattern.getPixel(50, 2));
    }

    @Test
    public void patternAndPhotoFillTheSelectedLine() throws Exception {
        MessageGeneratorActivity activity = open("fill1");
        StyledTextRenderer text = activity.preViewer.getTextPrinter();
        activity.findViewById(R.id.showTextColor).performClick();
        activity.findViewById(R.id.textColorButtonPattern).performClick();
        ShadowActivity.IntentForResult pattern = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PatternPickActivity.class.getName(), pattern.intent.getComponent().getClassName());
        // The picker's result carries the asset path, which lands on the selected line's
        // textureAsset.
        shadowOf(activity).receiveResult(pattern.intent, Activity.RESULT_OK, new Intent().putExtra("pattern", "pattern/dots.png"));
        assertEquals("pattern/dots.png", text.lines[text.selectedIndex].textureAsset);
        assertTrue(text.getFlags()[21]);

        // A real 8 by 8 PNG is written to tempDir, so the file exists when the fill reads it.
        File photo = new File(AppSettings.tempDir + "fill.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.textColorButtonPhoto).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A file Uri makes ImageLoader.resolvePath return its path unchanged, so textureFile must
        // equal photo.getPath().
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), text.lines[text.selectedIndex].textureFile);
        assertTrue(text.getFlags()[22]);
    }

    private static void tapLine(PreViewer viewer, int line) {
        viewer.updateBounds(); // as its first draw does
        tapAt(viewer, viewer.boxTop + (line + 0.5f) * viewer.canvasHeight / viewer.getTextPrinter().lines.length);
    }

    private static void tapAt(PreViewer viewer, float y) {
        float x = (viewer.boxLeft + viewer.boxRight) / 2f;
        long now = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make a click, which the idled looper then
        // delivers.
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theOpenPanelShowsATappedLinesState() {
        MessageGeneratorActivity activity = open("tap1");
        ((EditText) activity.findViewById(R.id.editMain)).setText("one\ntwo");
        activity.findViewById(R.id.showFont).performClick();
        activity.findViewById(R.id.textAlignHorizontalButtonRight).performClick();
        tapLine(activity.preViewer, 1);
        assertEquals(1, activity.preViewer.getTextPrinter().selectedIndex);
        // A tap on the box's top edge, outside it, only clears the selection.
        tapAt(activity.preViewer, activity.preViewer.boxTop);
        assertEquals(1, activity.preViewer.getTextPrinter().selectedIndex);
        tapLine(activity.preViewer, 1);
        // After the line is tapped again, the align panel reflects that line: Center shows green
        // and Right shows white.
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.textAlignHorizontalButtonCenter)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.textAlignHorizontalButtonRight)).getCurrentTextColor());

        activity.findViewById(R.id.showTextSize).performClick();
        activity.preViewer.setTextSize(40);
        tapLine(activity.preViewer, 0);
        tapLine(activity.preViewer, 1);
        // Tapping lines refreshes the open size panel, whose label shows the size 40 set above.
        assertEquals("40", ((TextView) activity.findViewById(R.id.labelTextSize)).getText().toString());
    }

    @Test
    public void theRatioButtonCyclesTheImageRatio() {
        AppSettings.imageRatio = 169;
        MessageGeneratorActivity activity = open("ratio1");
        activity.findViewById(R.id.showBackground).performClick();
        TextView ratio = activity.findViewById(R.id.imageRatioButton);
        assertEquals(View.VISIBLE, ratio.getVisibility());
        ratio.performClick();
        // Each click moves to the next ratio: 169 goes to 1610, labelled 16:10, and then to 34.
        assertEquals(1610, AppSettings.imageRatio);
        assertEquals("16:10", ratio.getText().toString());
        ratio.performClick();
        assertEquals(34, AppSettings.imageRatio);
        // A tolerance of 1 allows for rounding when the height is derived from the width.
        assertEquals(BitmapUtil.scaleForInverseAspect(34, activity.preViewer.canvasWidth), activity.preViewer.canvasHeight, 1);
    }

    @Test
    public void fullScreenShowsTheMessageWithTheEditorsRenderers() {
        MessageGeneratorActivity activity = open("full1");
        shareRow(activity).getChildAt(0).performClick();
        ShadowActivity.IntentForResult full = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FullScreenActivity.class.getName(), full.intent.getComponent().getClassName());
        // Full screen hands over the very renderer objects through BitmapUtil's static fields, not
        // copies.
        assertSame(activity.preViewer.getTextPrinter(), BitmapUtil.fullScreenText);
        assertSame(activity.preViewer.getBgPrinter(), BitmapUtil.fullScreenBackground);
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, full.intent).setup().get();
        PreViewer viewer = screen.findViewById(R.id.fullScreenViewer);
        // The full-screen viewer picks up the shared renderer, so both screens draw the same
        // message.
        assertSame(activity.preViewer.getTextPrinter(), viewer.getTextPrinter());
    }

    @Test
    public void sharingSendsTheMessageAtTheSettingsSizeAndRatio() throws Exception {
        AppSettings.imageRatio = 1610;
        AppSettings.imageSize = 480;
        MessageGeneratorActivity activity = open("share1");
        LinearLayout row = shareRow(activity);
        share(row.getChildAt(row.getChildCount() - 1));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.getName().endsWith(".png"));
        Bitmap message = BitmapFactory.decodeFile(image.getPath());
        // At ratio 1610 the height is imageSize, 480, and the width is 480 × 16 / 10 = 768.
        assertEquals(768, message.getWidth());
        assertEquals(480, message.getHeight());
        // Pixel (2, 2) must be the plain background colour taken from resources.
        assertEquals(activity.getResources().getColor(R.color.bgKakao), message.getPixel(2, 2));
    }

    @Test
    public void anotherAppGetsTheMessageBack() throws Exception {
        // A plain GET_CONTENT intent string holds neither MAIN nor a content link, so the share
        // row is built to hand the result back.
        MessageGeneratorActivity activity = open(new Intent(Intent.ACTION_GET_CONTENT).toString(), AppSettings.msgDir + "reply1").get();
        LinearLayout row = shareRow(activity);
        share(row.getChildAt(row.getChildCount() - 1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned Uri points at a non-empty file, the exported message.
        assertTrue(new File(shadowOf(activity).getResultIntent().getData().getPath()).length() > 0);
    }

    @Test
    public void leavingSavesTheMessageWhichReopensAndIsListed() {
        String path = AppSettings.msgDir + "saved1";
        ActivityController<MessageGeneratorActivity> first = open(home.getIntent().toString(), path);
        ((EditText) first.get().findViewById(R.id.editMain)).setText("Keep me");
        first.get().preViewer.setTextColor(0xFF00FF00);
        // pause runs onPause, and saveProject writes because open already gave the editor focus.
        first.pause();
        // The sidecar starts with the title record, followed by record 34 with the viewer data.
        assertTrue(AppUtil.readFile(path + ".cu").startsWith("33:NoteRT;CrLf34:30:"));
        // The image renamed onto the project path decodes as a bitmap.
        assertNotNull(BitmapFactory.decodeFile(path));

        MessageGeneratorActivity second = open("saved1");
        assertEquals("Keep me", second.preViewer.getText());
        // Reopening by the same name reads record 34 back, which restores both the text and the
        // colour.
        assertEquals(0xFF00FF00, second.preViewer.getTextColor());

        ProjectPickActivity picker = Robolectric.buildActivity(ProjectPickActivity.class, new Intent().putExtra("target", "MSG")).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = picker.findViewById(R.id.previewLayout);
        // The picker for MSG lists the project's image file, the path without .cu.
        assertTrue(Arrays.asList(((PreviewAdapter) list.getAdapter()).files).contains(new File(path)));
    }
}
