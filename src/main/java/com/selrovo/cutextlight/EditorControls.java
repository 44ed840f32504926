/*
 * Connects the editor activity's tabbed control strip to the PreViewer. Each inner panel class
 * looks up its views by id, builds its button rows, and attaches listeners that call a PreViewer
 * setter and then repaint the panel's own highlights from the PreViewer's getters. selectMenu
 * tracks the one open tab in selectedMenu, hiding the old tab's controls before showing the new
 * one's, and SeekBarPanel and refreshOpenPanel read that same field to decide what a control acts
 * on. The share options build their buttons from the ShareOption constructor; a click runs
 * ShareTask, which saves a screenshot of the preview off the UI thread and passes the file to an
 * app, to Messenger or back to the calling activity. The inner classes are non-static, so each is
 * created through an EditorControls instance, and all of them rely on findViewById, which only
 * finds views once the activity's layout is set.
 */
package com.selrovo.cutextlight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookSignatureValidator;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.selrovo.cutextlight.activities.FullScreenActivity;
import com.selrovo.cutextlight.activities.TextSizeInputActivity;
import com.selrovo.cutextlight.adapters.CharacterAdapter;
import com.selrovo.cutextlight.adapters.FontAdapter;
import com.selrovo.cutextlight.adapters.PresetAdapter;
import com.selrovo.cutextlight.customview.ControlLayout;
import com.selrovo.cutextlight.customview.CustomButton;
import com.selrovo.cutextlight.customview.OptionButton;
import com.selrovo.cutextlight.customview.PreviewButton;
import com.selrovo.cutextlight.customview.StrokeTextView;
import com.selrovo.cutextlight.customview.StyledIconView;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.BitmapUtil;
import com.selrovo.cutextlight.levels.ColorUtil;
import com.selrovo.cutextlight.levels.IntTables;
import com.selrovo.cutextlight.levels.LevelData;

import java.io.File;
import java.util.Random;

public class EditorControls {
    public Activity activity;
    /**
     * View id of the tab button that is open now. It starts as R.id.showPreset, so the first
     * selectMenu call with another id hides controlPreset and gives the preset tab button its idle
     * color.
     */
    public int selectedMenu;
    public PreViewer preViewer;
    /**
     * Read only by selectMenu: in image mode, opening the background tab hides imageRatioButton.
     */
    public boolean imageMode;
    public Context context;
    /**
     * Request code passed when FullScreenActivity is started, so a result from it reaches the
     * activity's onActivityResult under 33.
     */
    private final int fullScreenRequestCode = 33;

    /**
     * Stores the shared context, activity and PreViewer for every inner panel. findViewById gives
     * null when R.id.PreViewer is absent from the current layout, a case BackgroundPanel checks
     * for before wiring its ratio button.
     */
    EditorControls(Context context, Activity activity, boolean imageMode) {
        this.context = context;
        this.activity = activity;
        this.preViewer = (PreViewer) activity.findViewById(R.id.PreViewer);
        this.imageMode = imageMode;
        this.selectedMenu = R.id.showPreset;
    }

    /**
     * Parses the text after the first colon. indexOf gives -1 when there is no colon, so
     * substring(0) keeps the whole string: ":3" gives 3 and "7" gives 7, which is why Integer tags
     * work here too. A null tag or non-numeric text throws.
     */
    public static int parseTagValue(String tag) {
        return Integer.parseInt(tag.substring(tag.indexOf(":") + 1));
    }

    /**
     * Shows the state of the line or box just tapped in the panel of the selected tab.
     */
    public final void refreshOpenPanel(HorizontalAlignPanel horizontalAlignPanel, VerticalAlignPanel verticalAlignPanel,
            TextFxPanel textFxPanel, BgFxPanel bgFxPanel, TextSizePanel textSizePanel, TextColorPanel textColorPanel,
            StrokeColorPanel strokeColorPanel) {
        // Only five tabs have a panel that mirrors the selected line or box; the preset,
        // background, crop and share tabs fall through with nothing refreshed.
        switch (selectedMenu) {
            case R.id.showFont:
                horizontalAlignPanel.refresh();
                verticalAlignPanel.refresh();
                break;
            case R.id.showFx:
                textFxPanel.refresh();
                bgFxPanel.refreshBgFx();
                break;
            case R.id.showTextSize:
                textSizePanel.refresh();
                break;
            case R.id.showTextColor:
                textColorPanel.refreshColors();
                textColorPanel.refreshFx();
                break;
            case R.id.showStrokeColor:
                strokeColorPanel.refresh();
                break;
        }
    }

    /**
     * Does nothing when menuId is already open. Otherwise the old tab's controls are hidden, its
     * button gets its idle color, the new button turns black, selectedMenu is updated, and the new
     * tab's controls are shown. An id with no case below still gets the color change and becomes
     * selectedMenu.
     */
    public final void selectMenu(int menuId) {
        if (menuId != this.selectedMenu) {
            // This switch reads the old selectedMenu, so it and the color reset below must run
            // before the field is overwritten.
            switch (this.selectedMenu) {
                default:
                    break;
                case R.id.showBackground:
                    // controlSeekBar is shared by the background, text color and stroke color
                    // tabs, so each hides it on leaving and the new tab's case below shows it
                    // again; SeekBarPanel registers a listener for it becoming visible that
                    // reloads the bar for the new tab.
                    this.activity.findViewById(R.id.controlBackground).setVisibility(View.GONE);
                    this.activity.findViewById(R.id.controlSeekBar).setVisibility(View.GONE);
                    break;
                case R.id.showCropPhoto:
                    this.activity.findViewById(R.id.controlCropPhoto).setVisibility(View.GONE);
                    // Leaving the crop tab ends the crop edit in the PreViewer; no other tab
                    // change makes this call.
                    this.preViewer.onEditFinished();
                    break;
                case R.id.showFont:
                    // The font tab shows its fonts in the same controlPreset list as the preset
                    // tab, so both tabs hide that list on leaving.
                    this.activity.findViewById(R.id.controlPreset).setVisibility(View.GONE);
                    this.activity.findViewById(R.id.controlTextAlign).setVisibility(View.GONE);
                    break;
                case R.id.showPreset:
                    this.activity.findViewById(R.id.controlPreset).setVisibility(View.GONE);
                    break;
                case R.id.showTextColor:
                    this.activity.findViewById(R.id.controlTextColor).setVisibility(View.GONE);
                    this.activity.findViewById(R.id.controlSeekBar).setVisibility(View.GONE);
                    break;
                case R.id.showFx:
                    this.activity.findViewById(R.id.controlFx).setVisibility(View.GONE);
                    this.activity.findViewById(R.id.controlBgFx).setVisibility(View.GONE);
                    break;
                case R.id.showStrokeColor:
                    this.activity.findViewById(R.id.controlStrokeColor).setVisibility(View.GONE);
                    this.activity.findViewById(R.id.controlSeekBar).setVisibility(View.GONE);
                    break;
                case R.id.showTextSize:
                    this.activity.findViewById(R.id.controlTextSize).setVisibility(View.GONE);
                    break;
                case R.id.showShare:
                    this.activity.findViewById(R.id.controlShare).setVisibility(View.GONE);
                    break;
            }
            // The share tab button has an idle color of its own; every other tab button returns to
            // a shared idle color.
            if (selectedMenu == R.id.showShare) {
                this.activity.findViewById(this.selectedMenu).setBackgroundColor(Color.argb(255, 19, 176, 165));
            } else {
                this.activity.findViewById(this.selectedMenu).setBackgroundColor(Color.argb(255, 165, 205, 193));
            }
            this.activity.findViewById(menuId).setBackgroundColor(Color.BLACK);
            this.selectedMenu = menuId;
            switch (menuId) {
                case R.id.showCropPhoto:
                    this.activity.findViewById(R.id.controlCropPhoto).setVisibility(View.VISIBLE);
                    break;
                case R.id.showBackground:
                    // In image mode, opening the background tab hides imageRatioButton if it is
                    // showing; nothing in selectMenu shows it again on leaving.
                    if ((this.imageMode) && (this.activity.findViewById(R.id.imageRatioButton).getVisibility() != View.GONE)) {
                        this.activity.findViewById(R.id.imageRatioButton).setVisibility(View.GONE);
                    }
                    this.activity.findViewById(R.id.controlBackground).setVisibility(View.VISIBLE);
                    this.activity.findViewById(R.id.controlSeekBar).setVisibility(View.VISIBLE);
                    break;
                case R.id.showFont:
                    this.activity.findViewById(R.id.controlPreset).setVisibility(View.VISIBLE);
                    this.activity.findViewById(R.id.controlTextAlign).setVisibility(View.VISIBLE);
                    break;
                case R.id.showPreset:
                    this.activity.findViewById(R.id.controlPreset).setVisibility(View.VISIBLE);
                    break;
                case R.id.showTextColor:
                    this.activity.findViewById(R.id.controlTextColor).setVisibility(View.VISIBLE);
                    this.activity.findViewById(R.id.controlSeekBar).setVisibility(View.VISIBLE);
                    break;
                case R.id.showFx:
                    this.activity.findViewById(R.id.controlFx).setVisibility(View.VISIBLE);
                    this.activity.findViewById(R.id.controlBgFx).setVisibility(View.VISIBLE);
                    break;
                case R.id.showStrokeColor:
                    this.activity.findViewById(R.id.controlStrokeColor).setVisibility(View.VISIBLE);
                    this.activity.findViewById(R.id.controlSeekBar).setVisibility(View.VISIBLE);
                    break;
                case R.id.showTextSize:
                    this.activity.findViewById(R.id.controlTextSize).setVisibility(View.VISIBLE);
                    break;
                case R.id.showShare:
                    this.activity.findViewById(R.id.controlShare).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Binds six crop buttons to one action: the button's tag is read with parseTagValue and the
     * number goes to preViewer.onIndexSelected, so the tag, not the button id, decides the crop
     * index. A null tag, or a tag whose text after the first colon is not an integer, makes the
     * click throw.
     */
    public final class CropRatioButtons {
        CropRatioButtons() {
            activity.findViewById(R.id.cropButtonCustom).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int i = EditorControls.parseTagValue(v.getTag().toString());
                    preViewer.onIndexSelected(i);
                }
            });

            activity.findViewById(R.id.cropButtonRatio11).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int i = EditorControls.parseTagValue(v.getTag().toString());
                    preViewer.onIndexSelected(i);
                }
            });

            activity.findViewById(R.id.cropButtonRatio34).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int i = EditorControls.parseTagValue(v.getTag().toString());
                    preViewer.onIndexSelected(i);
                }
            });

            activity.findViewById(R.id.cropButtonRatio43).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int i = EditorControls.parseTagValue(v.getTag().toString());
                    preViewer.onIndexSelected(i);
                }
            });

            activity.findViewById(R.id.cropButtonRatio169).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int i = EditorControls.parseTagValue(v.getTag().toString());
                    preViewer.onIndexSelected(i);
                }
            });

            activity.findViewById(R.id.cropButtonRatio1610).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int i = EditorControls.parseTagValue(v.getTag().toString());
                    preViewer.onIndexSelected(i);
                }
            });
        }
    }

    /**
     * Fills the horizontal controlCacat list with a CharacterAdapter bound to the given EditText;
     * the panel keeps no reference to the list or adapter after construction.
     */
    public final class InputFieldPanel {
        InputFieldPanel(EditText editText) {
            final CharacterAdapter mAdapter = new CharacterAdapter(editText);
            RecyclerView mRecyclerView = (RecyclerView) activity.findViewById(R.id.controlCacat);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Drives the controlPreset list of presets. The integer tag of each list item selects the
     * action in clickListener: a valid level is loaded by name, 1 saves the current style, 0
     * builds a random style, and any other tag is mapped to a preset index.
     */
    public final class PresetPanel {
        PresetAdapter presetAdapter;
        RecyclerView presetList;

        PresetPanel() {
            // The font tab puts a FontAdapter on the same list, so reopening the preset tab sets
            // presetAdapter back.
            activity.findViewById(R.id.showPreset).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectMenu(v.getId());
                    presetList.setAdapter(presetAdapter);
                }
            });
            // LevelData is initialized before the adapter and the listeners that read it are
            // created.
            LevelData.initLevels();
            presetAdapter = new PresetAdapter(context);
            this.presetList = ((RecyclerView) activity.findViewById(R.id.controlPreset));
            presetAdapter.deleteListener = new PreviewButton.OnDeleteConfirmedListener() {
                public void onDeleteConfirmed(View v) {
                    // Tag i deletes levelFiles[i - 2]: tag 2 deletes levelFiles[0], tag 5 deletes
                    // levelFiles[3]. A bad index or failed delete is ignored, and the file list is
                    // still reloaded.
                    int i = Integer.parseInt(v.getTag().toString());
                    try {
                        LevelData.levelFiles[(i - 2)].delete();
                    } catch (Exception ex) {
                    }
                    LevelData.loadLevelFiles();
                    // Setting null and then the same adapter makes the RecyclerView rebind every
                    // item against the reloaded file list.
                    presetList.setAdapter(null);
                    presetList.setAdapter(presetAdapter);
                }
            };
            presetAdapter.clickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    int i = Integer.parseInt(v.getTag().toString());
                    // isValidLevel is tested before the fixed slots, so a tag it accepts is loaded
                    // by level name even if it is 0 or 1.
                    if (LevelData.isValidLevel(i)) {
                        preViewer.setSerializedDataForPreset(LevelData.getLevelName(i));
                    } else if (i == 1) {
                        try {
                            // The current style is serialized and written to a new .dat file in
                            // AppSettings.presetDir under a name from createTempName. An empty
                            // result writes nothing but still reloads the list; any exception
                            // skips the remaining steps without notice.
                            String presetData = preViewer.getSerializedDataForPreset();
                            if (!presetData.equals(""))
                                AppUtil.writeFile(AppSettings.presetDir + AppSettings.createTempName() + ".dat", presetData);
                            LevelData.loadLevelFiles();
                            presetList.setAdapter(null);
                            presetList.setAdapter(presetAdapter);
                        } catch (Exception ex) {
                        }
                    } else {
                        if (i == 0) {
                            Random rand = new Random();
                            // Random style: text and background colors are drawn from the two palettes.
                            // In 6 of 10 draws (values 4..9) a grid 0..41 is picked; the rest set
                            // both grid values to -1. partnerA is set in only 1 of 10 draws (a 9).
                            LevelData.textColors[0] = ColorUtil.colorPalette[rand.nextInt(ColorUtil.colorPalette.length)];
                            LevelData.backgroundColors[0] = ColorUtil.backgroundPalette[rand.nextInt(ColorUtil.backgroundPalette.length)];
                            // gridB[0] is set only when gridA[0] comes out as 12; for any other
                            // picked value it keeps whatever it held before.
                            if (rand.nextInt(10) > 3) {
                                LevelData.gridA[0] = rand.nextInt(42);
                                if (LevelData.gridA[0] == 12)
                                    LevelData.gridB[0] = 3;
                            } else {
                                LevelData.gridA[0] = -1;
                                LevelData.gridB[0] = -1;
                            }
                            if (rand.nextInt(10) > 8) {
                                LevelData.partnerA[0] = rand.nextInt(19);
                            } else {
                                LevelData.partnerA[0] = -1;
                            }
                            // posX is 0..99: below 10 gives 11 (10 in 100), 10..29 gives 43 (20 in
                            // 100), 30..69 gives 1610 (40 in 100), and 70..99 gives 169 (30 in
                            // 100), so the last test always passes. Example: posX 45 sets 1610.
                            int posX = rand.nextInt(100);
                            if (posX < 10)
                                LevelData.layoutType[0] = 11;
                            else if (posX < 30)
                                LevelData.layoutType[0] = 43;
                            else if (posX < 70)
                                LevelData.layoutType[0] = 1610;
                            else if (posX < 100)
                                LevelData.layoutType[0] = 169;
                            // Stores an index below the number of cached typefaces, not a name.
                            LevelData.fontNames[0] = rand.nextInt(FontManager.fontCache.typefaces.length);
                        } else {
                            // Other tags map down to a preset index: with getLevelCount()
                            // returning 5, tag 8 becomes 8 - 1 - 5 = 2. Slot 0 skips this and
                            // keeps index 0, where the random style was just stored.
                            i -= 1;
                            i -= LevelData.getLevelCount();
                        }
                        // For a vertical preset the printer is switched to vertical, then
                        // setPreset is called once per line with that line's index placed in
                        // selectedIndex; after the loop selectedIndex is left on the last line.
                        if (LevelData.getGridFlags(i)[31] /* vertical */){
                            if (preViewer.getTextPrinter() != null) {
                                preViewer.getTextPrinter().setVertical(LevelData.getGridFlags(i)[31]);
                                for (int j = 0, len = preViewer.getTextPrinter().lines.length; j < len; j++){
                                    StyledTextRenderer textRenderer = preViewer.getTextPrinter();
                                    if (j >= 0 && j < textRenderer.lines.length)
                                        textRenderer.selectedIndex = j;
                                    preViewer.setPreset(i);
                                }
                            }
                        } else {
                            if (preViewer.getTextPrinter() != null) {
                                if (preViewer.getTextPrinter().wrapped) {
                                    StyledTextRenderer textRenderer = preViewer.getTextPrinter();
                                    try {
                                        textRenderer.lines[0].flagsOf.flags[31] = false;
                                    } catch (Exception e){}
                                    preViewer.getTextPrinter().setVertical(false);
                                }
                                preViewer.setPreset(i);
                            }
                        }
                    }
                }
            };
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            this.presetList.setLayoutManager(mLayoutManager);
            this.presetList.setAdapter(presetAdapter);
        }
    }

    /**
     * One seek bar, seekBar1 inside controlSeekBar, serves the text color, stroke color and
     * background tabs, and selectedLabel picks what it edits in the open tab. Label 0 is alpha on
     * all three tabs (range 0..255); label 1 is text skew and label 2 is stroke width, both on a
     * range of 0..100 centered on 50.
     */
    public final class SeekBarPanel {
        private final SeekBar seekBar;
        private final CustomButton label1;
        private final CustomButton label2;
        private final CustomButton label3;
        public int selectedLabel;

        SeekBarPanel() {
            this.seekBar = ((SeekBar) activity.findViewById(R.id.seekBar1));
            this.label1 = ((CustomButton) activity.findViewById(R.id.seekbarLabel1));
            this.label2 = ((CustomButton) activity.findViewById(R.id.seekbarLabel2));
            this.label3 = ((CustomButton) activity.findViewById(R.id.seekbarLabel3));
            this.selectedLabel = 0;
            // If any step in this block throws, the steps after it are skipped and nothing is
            // reported, so the later listeners stay unattached.
            try {
                this.label1.interactive = false;
                this.label2.interactive = false;
                this.label3.interactive = false;
                ((ControlLayout) activity.findViewById(R.id.controlSeekBar)).setOnVisibilityChangedListener(new ControlLayout.OnVisibilityChangedListener() {
                    public void onVisibilityChanged(int visibility) {
                        if (visibility == View.VISIBLE)
                            syncSeekBar();
                    }
                });
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        SeekBarPanel panel;
                        // Only user drags write to the PreViewer; setProgress calls from
                        // syncSeekBar arrive with fromUser false and are ignored, so loading a
                        // value never writes it back.
                        if (fromUser) {
                            panel = SeekBarPanel.this;
                            // Tab and label pairs with no case here, such as label 2 on the text
                            // color tab, do nothing; syncSeekBar clamps selectedLabel so those
                            // pairs do not remain after a sync.
                            switch (panel.getEditorControls().selectedMenu) {
                                default:
                                    break;
                                case R.id.showTextColor:
                                    switch (panel.selectedLabel) {
                                        default:
                                            break;
                                        case 0:
                                            panel.getEditorControls().preViewer.setTextAlpha(progress);
                                            break;
                                        case 1:
                                            // Progress 0..100 maps to skew 2.5..-2.5 with 50 as
                                            // zero: progress 70 gives (70 - 50) * -0.05 = -1.0.
                                            // syncSeekBar applies the inverse.
                                            panel.getEditorControls().preViewer.setTextSkewX((progress - 50) * -0.05F);
                                            break;
                                    }
                                    break;
                                case R.id.showStrokeColor:
                                    switch (panel.selectedLabel) {
                                        default:
                                            break;
                                        case 0:
                                            panel.getEditorControls().preViewer.setStrokeAlpha(progress);
                                            break;
                                        case 2:
                                            // Progress 0..100 maps to an adjustment of -50..50;
                                            // syncSeekBar adds the 50 back when loading.
                                            panel.getEditorControls().preViewer.setStrokeWidthAdjust(progress - 50);
                                            break;
                                    }
                                    break;
                                case R.id.showBackground:
                                    switch (panel.selectedLabel) {
                                        default:
                                            break;
                                        case 0:
                                            panel.getEditorControls().preViewer.setBackgroundAlpha(progress);
                                            break;
                                    }
                                    break;
                            }
                        }
                    }

                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                // A label click only sets selectedLabel and resyncs; syncSeekBar may move it again
                // when the open tab lacks that label.
                this.label1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectedLabel = 0;
                        syncSeekBar();
                    }
                });
                this.label2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectedLabel = 1;
                        syncSeekBar();
                    }
                });
                this.label3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        selectedLabel = 2;
                        syncSeekBar();
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Label 1 is shown on every tab; labels 2 and 3 are shown or hidden per call, and
         * visibility is only set when it would change.
         */
        private void updateLabels(boolean showLabel2, boolean showLabel3) {
            if (this.label1.getVisibility() != View.VISIBLE)
                this.label1.setVisibility(View.VISIBLE);
            if (showLabel2) {
                if (this.label2.getVisibility() != View.VISIBLE)
                    this.label2.setVisibility(View.VISIBLE);
            } else if (this.label2.getVisibility() == View.VISIBLE) {
                this.label2.setVisibility(View.GONE);
            }
            if (showLabel3) {
                if (this.label3.getVisibility() != View.VISIBLE)
                    this.label3.setVisibility(View.VISIBLE);
            } else if (this.label3.getVisibility() == View.VISIBLE) {
                this.label3.setVisibility(View.GONE);
            }
            // Exactly one label is marked chosen; a selectedLabel outside 0..2 leaves the chosen
            // states as they were.
            switch (this.selectedLabel) {
                default:
                    break;
                case 0:
                    this.label1.setChosen(true);
                    this.label2.setChosen(false);
                    this.label3.setChosen(false);
                    break;
                case 1:
                    this.label1.setChosen(false);
                    this.label2.setChosen(true);
                    this.label3.setChosen(false);
                    break;
                case 2:
                    this.label1.setChosen(false);
                    this.label2.setChosen(false);
                    this.label3.setChosen(true);
                    break;
            }
        }

        /**
         * Sets the bar's range, clamps selectedLabel to one the open tab has, shows the matching
         * labels, and loads the current value. The max is set before setProgress because SeekBar
         * clamps progress to its max, so an alpha of 200 would be cut to 100 under the skew range.
         * On any other tab only the max changes.
         */
        public final void syncSeekBar() {
            switch (selectedLabel) {
                default:
                    break;
                case 0:
                    this.seekBar.setMax(255);
                    break;
                case 1:
                case 2:
                    this.seekBar.setMax(100);
                    break;
            }
            switch (selectedMenu) {
                default:
                    break;
                case R.id.showTextColor:
                    // The text color tab has no label 2, so it becomes 1; both use the 0..100
                    // range just set.
                    if (this.selectedLabel > 1)
                        this.selectedLabel = 1;
                    updateLabels(true, false);
                    switch (this.selectedLabel) {
                        default:
                            break;
                        case 0:
                            this.seekBar.setProgress(EditorControls.this.preViewer.getTextAlpha());
                            break;
                        case 1:
                            // Inverse of the drag mapping: skew -1.0 gives (int)(-20.0) = -20,
                            // negated to 20, plus 50 = 70. The int cast drops the fraction, so a
                            // skew of -0.03 shows as 50.
                            this.seekBar.setProgress((int) (20F * preViewer.getTextSkewX()) * -1 + 50);
                            break;
                    }
                    break;
                case R.id.showStrokeColor:
                    // The stroke tab has no label 1, so label 1 becomes 2; both use the 0..100
                    // range.
                    if (this.selectedLabel > 2)
                        this.selectedLabel = 2;
                    else if (this.selectedLabel == 1)
                        this.selectedLabel = 2;
                    updateLabels(false, true);
                    switch (this.selectedLabel) {
                        default:
                            break;
                        case 0:
                            this.seekBar.setProgress(EditorControls.this.preViewer.getStrokeAlpha());
                            break;
                        case 2:
                            this.seekBar.setProgress(EditorControls.this.preViewer.getStrokeWidthAdjust() + 50);
                            break;
                    }
                    break;
                case R.id.showBackground:
                    if (this.selectedLabel > 0)
                        this.selectedLabel = 0;
                    // The label may have been forced to the alpha here, after the max was set.
                    this.seekBar.setMax(255);
                    updateLabels(false, false);
                    switch (this.selectedLabel) {
                        default:
                            break;
                        case 0:
                            this.seekBar.setProgress(EditorControls.this.preViewer.getBackgroundAlpha());
                            break;
                    }
                    break;
            }
        }

        /**
         * Gives the anonymous listeners a path to the outer EditorControls through the panel.
         */
        final EditorControls getEditorControls() {
            return EditorControls.this;
        }
    }

    /**
     * Adds one fullscreen button to the share row. Its click hands the preview's text and
     * background renderers to FullScreenActivity through static BitmapUtil fields and starts that
     * activity for a result.
     */
    public final class FullScreenPanel {
        FullScreenPanel() {
            LinearLayout buttonRow = (LinearLayout) activity.findViewById(R.id.controlShareLayout);
            // A 55dp square with a 15dp left margin;
            // at density 2.0 that is 110px and 30px.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0F, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0F, context.getResources().getDisplayMetrics()));
            buttonParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, EditorControls.this.context.getResources().getDisplayMetrics()), 0, 0, 0);
            // All 42 glyph flags stay false and only entry 8 of the 19 button flags is set; the
            // color values and the typeface FontManager returns for the given name go to
            // OptionButton as they stand.
            boolean glyphFlags[] = new boolean[42];
            boolean buttonFlags[] = new boolean[19];
            buttonFlags[8] = true;
            OptionButton optionButton = new OptionButton(context, activity.getString(R.string.icFullscreen), -1, -16711423, -1201485, glyphFlags, buttonFlags, FontManager.getTypeface("고양체"));
            optionButton.setLayoutParams(buttonParams);
            optionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The full screen viewer draws with this viewer's renderers.
                    BitmapUtil.fullScreenText = preViewer.getTextPrinter();
                    BitmapUtil.fullScreenBackground = preViewer.getBgPrinter();
                    Intent intent = new Intent(context, FullScreenActivity.class);
                    activity.startActivityForResult(intent, fullScreenRequestCode);
                }
            });
            // Buttons are appended to controlShareLayout in the order they are built, so this
            // button's place depends on when this panel is created relative to the share options.
            buttonRow.addView(optionButton);
        }
    }

    /**
     * Edits the text size of the selected line, or of every line while selectAllCheck is on,
     * through a relative seek bar, a tap-to-type label and an auto size check box.
     */
    public final class TextSizePanel {
        /**
         * Request code passed when TextSizeInputActivity is started from sizeLabel.
         */
        private final int textSizeRequestCode = 23;
        /**
         * Printer text size captured when a drag starts; the seek bar's offset from 100 is added
         * to it while dragging.
         */
        int baseTextSize;
        CheckBox autoSizeCheck;
        CheckBox selectAllCheck;
        TextView sizeLabel;

        TextSizePanel() {
            // Opening the tab reloads the check box and label from the selected line.
            activity.findViewById(R.id.showTextSize).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectMenu(R.id.showTextSize);
                    refresh();
                }
            });
            this.autoSizeCheck = ((CheckBox) activity.findViewById(R.id.checkAutoTextSize));
            SeekBar sizeSeekBar = (SeekBar) activity.findViewById(R.id.seekBarTextSize);

            selectAllCheck = ((CheckBox) activity.findViewById(R.id.checkSelectAllLine));
            this.sizeLabel = ((TextView) activity.findViewById(R.id.labelTextSize));
            this.sizeLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if ((EditorControls.this.preViewer != null) && (EditorControls.this.preViewer.getTextPrinter() != null)) {
                        try {
                            // The current size reaches the input activity through
                            // AppSettings.textSize, not through the intent.
                            AppSettings.textSize = EditorControls.this.preViewer.getTextPrinter().getTextSize();
                            Intent intent = new Intent(EditorControls.this.context, TextSizeInputActivity.class);
                            EditorControls.this.activity.startActivityForResult(intent, textSizeRequestCode);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            // Checking select-all copies the auto size box's state to every line at once;
            // unchecking changes nothing and does not redraw.
            selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if ((preViewer.getTextPrinter() != null) && (isChecked)) {
                        boolean autoSize = autoSizeCheck.isChecked();
                        for (int i = 0, len = preViewer.getTextPrinter().lines.length; i < len; i++)
                            preViewer.getTextPrinter().setAutoSizeAt(i, autoSize);
                    }
                }
            });
            this.autoSizeCheck.setOnClickListener(new View.OnClickListener() {
                // A CheckBox toggles before its OnClickListener runs, so isChecked here is already
                // the new state.
                public void onClick(View v) {
                    if (preViewer.getTextPrinter() != null) {
                        boolean autoSize = autoSizeCheck.isChecked();
                        if (selectAllCheck.isChecked()) {
                            for (int i = 0, len = preViewer.getTextPrinter().lines.length; i < len; i++)
                                preViewer.getTextPrinter().setAutoSizeAt(i, autoSize);
                        } else {
                            preViewer.getTextPrinter().setAutoSize(autoSize);
                        }
                        // The redraw comes before the label update, and the label is reread from
                        // the printer rather than from a value held here.
                        preViewer.invalidate();
                        sizeLabel.setText(String.valueOf(preViewer.getTextPrinter().getTextSize()));
                    }
                }
            });
            sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // The bar is relative: it rests at 100 and the offset is added to
                        // baseTextSize. With baseTextSize 40, progress 130 gives 70; with
                        // baseTextSize 30, progress 20 gives -50, which is raised to 1.
                        int i = progress - 100 + baseTextSize;
                        if (i <= 0)
                            i = 1;
                        if (preViewer.getTextPrinter() != null) {
                            // A manual size turns auto size off. With select-all checked this
                            // applies to every line; otherwise it goes through setAutoSize on the
                            // printer.
                            autoSizeCheck.setChecked(false);
                            if (selectAllCheck.isChecked()) {
                                preViewer.setTextSizeToAllLine(i);
                                for (int index = 0, len = preViewer.getTextPrinter().lines.length; index < len; index++)
                                    preViewer.getTextPrinter().setAutoSizeAt(index, false);
                            } else {
                                preViewer.setTextSize(i);
                                preViewer.getTextPrinter().setAutoSize(false);
                            }
                            sizeLabel.setText(String.valueOf(i));
                        }
                    }
                }

                // With no text printer, baseTextSize keeps the value from the previous drag, or 0
                // before any.
                public void onStartTrackingTouch(SeekBar bar) {
                    if (preViewer.getTextPrinter() != null)
                        baseTextSize = EditorControls.this.preViewer.getTextPrinter().getTextSize();
                }

                public void onStopTrackingTouch(SeekBar bar) {
                    // The bar returns to 100 after each drag. That setProgress comes with fromUser
                    // false, so the size is not changed again, and the next drag is relative to
                    // the new size.
                    bar.setProgress(100);
                }
            });
        }

        /**
         * Applies the size typed in TextSizeInputActivity, which comes back in AppSettings.textSize.
         * Auto size is switched off. With select-all, the size goes to every line and then auto size is
         * turned off on every line; otherwise only the current line or box is sized and loses auto size.
         */
        public final void applyInputSize() {
            // As in the seek bar handler, setChecked only updates the box. Unlike the other
            // handlers this method does not check getTextPrinter for null, so a text printer must
            // exist when it is called.
            autoSizeCheck.setChecked(false);
            if (selectAllCheck.isChecked()) {
                preViewer.setTextSizeToAllLine(AppSettings.textSize);
                for (int c = 0; c < preViewer.getTextPrinter().lines.length; c++) {
                    preViewer.getTextPrinter().setAutoSizeAt(c, false);
                }
            } else {
                preViewer.setTextSize(AppSettings.textSize);
                preViewer.getTextPrinter().setAutoSize(false);
            }
            sizeLabel.setText(String.valueOf(AppSettings.textSize));
        }

        /**
         * Mirrors the selected line's auto size flag in the check box, setting it only when it
         * differs, and shows the printer's size. Any exception, such as selectedIndex beyond the
         * lines array, leaves the panel unchanged.
         */
        public final void refresh() {
            try {
                if (preViewer.getTextPrinter() != null) {
                    StyledTextRenderer textRenderer = preViewer.getTextPrinter();
                    boolean autoSize = textRenderer.lines[textRenderer.selectedIndex].autoSize;
                    if (autoSize != autoSizeCheck.isChecked())
                        autoSizeCheck.setChecked(autoSize);
                    sizeLabel.setText(String.valueOf(preViewer.getTextPrinter().getTextSize()));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds a share icon button to the share row. Its shareTo ignores the index and sends the image
     * with ACTION_SEND and no package, so the system picks the receiving app; any failure is
     * ignored.
     */
    public class GenericShareOption extends ShareOption {
        GenericShareOption() {
            super();
        }

        public final void shareTo(int index) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(EditorControls.this.activity.getResources().getText(R.string.shareMimeType).toString());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.imageFile));
                EditorControls.this.activity.startActivity(intent);
            } catch (Exception ex) {
            }
        }

        public final void addButtons(Context context) {
            LinearLayout buttonRow = (LinearLayout) EditorControls.this.activity.findViewById(R.id.controlShareLayout);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0F, EditorControls.this.context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0F, EditorControls.this.context.getResources().getDisplayMetrics()));
            buttonParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, EditorControls.this.context.getResources().getDisplayMetrics()), 0, 0, 0);
            CustomButton button = new CustomButton(context);
            button.setLayoutParams(buttonParams);
            button.setBackgroundResource(R.drawable.ic_share);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Index 2 is stored as pendingIndex, but the shareTo of this class does not
                    // read it.
                    runShare(2);
                }
            });
            buttonRow.addView(button);
        }
    }

    /**
     * Inherits MessengerShareOption's final addButtons, so it shows the icon of the first
     * packageName entry and calls runShare(0), but its shareTo returns the image file's URI to the
     * calling activity with RESULT_OK and finishes. Unlike SendResultOption, exceptions here are
     * not caught.
     */
    public class SaveResultOption extends MessengerShareOption {
        SaveResultOption() {
            super();
        }

        public void shareTo(int index) {
            Intent returnIntent = new Intent().setData(Uri.fromFile(this.imageFile));
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    }

    /**
     * Adds a button for the first R.array.packageName entry and sends the image to the
     * com.facebook.orca package through an ACTION_SEND intent built from ShareToMessengerParams.
     */
    public class MessengerShareOption extends ShareOption {
        /**
         * Request code given to startActivityForResult for the send.
         */
        private final int sharePosition = 1;

        MessengerShareOption() {
            super();
        }

        /**
         * Three paths. If pluginPackageName is not installed, or the protocol versions of
         * getAllAvailableProtocolVersions lack 20150314, it opens Messenger's store page.
         * Otherwise it sends the image directly to that package.
         */
        public void shareTo(int index) {
            // shareTo is called from ShareTask.doInBackground, so this runs on the worker thread.
            // The file's URI is built with File.toURI and parsed back into an Android Uri for the
            // share parameters.
            String stringUrl = this.imageFile.toURI().toString();
            CharSequence pluginMimeType = EditorControls.this.activity.getResources().getText(R.string.shareMimeType);
            ShareToMessengerParams shareContent = ShareToMessengerParams.newBuilder(Uri.parse(stringUrl), pluginMimeType.toString()).build();
            Activity activity = EditorControls.this.activity;
            String pluginPackageName = "com.facebook.orca";
            if (!FacebookSignatureValidator.validateSignature(activity, pluginPackageName)) {
                MessengerUtils.openMessengerInPlayStore(activity);
            } else if (MessengerUtils.getAllAvailableProtocolVersions(activity).contains(20150314)) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // Lets the receiving app read the stream URI.
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.setPackage(pluginPackageName);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, shareContent.uri);
                    sendIntent.setType(shareContent.mimeType);
                    String appId = FacebookSdk.getApplicationId();
                    // The protocol extras are added only when the Facebook SDK reports an
                    // application id; without one the intent carries just the package, stream,
                    // type and read grant.
                    if (appId != null) {
                        sendIntent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
                        sendIntent.putExtra("com.facebook.orca.extra.APPLICATION_ID", appId);
                        sendIntent.putExtra("com.facebook.orca.extra.METADATA", shareContent.metaData);
                        sendIntent.putExtra("com.facebook.orca.extra.EXTERNAL_URI", shareContent.externalUri);
                    }
                    activity.startActivityForResult(sendIntent, sharePosition);
                } catch (ActivityNotFoundException ex) {
                    String appName = "com.facebook.orca";
                    PackageManager manager = activity.getPackageManager();
                    Intent launchIntent = manager.getLaunchIntentForPackage(appName);
                    activity.startActivity(launchIntent);
                }
            } else {
                MessengerUtils.openMessengerInPlayStore(activity);
            }
        }

        /**
         * The button uses the installed app icon of the first packageName entry and shares with
         * index 0. If that package is not installed, getApplicationIcon throws and no button is
         * added. This button is 58 by 59 dp, unlike the 55 dp squares of the other share buttons.
         */
        public final void addButtons(Context context) {
            String packageName = EditorControls.this.activity.getResources().getStringArray(R.array.packageName)[0];
            LinearLayout buttonRow = (LinearLayout) EditorControls.this.activity.findViewById(R.id.controlShareLayout);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58.0F, EditorControls.this.context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59.0F, EditorControls.this.context.getResources().getDisplayMetrics()));
            buttonParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, EditorControls.this.context.getResources().getDisplayMetrics()), 0, 0, 0);
            try {
                Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
                CustomButton button = new CustomButton(context);
                button.setLayoutParams(buttonParams);
                button.setBackground(icon);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        runShare(0);
                    }
                });
                buttonRow.addView(button);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    /**
     * targetIndex is assigned after super() returns, which is after addButtons has run, but the
     * click listener reads it only when clicked, so the value passed here is the one shared.
     */
    public class SendResultOption extends ShareOption {
        int targetIndex;

        SendResultOption(int targetIndex) {
            super();
            this.targetIndex = targetIndex;
        }

        /**
         * targetIndex arrives here as index and is not used; the file is returned to the caller
         * with RESULT_OK. Any exception is swallowed.
         */
        public final void shareTo(int index) {
            try {
                Intent returnIntent = new Intent().setData(Uri.fromFile(this.imageFile));
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            } catch (Exception ex) {
            }
        }

        public final void addButtons(Context context) {
            LinearLayout buttonRow = (LinearLayout) EditorControls.this.activity.findViewById(R.id.controlShareLayout);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0F, EditorControls.this.context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0F, EditorControls.this.context.getResources().getDisplayMetrics()));
            buttonParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, EditorControls.this.context.getResources().getDisplayMetrics()), 0, 0, 0);
            // Same flag layout as the fullscreen button, with button flag 6 set instead of 8 and a
            // different color value.
            boolean glyphFlags[] = new boolean[42];
            boolean buttonFlags[] = new boolean[19];
            buttonFlags[6] = true;
            OptionButton button = new OptionButton(context, activity.getString(R.string.icSend), -1, -16711423, -12974, glyphFlags, buttonFlags, FontManager.getTypeface("고양체"));
            button.setLayoutParams(buttonParams);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    runShare(targetIndex);
                }
            });
            buttonRow.addView(button);
        }
    }

    /**
     * The constructor calls addButtons, which subclasses override, so each subclass builds its own
     * buttons before its own constructor body runs. runShare stores an index, and ShareTask
     * exports the preview into imageFile and calls shareTo with that index.
     */
    public class ShareOption {
        /**
         * Written by ShareTask on the worker thread and read by shareTo; holds null after an
         * export that returned nothing.
         */
        public File imageFile;
        ProgressDialog progressDialog;
        /**
         * Filled only by this class's addButtons; each subclass that overrides addButtons also
         * gets another shareTo, so the shareTo below runs only where this array was filled.
         */
        private String[] packageNames;
        /**
         * Index from the latest runShare call; a second call before the task reads it replaces it.
         */
        int pendingIndex;

        ShareOption() {
            addButtons(EditorControls.this.context);
        }

        /**
         * Saves a screenshot of the preview through AppUtil; a null result makes ShareTask skip
         * the share.
         */
        public File exportImage() {
            return AppUtil.saveScreenshot(false, EditorControls.this.preViewer);
        }

        /**
         * Sends the exported image to packageNames[index] only. An index out of range or a
         * missing target activity is swallowed, and nothing is sent.
         */
        public void shareTo(int index) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(EditorControls.this.activity.getResources().getText(R.string.shareMimeType).toString());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.imageFile));
                // Indexes match the button tags, so the button tagged ":3" shares to
                // packageNames[3]. An out-of-range index throws inside the try and nothing is
                // sent.
                intent.setPackage(this.packageNames[index]);
                EditorControls.this.context.startActivity(intent);
            } catch (Exception ex) {
            }
        }

        public void addButtons(Context context) {
            this.packageNames = EditorControls.this.activity.getResources().getStringArray(R.array.packageName);
            LinearLayout buttonRow = (LinearLayout) EditorControls.this.activity.findViewById(R.id.controlShareLayout);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0F, EditorControls.this.context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0F, EditorControls.this.context.getResources().getDisplayMetrics()));
            buttonParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, EditorControls.this.context.getResources().getDisplayMetrics()), 0, 0, 0);
            View.OnClickListener shareClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    int i = EditorControls.parseTagValue(v.getTag().toString());
                    runShare(i);
                }
            };
            // Entry 0 is left to MessengerShareOption, so buttons start at 1. Packages that are
            // not installed are skipped, and each button keeps its array index in its tag, so a
            // gap does not shift the mapping: if entry 2 is missing, the next button still carries
            // ":3".
            for (int i = 1; i < this.packageNames.length; i++)
                try {
                    Drawable icon = context.getPackageManager().getApplicationIcon(this.packageNames[i]);
                    CustomButton button = new CustomButton(context);
                    button.setLayoutParams(buttonParams);
                    button.setBackground(icon);
                    button.setTag(":" + i);
                    button.setOnClickListener(shareClickListener);
                    buttonRow.addView(button);
                } catch (PackageManager.NameNotFoundException e) {
                }
        }

        /**
         * Stores the index, marks the app busy, and starts ShareTask with an empty parameter
         * array, which doInBackground does not read.
         */
        public final void runShare(int index) {
            this.pendingIndex = index;
            // busy stays true for the whole export and share, and is reset to false only
            // in ShareTask.onPostExecute.
            AppSettings.busy = true;
            new ShareTask().execute(new String[0]);
        }

        /**
         * Runs export and share on a worker thread behind a modal spinner, reading and writing the
         * outer option's imageFile, pendingIndex and progressDialog fields directly.
         */
        final class ShareTask extends AsyncTask<String, Void, Object> {
            ShareTask() {
            }

            protected final Object doInBackground(String[] params) {
                // Cleared first so that an export returning nothing cannot reuse the file of an
                // earlier share.
                imageFile = null;
                imageFile = exportImage();
                if (imageFile != null)
                    shareTo(pendingIndex);
                return null;
            }

            /**
             * Runs on the UI thread after doInBackground, whether or not a file was produced. It
             * undoes both onPreExecute steps and clears the busy flag that runShare set.
             */
            protected final void onPostExecute(Object result) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppSettings.busy = false;
            }

            /**
             * Runs on the UI thread before doInBackground: keeps the screen on and shows a spinner
             * the user cannot dismiss, so it stays until onPostExecute.
             */
            protected final void onPreExecute() {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(activity.getResources().getText(R.string.pleaseWait));
                progressDialog.setTitle("");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Builds one icon button per bgFxIds entry in layoutBgFx, each 60 by 30 dp with a 3 dp right
     * gap and tagged with its id; a click sets that effect and repaints the highlights.
     */
    public final class BgFxPanel {
        private StyledIconView[] bgFxButtons;

        BgFxPanel() {
            this.bgFxButtons = new StyledIconView[IntTables.bgFxIds.length];
            LinearLayout buttonRow = (LinearLayout) EditorControls.this.activity.findViewById(R.id.layoutBgFx);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, EditorControls.this.context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0F, EditorControls.this.context.getResources().getDisplayMetrics()));
            buttonParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, EditorControls.this.context.getResources().getDisplayMetrics()), 0);
            View.OnClickListener bgFxClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // Tags are the Integer values from bgFxIds, so toString gives plain digits.
                    preViewer.setBgFx(Integer.parseInt(v.getTag().toString()));
                    refreshBgFx();
                }
            };
            for (int i = 0; i < this.bgFxButtons.length; i++) {
                this.bgFxButtons[i] = new StyledIconView(EditorControls.this.context, IntTables.bgFxIds[i]);
                this.bgFxButtons[i].setTag(IntTables.bgFxIds[i]);
                this.bgFxButtons[i].setLayoutParams(buttonParams);
                this.bgFxButtons[i].setOnClickListener(bgFxClickListener);
                buttonRow.addView(this.bgFxButtons[i]);
            }
        }

        public final void refreshBgFx() {
            boolean[] bgFxSettings = preViewer.getBgFxSettings();
            // refreshBgFx reads the settings array once and compares it with each button's stored
            // highlight.
            for (int i = 0; i < bgFxButtons.length; i++) {
                StyledIconView styledIconView = bgFxButtons[i];
                // Each bgFxIds value indexes getBgFxSettings, so every value must be below that
                // array's length. A button is redrawn only when its highlight changes.
                boolean active = bgFxSettings[EditorControls.parseTagValue(bgFxButtons[i].getTag().toString())];
                if (styledIconView.highlighted != active) {
                    styledIconView.highlighted = active;
                    styledIconView.invalidate();
                }
            }
        }
    }

    /**
     * Builds a text button for each textFxIds entry in layoutTextFx; a click sets that effect
     * through setTextFx, then refresh turns the buttons whose effect is on green.
     */
    public final class TextFxPanel {
        private StrokeTextView[] fxButtons;

        TextFxPanel() {
            // Opening the fx tab refreshes only the text effect buttons, while refreshOpenPanel
            // refreshes the background effect row as well.
            activity.findViewById(R.id.showFx).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectMenu(v.getId());
                    refresh();
                }
            });
            LinearLayout buttonRow = (LinearLayout) activity.findViewById(R.id.layoutTextFx);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            buttonParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, context.getResources().getDisplayMetrics()), 0);
            LinearLayout.LayoutParams wideGapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            wideGapParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, context.getResources().getDisplayMetrics()), 0);
            fxButtons = new StrokeTextView[IntTables.textFxIds.length];
            View.OnClickListener textFxClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    preViewer.setTextFx(Integer.parseInt(v.getTag().toString()));
                    refresh();
                }
            };
            for (int i = 0; i < fxButtons.length; i++) {
                this.fxButtons[i] = new StrokeTextView(EditorControls.this.context);
                // R.array.textFxButtons must have at least textFxIds.length entries; it is fetched
                // again on every iteration.
                this.fxButtons[i].setText(EditorControls.this.context.getResources().getStringArray(R.array.textFxButtons)[i]);
                this.fxButtons[i].setTag(IntTables.textFxIds[i]);
                this.fxButtons[i].setBackground(EditorControls.this.context.getResources().getDrawable(R.drawable.background_unpressed));
                // After the buttons at positions 4, 9, 11, 13, 19 and 21 the right gap is 15 dp,
                // and every other button gets 3 dp. These are array positions, so reordering
                // textFxIds moves the gaps.
                switch (i) {
                    default:
                        this.fxButtons[i].setLayoutParams(buttonParams);
                        break;
                    case 4:
                    case 9:
                    case 11:
                    case 13:
                    case 19:
                    case 21:
                        this.fxButtons[i].setLayoutParams(wideGapParams);
                        break;
                }
                this.fxButtons[i].setTextSize(20.0F);
                this.fxButtons[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                this.fxButtons[i].setGravity(Gravity.CENTER);
                this.fxButtons[i].setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, EditorControls.this.context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, EditorControls.this.context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, EditorControls.this.context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, EditorControls.this.context.getResources().getDisplayMetrics()));
                fxButtons[i].setOnClickListener(textFxClickListener);
                buttonRow.addView(fxButtons[i]);
            }
        }

        /**
         * Each tag indexes getTextFxSettings, so every textFxIds value must be below the length of
         * that array.
         */
        public final void refresh() {
            boolean[] textFxSettings = preViewer.getTextFxSettings();
            for (int i = 0; i < fxButtons.length; i++) {
                fxButtons[i].setTextColor(Color.WHITE);
                // Buttons are reset to white and turned green when their effect is active.
                if (textFxSettings[parseTagValue(fxButtons[i].getTag().toString())]) {
                    fxButtons[i].setTextColor(Color.GREEN);
                }
            }
        }
    }

    /**
     * Builds a button per colorPalette entry in layoutStrokeColor, each labeled from
     * R.array.colorButtons, drawn in its color and tagged with it; a click sets the stroke color
     * and repaints the pressed states.
     */
    public final class StrokeColorPanel {
        private StrokeTextView[] colorButtons;

        StrokeColorPanel() {
            activity.findViewById(R.id.showStrokeColor).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectMenu(v.getId());
                    refresh();
                }
            });
            this.colorButtons = new StrokeTextView[ColorUtil.colorPalette.length];
            LinearLayout buttonRow = (LinearLayout) activity.findViewById(R.id.layoutStrokeColor);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            buttonParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, context.getResources().getDisplayMetrics()), 0);
            View.OnClickListener colorClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // Tags are palette colors stored as Integers; colors with a full alpha byte
                    // are negative ints, and parseInt accepts the minus sign.
                    preViewer.setStrokeColor(Integer.parseInt(v.getTag().toString()));
                    refresh();
                }
            };
            for (int i = 0; i < this.colorButtons.length; i++) {
                colorButtons[i] = new StrokeTextView(EditorControls.this.context);
                // R.array.colorButtons must hold at least as many entries as colorPalette; the
                // array is fetched again on each iteration.
                colorButtons[i].setText(EditorControls.this.context.getResources().getStringArray(R.array.colorButtons)[i]);
                colorButtons[i].setTag(ColorUtil.colorPalette[i]);
                colorButtons[i].setTextColor(ColorUtil.colorPalette[i]);
                colorButtons[i].setLayoutParams(buttonParams);
                colorButtons[i].setTextSize(20.0F);
                colorButtons[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                colorButtons[i].setGravity(Gravity.CENTER);
                colorButtons[i].setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, context.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, context.getResources().getDisplayMetrics()), 0);
                colorButtons[i].setOnClickListener(colorClickListener);
                buttonRow.addView(colorButtons[i]);
            }
        }

        /**
         * Presses every button whose text color equals the stroke color, so duplicate palette
         * entries both show pressed and a color outside the palette presses none.
         */
        public final void refresh() {
            int i = preViewer.getStrokeColor();
            for (int j = 0; j < this.colorButtons.length; j++) {
                if (colorButtons[j].getTextColors().getDefaultColor() == i) {
                    colorButtons[j].setBackgroundResource(R.drawable.background_pressed);
                } else {
                    colorButtons[j].setBackgroundResource(R.drawable.background_unpressed);
                }
            }
        }
    }

    /**
     * The three buttons come from the layout, and each one's alignment value is its tag, not its
     * array position, so the left, right, center order here only sets the iteration order.
     */
    public final class HorizontalAlignPanel {
        private StrokeTextView[] alignButtons = new StrokeTextView[3];

        HorizontalAlignPanel() {
            this.alignButtons[0] = ((StrokeTextView) activity.findViewById(R.id.textAlignHorizontalButtonLeft));
            this.alignButtons[1] = ((StrokeTextView) activity.findViewById(R.id.textAlignHorizontalButtonRight));
            this.alignButtons[2] = ((StrokeTextView) activity.findViewById(R.id.textAlignHorizontalButtonCenter));
            for (int i = 0; i < 3; i++)
                this.alignButtons[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The tag's number after the colon goes to the PreViewer; refresh then
                        // greens the button whose tag equals the PreViewer's value and whitens the
                        // rest.
                        preViewer.setTextAlignHorizontal(parseTagValue(v.getTag().toString()));
                        refresh();
                    }
                });
        }

        public final void refresh() {
            int i = preViewer.getTextAlignHorizontal();
            for (int j = 0; j < this.alignButtons.length; j++)
                if (EditorControls.parseTagValue(this.alignButtons[j].getTag().toString()) == i) {
                    alignButtons[j].setTextColor(Color.GREEN);
                } else {
                    alignButtons[j].setTextColor(Color.WHITE);
                }
        }
    }

    /**
     * Same scheme as the horizontal panel: bottom, middle and top buttons from the layout, each
     * carrying its alignment value in its tag, with refresh greening the match.
     */
    public final class VerticalAlignPanel {
        private StrokeTextView[] alignButtons = new StrokeTextView[3];

        VerticalAlignPanel() {
            this.alignButtons[0] = ((StrokeTextView) activity.findViewById(R.id.textAlignVerticalButtonBottom));
            this.alignButtons[1] = ((StrokeTextView) activity.findViewById(R.id.textAlignVerticalButtonMiddle));
            this.alignButtons[2] = ((StrokeTextView) activity.findViewById(R.id.textAlignVerticalButtonTop));
            for (int i = 0; i < this.alignButtons.length; i++)
                this.alignButtons[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        preViewer.setTextAlignVertical(parseTagValue(v.getTag().toString()));
                        refresh();
                    }
                });
        }

        public final void refresh() {
            int i = preViewer.getTextAlignVertical();
            for (int j = 0; j < this.alignButtons.length; j++)
                if (EditorControls.parseTagValue(this.alignButtons[j].getTag().toString()) == i) {
                    alignButtons[j].setTextColor(Color.GREEN);
                } else {
                    alignButtons[j].setTextColor(Color.WHITE);
                }
        }
    }

    /**
     * Puts the palette color buttons and then the color effect buttons in one row. When any effect
     * is active, refreshFx unpresses every color button and presses that effect's button instead.
     */
    public final class TextColorPanel {
        private StrokeTextView[] colorButtons;
        private StrokeTextView[] fxButtons;

        TextColorPanel() {
            activity.findViewById(R.id.showTextColor).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectMenu(v.getId());
                    refreshColors();
                    refreshFx();
                }
            });
            this.colorButtons = new StrokeTextView[ColorUtil.colorPalette.length];
            LinearLayout buttonRow = (LinearLayout) activity.findViewById(R.id.layoutTextColorButton);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            buttonParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, context.getResources().getDisplayMetrics()), 0);
            // Both listeners run refreshColors before refreshFx; in the other order refreshColors
            // would press a matching color again after refreshFx had cleared it.
            View.OnClickListener colorClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    int i = Integer.parseInt(v.getTag().toString());
                    getEditorControls().preViewer.setTextColor(i);
                    refreshColors();
                    refreshFx();
                }
            };
            for (int i = 0; i < this.colorButtons.length; i++) {
                this.colorButtons[i] = new StrokeTextView(EditorControls.this.context);
                this.colorButtons[i].setText(EditorControls.this.context.getResources().getStringArray(R.array.colorButtons)[i]);
                this.colorButtons[i].setTag(ColorUtil.colorPalette[i]);
                this.colorButtons[i].setTextColor(ColorUtil.colorPalette[i]);
                this.colorButtons[i].setLayoutParams(buttonParams);
                this.colorButtons[i].setTextSize(20.0F);
                this.colorButtons[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                this.colorButtons[i].setGravity(Gravity.CENTER);
                this.colorButtons[i].setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, context.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, context.getResources().getDisplayMetrics()), 0);
                this.colorButtons[i].setOnClickListener(colorClickListener);
                buttonRow.addView(this.colorButtons[i]);
            }
            this.fxButtons = new StrokeTextView[IntTables.colorFxIds.length];
            View.OnClickListener fxClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    int i = Integer.parseInt(v.getTag().toString());
                    getEditorControls().preViewer.setTextFx(i);
                    refreshColors();
                    refreshFx();
                }
            };
            for (int i = 0; i < this.fxButtons.length; i++) {
                this.fxButtons[i] = new StrokeTextView(EditorControls.this.context);
                // R.array.colorFxButtons must have at least colorFxIds.length entries.
                this.fxButtons[i].setText(EditorControls.this.context.getResources().getStringArray(R.array.colorFxButtons)[i]);
                this.fxButtons[i].setLayoutParams(buttonParams);
                this.fxButtons[i].setTextSize(20.0F);
                this.fxButtons[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                this.fxButtons[i].setGravity(Gravity.CENTER);
                this.fxButtons[i].setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, context.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, context.getResources().getDisplayMetrics()), 0);
                // Each effect button's label is painted with a preview of its effect: repeating
                // gradient shaders 200 px wide, or 200 px tall for ids 2 and 8, a shared tile
                // shader for id 20, or a solid color for ids 26, 27 and 38. Other ids keep the
                // default text color.
                switch (IntTables.colorFxIds[i]) {
                    default:
                        break;
                    case 9:
                    case 34: {
                        // LinearGradient needs as many positions as colors, so SUNSET_COLORS must
                        // hold 6 colors here, TRIPLE_COLORS 3 below and RAINBOW_COLORS 7.
                        float[] positions = { 0.0F, 0.2F, 0.4F, 0.6F, 0.8F, 1.0F };
                        LinearGradient paintGradient = new LinearGradient(0.0F, 0.0F, 200.0F, 0.0F, StyledTextRenderer.SUNSET_COLORS, positions, Shader.TileMode.REPEAT);
                        this.fxButtons[i].getPaint().setShader(paintGradient);
                        break;
                    }
                    case 15: {
                        float[] positions = { 0.2F, 0.5F, 0.8F };
                        LinearGradient paintGradient = new LinearGradient(0.0F, 0.0F, 200.0F, 0.0F, StyledTextRenderer.TRIPLE_COLORS, positions, Shader.TileMode.REPEAT);
                        this.fxButtons[i].getPaint().setShader(paintGradient);
                        break;
                    }
                    case 20: {
                        // If BitmapUtil.tileShader is still null, setShader(null) leaves this
                        // label without a shader.
                        Shader paintGradient = BitmapUtil.tileShader;
                        this.fxButtons[i].getPaint().setShader(paintGradient);
                        break;
                    }
                    case 0:
                    case 32:
                    case 33: {
                        float[] positions = { 0.0F, 0.14F, 0.28F, 0.42F, 0.56F, 0.7F, 0.85F };
                        LinearGradient paintGradient = new LinearGradient(0.0F, 0.0F, 200.0F, 0.0F, StyledTextRenderer.RAINBOW_COLORS, positions, Shader.TileMode.REPEAT);
                        this.fxButtons[i].getPaint().setShader(paintGradient);
                        break;
                    }
                    case 2: {
                        int[] colors = { -6525904, -3236791, -538769, -598400, -268132 };
                        float[] positions = { 0.0F, 0.250F, 0.5F, 0.75F, 0.90F };
                        // Five colors on five positions; the last stop is 0.90, so the final color
                        // holds from 0.9 to the end of each 200 px tile before the pattern
                        // repeats.
                        LinearGradient paintGradient = new LinearGradient(0.0F, 0.0F, 0.0F, 200.0F, colors, positions, Shader.TileMode.REPEAT);
                        this.fxButtons[i].getPaint().setShader(paintGradient);
                        break;
                    }
                    case 8: {
                        int[] colors = { -1710619, -3026479, -1, -1, -3026479, -1710619 };
                        float[] positions = { 0.0F, 0.2F, 0.4F, 0.5F, 0.6F, 0.8F };
                        LinearGradient paintGradient = new LinearGradient(0.0F, 0.0F, 0.0F, 200.0F, colors, positions, Shader.TileMode.REPEAT);
                        this.fxButtons[i].getPaint().setShader(paintGradient);
                        break;
                    }
                    case 26: {
                        fxButtons[i].setTextColor(-47872);
                        break;
                    }
                    case 27: {
                        fxButtons[i].setTextColor(-49023);
                        break;
                    }
                    case 38: {
                        fxButtons[i].setTextColor(-4915456);
                        break;
                    }
                }
                // The tag is set after the switch; it is the effect id that both the click and
                // refreshFx read.
                this.fxButtons[i].setTag(IntTables.colorFxIds[i]);
                this.fxButtons[i].setOnClickListener(fxClickListener);
                buttonRow.addView(this.fxButtons[i]);
            }
        }

        /**
         * Presses the buttons whose text color equals the current text color; refreshFx, run after
         * it by every caller here, may unpress them again.
         */
        public final void refreshColors() {
            int i = preViewer.getTextColor();
            for (int j = 0; j < this.colorButtons.length; j++) {
                if (colorButtons[j].getTextColors().getDefaultColor() == i) {
                    colorButtons[j].setBackgroundResource(R.drawable.background_pressed);
                } else {
                    colorButtons[j].setBackgroundResource(R.drawable.background_unpressed);
                }
            }
        }

        /**
         * With null settings nothing changes, not even the effect buttons' backgrounds. Otherwise
         * each effect button is reset to unpressed and pressed again if its effect is active, so
         * several effects can show pressed at once.
         */
        public final void refreshFx() {
            boolean[] fxSettings = preViewer.getTextFxSettings();
            if (fxSettings != null) {
                for (int i = 0; i < fxButtons.length; i++) {
                    fxButtons[i].setBackground(activity.getResources().getDrawable(R.drawable.background_unpressed));
                    if (fxSettings[EditorControls.parseTagValue(fxButtons[i].getTag().toString())]) {
                        int j = 0;
                        while (j < colorButtons.length) {
                            colorButtons[j].setBackgroundResource(R.drawable.background_unpressed);
                            j++;
                        }
                        fxButtons[i].setBackground(activity.getResources().getDrawable(R.drawable.background_pressed));
                    }
                }
            }
        }

        final EditorControls getEditorControls() {
            return EditorControls.this;
        }
    }

    /**
     * Builds the background tab: a transparent button, a row of background palette cells 50 dp
     * wide, and the image ratio button that cycles AppSettings.imageRatio.
     */
    public final class BackgroundPanel {
        private TextView[] colorViews;

        BackgroundPanel() {
            // Opening this tab runs only selectMenu; the alpha value reaches the shared seek bar
            // through SeekBarPanel's visibility listener.
            activity.findViewById(R.id.showBackground).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectMenu(v.getId());
                }
            });
            activity.findViewById(R.id.backgroundButtonTransparent).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Sets only the alpha to 0; the chosen background color is left as it is.
                    preViewer.setBackgroundAlpha(0);
                }
            });
            this.colorViews = new TextView[ColorUtil.backgroundPalette.length];
            LinearLayout buttonRow = (LinearLayout) activity.findViewById(R.id.layoutBackgroundColor);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, context.getResources().getDisplayMetrics()), LinearLayout.LayoutParams.MATCH_PARENT);
            buttonParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, context.getResources().getDisplayMetrics()), 0);
            View.OnClickListener colorClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // Each cell's tag is its palette color as an Integer, parsed back to the int
                    // color here.
                    preViewer.setBackgroundColor(Integer.parseInt(v.getTag().toString()));
                }
            };
            for (int i = 0; i < this.colorViews.length; i++) {
                this.colorViews[i] = new TextView(EditorControls.this.context);
                this.colorViews[i].setBackgroundColor(ColorUtil.backgroundPalette[i]);
                this.colorViews[i].setTag(ColorUtil.backgroundPalette[i]);
                this.colorViews[i].setLayoutParams(buttonParams);
                this.colorViews[i].setOnClickListener(colorClickListener);
                buttonRow.addView(this.colorViews[i]);
            }
            final TextView ratioButton = (TextView) activity.findViewById(R.id.imageRatioButton);
            // Without a PreViewer the ratio button is hidden and gets no listener.
            if (preViewer == null) {
                ratioButton.setVisibility(View.GONE);
            } else {
                ratioButton.setText(formatRatio(AppSettings.imageRatio));
                ratioButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Steps AppSettings.imageRatio through 169, 1610, 34, 916, 1016, 11, 43
                        // and back to 169. A value outside this cycle stays as it is, though the
                        // label and bounds are still refreshed.
                        switch (AppSettings.imageRatio) {
                            default:
                                break;
                            case 169:
                                AppSettings.imageRatio = 1610;
                                break;
                            case 1610:
                                AppSettings.imageRatio = 34;
                                break;
                            case 34:
                                AppSettings.imageRatio = 916;
                                break;
                            case 916:
                                AppSettings.imageRatio = 1016;
                                break;
                            case 1016:
                                AppSettings.imageRatio = 11;
                                break;
                            case 11:
                                AppSettings.imageRatio = 43;
                                break;
                            case 43:
                                AppSettings.imageRatio = 169;
                                break;
                        }
                        ratioButton.setText(formatRatio(AppSettings.imageRatio));
                        preViewer.updateBounds();
                    }
                });
            }
        }

        /**
         * Maps each ratio value to an entry of R.array.imageRatio_list_titles: 11, 43, 169, 1610,
         * 34, 916 and 1016 give entries 0 to 6, so 34 gives entry 4. Any other value falls back to
         * entry 0, the same title as 11, and the array needs at least 7 entries.
         */
        final String formatRatio(int ratio) {
            String title = activity.getResources().getStringArray(R.array.imageRatio_list_titles)[0];
            switch (ratio) {
                default:
                    break;
                case 11:
                    title = activity.getResources().getStringArray(R.array.imageRatio_list_titles)[0];
                    break;
                case 43:
                    title = activity.getResources().getStringArray(R.array.imageRatio_list_titles)[1];
                    break;
                case 169:
                    title = activity.getResources().getStringArray(R.array.imageRatio_list_titles)[2];
                    break;
                case 1610:
                    title = activity.getResources().getStringArray(R.array.imageRatio_list_titles)[3];
                    break;
                case 34:
                    title = activity.getResources().getStringArray(R.array.imageRatio_list_titles)[4];
                    break;
                case 916:
                    title = activity.getResources().getStringArray(R.array.imageRatio_list_titles)[5];
                    break;
                case 1016:
                    title = activity.getResources().getStringArray(R.array.imageRatio_list_titles)[6];
            }
            return title;
        }
    }

    /**
     * Reuses the controlPreset list for fonts: each time the font tab opens, a new FontAdapter
     * bound to the PreViewer and a new horizontal layout manager replace what the list had.
     * Reopening the preset tab sets presetAdapter back.
     */
    public final class FontPanel {
        FontPanel() {
            activity.findViewById(R.id.showFont).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectMenu(v.getId());

                    FontAdapter fontAdapter = new FontAdapter(context, preViewer);

                    RecyclerView mRecyclerView = (RecyclerView) activity.findViewById(R.id.controlPreset);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setAdapter(fontAdapter);
                }
            });
        }
    }
}
