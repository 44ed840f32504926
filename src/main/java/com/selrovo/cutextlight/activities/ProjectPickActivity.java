/*
 * Lets the user pick a saved project, or start a new one, for the target type ("MSG" or "PHOTO")
 * given in the "target" extra, and returns the choice as the activity result. The type's folder is
 * listed newest first in a horizontal RecyclerView: tile 0 stands for a new project and tile n for
 * projectFiles[n - 1]. Picking a tile fills in the preview, title and date and sets projectPath.
 * The start button and a tap on the preview send projectPath back with the title and a
 * "useProjectSave" flag. An empty projectPath marks the new-project state, and a fresh path is
 * made only when the user confirms.
 */
package com.selrovo.cutextlight.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.FontManager;
import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.StyledTextRenderer;
import com.selrovo.cutextlight.adapters.PreviewAdapter;
import com.selrovo.cutextlight.customview.OptionButton;
import com.selrovo.cutextlight.customview.PreviewButton;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.BitmapUtil;
import com.selrovo.cutextlight.levels.ColorUtil;
import com.selrovo.cutextlight.levels.ParseUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

public class ProjectPickActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Holds the project image files of the current type, newest first; adapter position n maps to
     * index n - 1.
     */
    File[] projectFiles;
    /**
     * Holds whatever the preview view shows: either the generated new-project card or the picked
     * project's scaled image.
     */
    Bitmap previewBitmap;
    PreviewAdapter previewAdapter;
    /**
     * Empty while a new project is selected; otherwise it is the picked image file's path, and
     * that project's record file is the same path plus ".cu".
     */
    String projectPath = "";
    /**
     * Set from the "target" extra in onCreate. It chooses the folder, the background tint and the
     * preference key of the save checkbox.
     */
    String targetType = "";
    PreviewButton previewButton;
    /**
     * Visible only while an existing project is selected, so its handler always deletes a real
     * project's files.
     */
    OptionButton deleteButton;

    /**
     * Draws names from AppSettings.createTempName() inside the type's folder until the file at
     * that path has zero length (File.length() is 0 for a file that does not exist). A type other
     * than "MSG" or "PHOTO" leaves the result as the empty string.
     */
    static String nextProjectPath(String type) {
        String dir = "";
        try {
            switch (type) {
                case "MSG":
                    dir = AppSettings.msgDir + AppSettings.createTempName();
                    File file = new File(dir);
                    while (file.length() > 0) {
                        dir = AppSettings.msgDir + AppSettings.createTempName();
                        file = new File(dir);
                    }
                    break;
                case "PHOTO":
                    dir = AppSettings.photoDir + AppSettings.createTempName();
                    file = new File(dir);
                    while (file.length() > 0) {
                        dir = AppSettings.photoDir + AppSettings.createTempName();
                        file = new File(dir);
                    }
                    break;
            }
        } catch (Exception e) {
        }
        return dir;
    }

    final void loadProjectFiles() {
        File dir = null;
        switch (targetType) {
            case "MSG":
                dir = new File(AppSettings.msgDir);
                break;
            case "PHOTO":
                dir = new File(AppSettings.photoDir);
                break;
            // Any other type falls back to the message folder.
            default:
                dir = new File(AppSettings.msgDir);
        }
        // The filter drops names containing ".cu" or ".nomedia", which removes the record files
        // and the media-scanner marker and leaves only the project images.
        projectFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filename.contains(".cu") && !filename.contains(".nomedia");
            }
        });
        // Bubble sort on lastModified that swaps whenever the left file is older, so the newest
        // file ends up at index 0. For example, times 5, 9, 7: the first pass gives 9, 5, 7 and
        // then 9, 7, 5, and that order stays.
        for (int i = 0; i < projectFiles.length - 1; i++) {
            for (int j = 0; j < projectFiles.length - 1 - i; j++) {
                File temp;
                if (projectFiles[j].lastModified() < projectFiles[j + 1].lastModified()) {
                    temp = projectFiles[j];
                    projectFiles[j] = projectFiles[j + 1];
                    projectFiles[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Replaces previewBitmap with a 300x200 dp black card that StyledTextRenderer draws the "start
     * new project" string onto. It is called whenever the screen goes back to the new-project
     * state.
     */
    final void createPreview() {

        previewBitmap = Bitmap.createBitmap(AppUtil.dpToPx(300, this), AppUtil.dpToPx(200, this), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(previewBitmap);
        StyledTextRenderer renderer = new StyledTextRenderer(this);
        renderer.setText(getString(R.string.startNewProject));
        canvas.drawColor(Color.BLACK);
        renderer.draw(canvas);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projectpick);
        try {
            AppUtil.checkResources(this);
            boolean[] deco = new boolean[42];
            boolean[] align = new boolean[19];
            align[8] = true;
            Bundle bundle = this.getIntent().getExtras();
            // The launching intent must carry "target", since the folder, the colors and the
            // checkbox key below all depend on it.
            targetType = bundle.getString("target");
            RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
            final ImageView previewViewer = (ImageView) findViewById(R.id.preViewer);
            final EditText titleViewer = (EditText) findViewById(R.id.editTitle);
            titleViewer.setHint(android.R.string.untitled);
            final TextView dateViewer = (TextView) findViewById(R.id.dateViewer);
            // Preference file that keeps one "useProjectSave_<type>" flag per target type.
            final SharedPreferences saved = getSharedPreferences("projectPick", 0);
            final CheckBox projectSaveCheckBox = (CheckBox) findViewById(R.id.projectSaveCheckBox);

            //setting Preview
            createPreview();

            previewViewer.setImageBitmap(previewBitmap);
            // Tapping the preview confirms the current selection exactly as the start button does;
            // the two handlers build the same result and should be kept in step.
            previewViewer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        EditText titleViewer = (EditText) findViewById(R.id.editTitle);
                        CheckBox projectSaveCheckBox = (CheckBox) findViewById(R.id.projectSaveCheckBox);
                        Intent data = new Intent();
                        // For a new project, a fresh path is made now and the checkbox decides
                        // whether saving is used. For an existing project, saving is always
                        // reported as on.
                        if (projectPath.equals("")) {
                            projectPath = nextProjectPath(targetType);
                            data.putExtra("useProjectSave", projectSaveCheckBox.isChecked());
                        } else {
                            data.putExtra("useProjectSave", true);
                        }
                        String title="";
                        // A blank title falls back to the platform "untitled" string, the same
                        // text the field shows as its hint.
                        if (titleViewer.getText().toString().equals("")) {
                            title = getString(android.R.string.untitled);
                        }else{
                            title=titleViewer.getText().toString();
                        }
                        // The caller receives three extras: "projectPath", "projectTitle" and the
                        // "useProjectSave" flag set above.
                        data.putExtra("projectPath", projectPath);
                        data.putExtra("projectTitle", title);
                        ProjectPickActivity.this.setResult(Activity.RESULT_OK, data);
                        ProjectPickActivity.this.finish();
                    } catch (Exception ex) {
                    }
                }
            });

            //start button
            OptionButton start = new OptionButton(this, getString(R.string.start), 0xFFFF4081, -1, -1, deco, align, FontManager.getTypeface("가비아 솔미체"));
            // A 50x40 dp button placed under the title field, with its right edge aligned to the
            // field's.
            RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(AppUtil.dpToPx(50, this), AppUtil.dpToPx(40, this));
            sParams.addRule(RelativeLayout.BELOW, R.id.editTitle);
            sParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.editTitle);
            start.setLayoutParams(sParams);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        EditText titleViewer = (EditText) findViewById(R.id.editTitle);
                        CheckBox projectSaveCheckBox = (CheckBox) findViewById(R.id.projectSaveCheckBox);
                        Intent data = new Intent();
                        // Same steps and result keys as the preview handler above.
                        if (projectPath.equals("")) {
                            projectPath = nextProjectPath(targetType);
                            data.putExtra("useProjectSave", projectSaveCheckBox.isChecked());
                        } else {
                            data.putExtra("useProjectSave", true);
                        }

                        String title="";
                        if (titleViewer.getText().toString().equals("")) {
                            title = getString(android.R.string.untitled);
                        }else{
                            title=titleViewer.getText().toString();
                        }
                        data.putExtra("projectPath", projectPath);
                        data.putExtra("projectTitle", title);
                        ProjectPickActivity.this.setResult(Activity.RESULT_OK, data);
                        ProjectPickActivity.this.finish();
                    } catch (Exception ex) {
                    }
                }
            });
            layoutMain.addView(start);

            //delete button
            deleteButton = new OptionButton(this, getString(R.string.delete), -1, 0xFF010101, 0xFFFF0000, new boolean[42], align, Typeface.DEFAULT);
            RelativeLayout.LayoutParams dParams = new RelativeLayout.LayoutParams(AppUtil.dpToPx(50, this), AppUtil.dpToPx(40, this));
            // Placed 50 dp from the top and aligned right with the title field; it has no BELOW
            // rule, unlike the start button.
            dParams.setMargins(0, AppUtil.dpToPx(50, this), 0, 0);
            dParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.editTitle);
            deleteButton.setLayoutParams(dParams);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    final ImageView previewViewer = (ImageView) findViewById(R.id.preViewer);
                                                    final EditText titleViewer = (EditText) findViewById(R.id.editTitle);
                                                    final TextView dateViewer = (TextView) findViewById(R.id.dateViewer);
                                                    final CheckBox projectSaveCheckBox = (CheckBox) findViewById(R.id.projectSaveCheckBox);
                                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ProjectPickActivity.this);
                                                    builder.setTitle(getString(R.string.wouldYouDelete));
                                                    builder.setPositiveButton(getString(android.R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    try {
                                                                        // The record file is removed first, then the image.
                                                                        // Only the image is listed, so a leftover ".cu" file
                                                                        // would not show up as a tile.
                                                                        new File(projectPath + ".cu").delete();
                                                                        new File(projectPath).delete();
                                                                        // Lists the folder again and sets the adapter again,
                                                                        // so the RecyclerView rebuilds its tiles without the
                                                                        // deleted project.
                                                                        loadProjectFiles();
                                                                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.previewLayout);
                                                                        previewAdapter.files = projectFiles;
                                                                        recyclerView.setAdapter(previewAdapter);
                                                                    } catch (Exception ex) {
                                                                    }
                                                                    // Runs outside the try, so the screen still resets
                                                                    // even if the listing refresh throws.
                                                                    createPreview();
                                                                    previewViewer.setImageBitmap(previewBitmap);
                                                                    // Puts the screen back into new-project state: no
                                                                    // path yet (Start gives a fresh one), cleared
                                                                    // fields, checkbox shown, delete hidden.
                                                                    projectPath = "";
                                                                    titleViewer.setText("");
                                                                    dateViewer.setText("");
                                                                    projectSaveCheckBox.setVisibility(View.VISIBLE);
                                                                    deleteButton.setVisibility(View.INVISIBLE);
                                                                }
                                                            });
                                                    builder.setNegativeButton(getString(android.R.string.cancel),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                                    builder.show();
                                                }
                                            }
            );
            // Starts hidden because the screen opens in the new-project state.
            deleteButton.setVisibility(View.INVISIBLE);
            layoutMain.addView(deleteButton);

            AppSettings.createDirectories();
            //setting background
            switch (targetType) {
                case "MSG":
                    // Translucent tint of the type's color; alpha 102 of 255 is 40 percent
                    // opacity.
                    layoutMain.setBackgroundColor(ColorUtil.withAlpha(102, ColorUtil.brightenColor(0xFF1E90FF, 40)));
                    break;
                case "PHOTO":
                    layoutMain.setBackgroundColor(ColorUtil.withAlpha(102, ColorUtil.brightenColor(0xFF9CBF5F, -10)));
                    break;
            }

            //setting projectSaveCheckBox
            projectSaveCheckBox.setChecked(saved.getBoolean("useProjectSave_" + targetType, true));
            // The checkbox defaults to checked. Each change is committed at once under the type's
            // key, so the last choice for each type comes back on the next visit.
            projectSaveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton vg, boolean isChecked) {
                    saved.edit().putBoolean("useProjectSave_" + targetType, isChecked).commit();
                }
            });

            //File Loading Start
            loadProjectFiles();
            // Holds the sorted array. The delete handler later swaps in a fresh array and sets the
            // adapter again.
            previewAdapter = new PreviewAdapter(this, projectFiles);
            previewAdapter.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The tag is read as the tile's position. 0 resets to a new project; any
                        // other n selects projectFiles[n - 1].
                        int position = Integer.parseInt(view.getTag().toString());
                        if (position == 0) {
                            createPreview();
                            previewViewer.setImageBitmap(previewBitmap);
                            projectPath = "";
                            titleViewer.setText("");
                            dateViewer.setText("");
                            projectSaveCheckBox.setVisibility(View.VISIBLE);
                            previewButton = null;
                            deleteButton.setVisibility(View.INVISIBLE);

                        } else {
                            // Only the image bounds are decoded here. The frame is 200 dp wide,
                            // and its height comes from BitmapUtil.scaleByAspect of the stored
                            // width and height.
                            BitmapFactory.Options dimension = BitmapUtil.decodeBounds(projectFiles[position - 1]);
                            int frameW = AppUtil.dpToPx(200, ProjectPickActivity.this);
                            int frameH = BitmapUtil.scaleByAspect(dimension.outWidth, dimension.outHeight, frameW);
                            previewBitmap = BitmapUtil.loadScaledBitmap(projectFiles[position - 1].toString(), frameW, frameH);
                            // If decoding fails, the previous image stays in the view and only the
                            // background turns white.
                            if (previewBitmap == null) {
                                previewViewer.setBackgroundColor(Color.WHITE);
                            } else {
                                // On success the file is decoded a second time and passed through
                                // BitmapUtil.scaleBitmap.
                                previewBitmap = BitmapUtil.scaleBitmap(BitmapUtil.loadScaledBitmap(projectFiles[position - 1].toString(), frameW, frameH), frameH, frameW);
                            }
                            // The result is checked for null again after the rescale, before it is
                            // shown.
                            if (previewBitmap == null) {
                                previewViewer.setBackgroundColor(Color.WHITE);
                            } else {
                                previewViewer.setImageBitmap(previewBitmap);
                            }
                            // projectPath is set even when the image could not be decoded, so that
                            // project can still be started or deleted.
                            projectPath = projectFiles[position - 1].toString();

                            // The date shown is the record file's modification time, not the
                            // image's.
                            File tempFile = new File(projectPath + ".cu");

                            Date lastModified = new Date();
                            lastModified.setTime(tempFile.lastModified());

                            // the title is stored in the record with code 33
                            String records[] = AppUtil.readFile(tempFile.toString()).split("RT;CrLf");
                            String title = "";
                            // Records are split on the "RT;CrLf" separator. The first record with
                            // leading code 33 gives the text after its colon; if none matches, the
                            // title stays empty.
                            for (int i = 0; i < records.length; i++) {
                                if (ParseUtil.parseLeadingInt(records[i]) == 33) {
                                    title = ParseUtil.getAfterColon(records[i]);
                                    break;
                                }
                            }
                            titleViewer.setText(title);
                            // Puts the cursor after the loaded title so typing appends to it.
                            titleViewer.setSelection(titleViewer.length());
                            // Formats the date in the device's locale.
                            dateViewer.setText(lastModified.toLocaleString());
                            // For an existing project the delete button is shown and the checkbox
                            // is hidden, because the result then always reports saving as on.
                            deleteButton.setVisibility(View.VISIBLE);
                            projectSaveCheckBox.setVisibility(View.INVISIBLE);


                        }
                    } catch (Exception ex) {
                    }
                }
            };
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.previewLayout);
            // Horizontal, not reversed, so tile 0 (new project) is at the left, followed by the
            // newest file.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(previewAdapter);
        } catch (Exception ex) {
        }
    }
}
