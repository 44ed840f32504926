/*
 * Robolectric tests for the app's smaller screens: colour picker, pattern picker, text size input,
 * settings pages, help and font licences. Each test starts its screen through start() and then
 * clicks, touches or calls back-navigation. It then checks the result code and intent, the static
 * AppSettings fields, or files the screen writes under AppSettings.presetDir. AppSettings is
 * shared static state: it is reloaded before every test, and some tests set fields on it directly
 * before starting a screen.
 */
package com.selrovo.cutextlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.customview.ColorPicker;
import com.selrovo.cutextlight.customview.ColorSwatch;
import com.selrovo.cutextlight.levels.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    @Before
    public void settings() {
        // Reloaded for every test because AppSettings is static and other tests change its fields.
        AppSettings.loadSettings(RuntimeEnvironment.getApplication());
        AppSettings.createDirectories();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the whole start-up sequence. Idling the looper runs posted work, so views
        // are laid out and sizes such as the wheel's width are known.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void colorPickerReturnsThePickedColourAndKeepsUserSwatches() {
        ColorPickerActivity picker = start(ColorPickerActivity.class, new Intent());
        ColorPicker wheel = picker.findViewById(R.id.colorPicker);
        // The touch lands a tenth of the width right of centre: a 100 px wide wheel gives x = 50 +
        // 10 = 60. A single ACTION_DOWN is enough to change the picked colour.
        float x = wheel.getWidth() / 2f + wheel.getWidth() / 10f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        int picked = wheel.getColor();
        // 0xFFFFFFFF is opaque white. The test only requires that the touch picked something else.
        assertTrue(picked != 0xFFFFFFFF);

        picker.findViewById(R.id.buttonSaveUserColor).performClick();
        LinearLayout swatches = picker.findViewById(R.id.layoutUserColor);
        assertEquals(1, swatches.getChildCount());
        picker.findViewById(R.id.buttonOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(picked, shadowOf(picker).getResultIntent().getIntExtra("color", 0));
        // The list holds the decimal int followed by a comma, e.g. a picked value of -16776961
        // gives "-16776961,". It is checked after OK, when the screen has closed with a result.
        assertEquals(picked + ",", AppUtil.readFile(AppSettings.presetDir + "userColorList").trim());

        // Next time the swatch is read back; a tap selects its colour, delete removes it, and
        // cancel returns nothing but keeps the list.
        ColorPickerActivity again = start(ColorPickerActivity.class, new Intent());
        ColorPicker wheel2 = again.findViewById(R.id.colorPicker);
        LinearLayout swatches2 = again.findViewById(R.id.layoutUserColor);
        assertEquals(1, swatches2.getChildCount());
        swatches2.getChildAt(0).performClick();
        assertEquals(picked, wheel2.getColor());
        // ColorSwatch.selectedColor is static, so the chosen swatch is visible without holding a
        // reference to it. The delete button below removes that selected swatch.
        assertEquals(picked, ColorSwatch.selectedColor);
        again.findViewById(R.id.buttonDeleteUserColor).performClick();
        assertEquals(0, swatches2.getChildCount());
        again.findViewById(R.id.buttonCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getResultIntent());
        // The deletion reached the file even though the screen was then cancelled.
        assertEquals("", AppUtil.readFile(AppSettings.presetDir + "userColorList").trim());
    }

    @Test
    public void patternPickerReturnsTheTappedPatternAndKeepsTheScroll() throws Exception {
        PatternPickActivity picker = start(PatternPickActivity.class, new Intent());
        LinearLayout tiles = picker.findViewById(R.id.layoutPattern);
        String[] files = picker.getAssets().list("pattern");
        // One tile is built for each file in the "pattern" asset folder.
        assertEquals(files.length, tiles.getChildCount());
        picker.findViewById(R.id.scrollView).setScrollX(30);
        tiles.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("pattern/" + files[1], shadowOf(picker).getResultIntent().getStringExtra("pattern"));
        // Compared with what the scroll view now reports rather than with 30, since the view may
        // change the value it was given. The screen copies the scroll position into
        // AppSettings.counter when a tile is tapped.
        assertEquals(picker.findViewById(R.id.scrollView).getScrollX(), AppSettings.counter);
    }

    @Test
    public void textSizeInputShowsTheSizeAndKeepsOnlyDigits() {
        // Set before the screen starts, because the size field is filled from AppSettings.textSize
        // when it opens.
        AppSettings.textSize = 42;
        TextSizeInputActivity input = start(TextSizeInputActivity.class, new Intent());
        EditText size = input.findViewById(R.id.editTextSize);
        assertEquals("42", size.getText().toString());
        size.setText("1a2");
        input.findViewById(R.id.done).performClick();
        // Non-digits are dropped, so "1a2" becomes 12.
        assertEquals(12, AppSettings.textSize);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertTrue(input.isFinishing());
    }

    @Test
    public void textSizeInputTurnsLettersIntoTheSmallestSize() {
        TextSizeInputActivity input = start(TextSizeInputActivity.class, new Intent());
        ((EditText) input.findViewById(R.id.editTextSize)).setText("big");
        input.findViewById(R.id.done).performClick();
        // "big" has no digits at all and ends as 1.
        assertEquals(1, AppSettings.textSize);
    }

    private static PreferenceFragment page(Class<? extends Fragment> fragment) {
        SettingsActivity settings = start(SettingsActivity.class, new Intent()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName()));
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void settingsPagesShowTheChosenEntriesAndStoreWhatSettingsRead() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        settings.onBuildHeaders(headers);
        assertEquals(3, headers.size());
        // The third header opens FontLicensesActivity through its intent rather than showing a
        // fragment.
        assertEquals(FontLicensesActivity.class.getName(), headers.get(2).intent.getComponent().getClassName());
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());

        PreferenceFragment image = page(SettingsActivity.ImagePreferenceFragment.class);
        ListPreference ratio = (ListPreference) image.findPreference("imageRatio");
        assertEquals("16:10", ratio.getSummary().toString());
        // ListPreference.setValue does not call the change listener, so the test calls it as the
        // framework does after a choice and stores the value only if the listener accepts it. The
        // listener updates the summary from "16:10" to "3:4".
        if (ratio.getOnPreferenceChangeListener().onPreferenceChange(ratio, "34")) {
            ratio.setValue("34");
        }
        assertEquals("3:4", ratio.getSummary().toString());

        PreferenceFragment font = page(SettingsActivity.FontPreferenceFragment.class);
        ((CheckBoxPreference) font.findPreference("showFontName")).setChecked(false);

        // Reloading reads the stored preferences, which proves that the keys "imageRatio" and
        // "showFontName" are the ones AppSettings reads. The stored value "34" comes back as the
        // int 34.
        AppSettings.loadSettings(RuntimeEnvironment.getApplication());
        assertEquals(34, AppSettings.imageRatio);
        assertFalse(AppSettings.showFontName);
    }

    @Test
    public void helpGoesBackThroughItsPagesBeforeClosing() throws Exception {
        HelpActivity help = start(HelpActivity.class, new Intent());
        WebView page = help.findViewById(R.id.webView);
        assertEquals("file:///android_asset/help/en/index.html", page.getUrl());
        assertTrue(help.getAssets().list("help/en").length > 1);
        // The user follows the index's link to another page.
        shadowOf(page).pushEntryToHistory("file:///android_asset/help/en/index.html");
        shadowOf(page).pushEntryToHistory("file:///android_asset/help/en/photo.html");
        assertEquals("file:///android_asset/help/en/photo.html", page.getUrl());
        // The first back press only steps the WebView back to the index. The second finds no
        // history left and closes the screen.
        help.onBackPressed();
        assertFalse(help.isFinishing());
        assertEquals("file:///android_asset/help/en/index.html", page.getUrl());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void fontLicencesShowTheTappedLicence() throws Exception {
        FontLicensesActivity licences = start(FontLicensesActivity.class, new Intent());
        LinearLayout buttons = licences.findViewById(R.id.layoutFont);
        // One button is built for each licence file in assets/font/license/en.
        assertEquals(licences.getAssets().list("font/license/en").length, buttons.getChildCount());
        TextView viewer = licences.findViewById(R.id.licenseViewer);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            String name = ((TextView) buttons.getChildAt(i)).getText().toString();
            assertTrue(viewer.getText().toString().startsWith(
                    AppUtil.readFile("src/main/assets/font/license/en/" + name + ".txt").split("\n")[0]));
        }
    }
}
