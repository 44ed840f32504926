/*
 * Robolectric tests of the home screen: its start state, the option buttons and menu, and how it
 * wraps an editor's result for the app that launched it. start runs a fresh MainActivity through
 * its whole setup, and button finds an option button by its label. Each test then checks the
 * intents that the activity's shadow recorded. pickAndOpen drives the picker-then-editor flow for
 * both editors. finishEditor hands the activity a fake editor result, so the reply to a thread or
 * to another app can be checked.
 */
package com.selrovo.cutextlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.selrovo.cutextlight.activities.HelpActivity;
import com.selrovo.cutextlight.activities.ProjectPickActivity;
import com.selrovo.cutextlight.activities.SettingsActivity;
import com.selrovo.cutextlight.customview.OptionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import android.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String THREAD_CATEGORY = "com.facebook.orca.category.PLATFORM_THREAD_20150314";

    private MainActivity start(Intent intent) {
        // setup runs create, start, postCreate and resume and makes the activity visible, so its
        // views exist for the clicks.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The home screen's option buttons by their label: help, message, photo, settings. */
    private View button(MainActivity activity, int label) {
        RelativeLayout layout = activity.findViewById(R.id.layoutMain);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Every child of layoutMain is cast to OptionButton, so a child of any other type
            // makes the lookup throw.
            OptionButton button = (OptionButton) layout.getChildAt(i);
            if (button.labelRenderer.getText().equals(activity.getString(label))) {
                return button;
            }
        }
        // An unknown label fails the test here instead of returning null.
        throw new AssertionError("no button " + activity.getString(label));
    }

    @Test
    public void startsWithTitleButtonsAndSharedState() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(5, ((RelativeLayout) activity.findViewById(R.id.layoutMain)).getChildCount());
        assertFalse(com.selrovo.cutextlight.levels.AppUtil.hasBrokenResources());
        assertEquals("Chewy", FontManager.fontCache.names[FontManager.indexOfFont("Chewy")]);
    }

    @Test
    public void aFontInTheAppFolderIsListedWithoutADownloadFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings.loadSettings(app);
        try (InputStream font = app.getAssets().open("font/ttf/Chewy.ttf")) {
            // Files.copy without options throws if Mine.ttf already exists in appDir.
            Files.copy(font, new File(AppSettings.appDir + "Mine.ttf").toPath());
        }
        // The download folder points at a path that does not exist, so the font must be found in
        // appDir alone.
        AppSettings.downloadDir = new File(AppSettings.appDir + "missing");
        FontManager.initFonts(app);
        assertTrue(FontManager.indexOfFont("Mine") > 0);
    }

    @Test
    public void helpButtonOpensHelp() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        button(activity, R.string.help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A button opens the picker for its target; the picker's result starts the editor. */
    private void pickAndOpen(int label, String target, Class<?> editor) {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        button(activity, label).performClick();
        // Each getNextStartedActivity call takes the oldest recorded intent off the shadow's list,
        // so the picker is read before the editor.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProjectPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(target, pick.intent.getStringExtra("target"));

        Intent picked = new Intent().putExtra("projectTitle", "Card").putExtra("projectPath", "/p/cu1").putExtra("useProjectSave", true);
        // receiveResult delivers the picked project's extras to onActivityResult as the picker's
        // result. That result must start the editor with request code 1 and the same extras.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(editor.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1, opened.requestCode);
        assertEquals("Card", opened.intent.getStringExtra("projectTitle"));
        assertEquals("/p/cu1", opened.intent.getStringExtra("projectPath"));
        assertTrue(opened.intent.getBooleanExtra("useProjectSave", false));
        // The home launch's intent string is passed on as gotIntent; MessageGeneratorActivity
        // looks for MAIN in it to choose its share options.
        assertTrue(opened.intent.getStringExtra("gotIntent").contains("MAIN"));
    }

    @Test
    public void messageButtonOpensTheMessageEditorThroughThePicker() {
        pickAndOpen(R.string.MessageGeneratorActivityTitle, "MSG", MessageGeneratorActivity.class);
    }

    @Test
    public void photoButtonOpensThePhotoEditorThroughThePicker() {
        pickAndOpen(R.string.TextToPhotoActivityTitle, "PHOTO", TextToPhotoActivity.class);
    }

    @Test
    public void settingsAreOpenedFromButtonAndMenuAndReloadedOnReturn() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        button(activity, R.string.action_settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        // The first settings intent was already taken off the list, so this reads the one the menu
        // item started.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // commit writes the preference at once. The result is then delivered as cancelled, so the
        // reload on return must not depend on the result code.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("imageRatio", "34").commit();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(34, AppSettings.imageRatio);
    }

    @Test
    public void menuRatesRecommendsAndContactsWithHelpHidden() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.help).isVisible());

        // Nothing handles the store link, so the market link is tried.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rateThisApp));
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Checking is turned off again, so the chooser intents that follow need no registered
        // resolver.
        shadowOf(activity.getApplication()).checkActivities(false);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_recommandToFriends));
        // The started intent is a chooser, and the send intent itself sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.storeURI) + activity.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.contactDeveloper));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    /** A launch from Messenger: its extras carry a content link of the Messenger package. */
    private Intent messengerLaunch(boolean replyThread) {
        Intent launch = new Intent(Intent.ACTION_PICK).putExtra("uri", "content://com.facebook.orca.provider/1");
        if (replyThread) {
            launch.addCategory(THREAD_CATEGORY);
            Bundle extras = new Bundle();
            extras.putString("com.facebook.orca.extra.THREAD_TOKEN", "thread-7");
            Bundle appLink = new Bundle();
            // THREAD_TOKEN is nested in al_applink_data under extras, and the reply test expects
            // thread-7 to be copied from there.
            appLink.putBundle("extras", extras);
            launch.putExtra("al_applink_data", appLink);
        }
        return launch;
    }

    private ShadowActivity finishEditor(MainActivity activity) {
        Intent editor = new Intent(activity, TextToPhotoActivity.class);
        // Request code 1 is the one that pickAndOpen expects the editors to be started with.
        activity.startActivityForResult(editor, 1);
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///tmp/out.png")));
        return shadowOf(activity);
    }

    @Test
    public void editorResultIsRewrappedForAMessengerReplyThread() {
        MainActivity activity = start(messengerLaunch(true));
        ShadowActivity shadow = finishEditor(activity);
        // The home screen finishes itself once it has set the reply.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent reply = shadow.getResultIntent();
        assertEquals(20150314, reply.getIntExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 0));
        assertEquals("thread-7", reply.getStringExtra("com.facebook.orca.extra.THREAD_TOKEN"));
        assertEquals(Uri.parse("file:///tmp/out.png"), reply.getData());
        assertEquals("image/*", reply.getType());
        // assertEquals on the flags means read permission is the only flag set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, reply.getFlags());
    }

    @Test
    public void messengerLaunchWithoutTheThreadCategoryGetsNoReply() {
        ShadowActivity shadow = finishEditor(start(messengerLaunch(false)));
        // RESULT_CANCELED with no intent is an activity's default result, so nothing was set.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertNull(shadow.getResultIntent());
    }

    @Test
    public void anotherAppAsksForAnImageAndGetsTheEditorsResult() {
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // The manifest's filter must resolve this openable image request to MainActivity.
        ResolveInfo found = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        assertEquals(MainActivity.class.getName(), found.activityInfo.name);
        ShadowActivity shadow = finishEditor(start(request));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Uri.parse("file:///tmp/out.png"), shadow.getResultIntent().getData());
    }
}
