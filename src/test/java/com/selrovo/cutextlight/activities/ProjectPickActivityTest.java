/*
 * Robolectric tests for ProjectPickActivity, the screen that lists saved projects behind a "new
 * project" tile. Before every test, two message projects with different modification times are
 * written to disk. Each test then opens the activity with a "target" extra and works it through
 * its list, start button, preview image and delete dialog. It checks the list order, the details
 * shown for a tapped project, the result intent extras (projectPath, projectTitle, useProjectSave)
 * and deletion. It also checks that the "Save project" choice is kept for each target. All tests
 * share the static AppSettings state and the files under AppSettings.msgDir.
 */
package com.selrovo.cutextlight.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.adapters.PreviewAdapter;
import com.selrovo.cutextlight.levels.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes Bitmap creation and PNG compression produce real pixels, so the
 * pictures written by project() are real images and the placeholder width check can read a real
 * bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectPickActivityTest {
    /**
     * Kept so tests can compare adapter entries, result paths and file existence against the exact
     * files written.
     */
    private File older;
    private File newer;

    @Before
    public void writeTwoMessageProjects() throws Exception {
        // AppSettings is static, so it is loaded again from the Robolectric application before any
        // directory or file path taken from it is used.
        AppSettings.loadSettings(RuntimeEnvironment.getApplication());
        AppSettings.createDirectories();
        // 1,000,000 ms against 2,000,000 ms: "newer" has the later time, so a newest-first list
        // puts it ahead of "older".
        older = project("older", "Old card", 1_000_000L);
        newer = project("newer", "New card", 2_000_000L);
    }

    /**
     * Writes a 40×20 PNG as the project picture and a ".cu" file beside it with the same name plus
     * ".cu", then returns the picture file, which is the path the activity reports back.
     */
    private File project(String name, String title, long modified) throws Exception {
        File image = new File(AppSettings.msgDir + name);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The try-with-resources closes the stream before setLastModified below runs, so no
            // later write to the picture replaces the chosen time.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The text after "33:" is the title the activity later shows, e.g. "Old card" in
        // tappingASavedProjectShowsItsTitleAndDateAndOffersDelete.
        AppUtil.writeFile(image + ".cu", "33:" + title + "RT;CrLf34:dataRT;CrLf");
        image.setLastModified(modified);
        return image;
    }

    private ProjectPickActivity open(String target) {
        // setup() runs create, start and resume; idling the main looper afterwards runs any work
        // the activity posted, so the list is filled before a test asserts on it.
        ProjectPickActivity activity = Robolectric.buildActivity(ProjectPickActivity.class,
                new Intent().putExtra("target", target)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void tap(ProjectPickActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.previewLayout);
        // Robolectric does no layout pass by itself, so the list is measured and laid out at
        // 1000×200. Without this, findViewHolderForAdapterPosition returns null and the click
        // fails with a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The start button is the option button placed below the title. */
    private View startButton(ProjectPickActivity activity) {
        RelativeLayout layout = activity.findViewById(R.id.layoutMain);
        // Depends on child order: the button must stay second to last in layoutMain, so adding or
        // moving children there breaks this lookup.
        return layout.getChildAt(layout.getChildCount() - 2);
    }

    @Test
    public void listsSavedProjectsNewestFirstAfterTheNewTile() {
        ProjectPickActivity activity = open("MSG");
        PreviewAdapter adapter = (PreviewAdapter) ((RecyclerView) activity.findViewById(R.id.previewLayout)).getAdapter();
        // Three items are the new tile plus two projects. files is one behind the adapter
        // positions: files[0] is shown at position 1, which tap(activity, 1) selects as "newer".
        assertEquals(3, adapter.getItemCount());
        assertEquals(newer, adapter.files[0]);
        assertEquals(older, adapter.files[1]);
    }

    @Test
    public void tappingASavedProjectShowsItsTitleAndDateAndOffersDelete() {
        ProjectPickActivity activity = open("MSG");
        // Position 2 is the older project, because position 0 is the new tile.
        tap(activity, 2);
        assertEquals("Old card", ((EditText) activity.findViewById(R.id.editTitle)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.dateViewer)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, activity.deleteButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.projectSaveCheckBox).getVisibility());
    }

    @Test
    public void startReturnsTheChosenProject() {
        ProjectPickActivity activity = open("MSG");
        tap(activity, 1);
        startButton(activity).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(newer.toString(), result.getStringExtra("projectPath"));
        assertEquals("New card", result.getStringExtra("projectTitle"));
        // True here because the save checkbox starts ticked for MSG, as
        // theSaveChoiceIsRememberedPerTarget also shows.
        assertTrue(result.getBooleanExtra("useProjectSave", false));
    }

    @Test
    public void aNewProjectGetsAFreshPathAndTheUntitledTitle() {
        ProjectPickActivity activity = open("PHOTO");
        ((CheckBox) activity.findViewById(R.id.projectSaveCheckBox)).setChecked(false);
        // No tile is tapped first: a click on the preview alone starts a new project.
        activity.findViewById(R.id.preViewer).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra("projectPath").startsWith(AppSettings.photoDir));
        // The path is new and nothing has been written there yet.
        assertFalse(new File(result.getStringExtra("projectPath")).exists());
        assertEquals(activity.getString(android.R.string.untitled), result.getStringExtra("projectTitle"));
        assertFalse(result.getBooleanExtra("useProjectSave", true));
    }

    @Test
    public void deleteAfterConfirmationRemovesTheProjectAndReloadsTheList() {
        ProjectPickActivity activity = open("MSG");
        tap(activity, 1);
        activity.deleteButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes both the picture and its ".cu" file. Idling the looper then lets the
        // reload of the list run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(newer.exists());
        assertFalse(new File(newer + ".cu").exists());
        PreviewAdapter adapter = (PreviewAdapter) ((RecyclerView) activity.findViewById(R.id.previewLayout)).getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals(View.INVISIBLE, activity.deleteButton.getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.editTitle)).getText().toString());
        // The new-project placeholder takes the deleted project's picture's place.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preViewer)).getDrawable()).getBitmap();
        // The width is 300 dp in pixels, not the 40 px of a saved picture, which shows the
        // placeholder is displayed.
        assertEquals(AppUtil.dpToPx(300, activity), shown.getWidth());
        // After the deletion the selection falls back to a new project, so Start follows the
        // unticked box.
        assertFalse(startUnsaved(activity).getBooleanExtra("useProjectSave", true));
    }

    /** Unticks "Save project" and taps Start. */
    private Intent startUnsaved(ProjectPickActivity activity) {
        ((CheckBox) activity.findViewById(R.id.projectSaveCheckBox)).setChecked(false);
        // The result intent is read from the shadow only after the click; before any setResult it
        // is null.
        startButton(activity).performClick();
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void theSaveChoiceIsRememberedPerTarget() {
        ProjectPickActivity photo = open("PHOTO");
        ((CheckBox) photo.findViewById(R.id.projectSaveCheckBox)).setChecked(false);
        assertFalse(((CheckBox) open("PHOTO").findViewById(R.id.projectSaveCheckBox)).isChecked());
        assertTrue(((CheckBox) open("MSG").findViewById(R.id.projectSaveCheckBox)).isChecked());
    }

    @Test
    public void tappingTheNewTileWhenNoProjectExistsStartsANewProject() {
        // Only the pictures are deleted and their ".cu" files stay, yet the list below holds just
        // the new tile, so listing follows the picture files.
        older.delete();
        newer.delete();
        ProjectPickActivity activity = open("MSG");
        RecyclerView list = activity.findViewById(R.id.previewLayout);
        assertEquals(1, list.getAdapter().getItemCount());
        tap(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.projectSaveCheckBox).getVisibility());
        assertEquals(View.INVISIBLE, activity.deleteButton.getVisibility());
        Intent result = startUnsaved(activity);
        assertTrue(result.getStringExtra("projectPath").startsWith(AppSettings.msgDir));
        assertFalse(result.getBooleanExtra("useProjectSave", true));
    }
}
