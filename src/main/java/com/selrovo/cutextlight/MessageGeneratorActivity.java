/*
 * Runs the message editor. onCreate reads the launch extras, feeds every edit of the text field
 * into the PreViewer, builds the EditorControls panels and chooses the share options from the
 * launching intent's string. Pattern and photo picks come back through onActivityResult and go
 * straight to the preview. The saved project is loaded only on the first window focus, which sets
 * started. onPause writes the project back through saveProject, which returns early until that
 * load has run, so a pause before the first focus never overwrites a project with an empty editor.
 */
package com.selrovo.cutextlight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.selrovo.cutextlight.activities.PatternPickActivity;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.ImageLoader;
import com.selrovo.cutextlight.levels.ParseUtil;

import java.io.File;

/**
 * The message editor: one styled text on a background, at the ratio of AppSettings.imageRatio,
 * shared as an image or returned to the caller.
 */
public class MessageGeneratorActivity extends AppCompatActivity {
	private final int selectLineRequest = 23;
	private final int patternRequest = 500;
	private final int photoShaderRequest = 600;

	PreViewer preViewer;
	EditorControls controlPanels;
	/**
	 * These panels are kept in fields because the preview's click handler passes them to
	 * refreshOpenPanel and onActivityResult uses textSizePanel; the panels created without a field
	 * matter only through what their constructors do.
	 */
	EditorControls.TextSizePanel textSizePanel;
	EditorControls.HorizontalAlignPanel horizontalAlignPanel;
	EditorControls.VerticalAlignPanel verticalAlignPanel;
	EditorControls.TextColorPanel textColorPanel;
	EditorControls.TextFxPanel textFxPanel;
	EditorControls.BgFxPanel bgFxPanel;
	EditorControls.StrokeColorPanel strokeColorPanel;
	private EditText editText;
	/**
	 * Set on the first window focus; it stops a second load and is what lets saveProject write.
	 */
	private boolean started = false;

	/**
	 * onCreate overwrites these with the launch extras; an empty projectPath or a false
	 * useProjectSave turns saving off.
	 */
	private String projectPath = "";
	private String projectTitle = "";
	private boolean useProjectSave = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes before setContentView and returns, so nothing below touches views that were
		// never inflated.
		if (AppUtil.hasBrokenResources()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		setContentView(R.layout.activity_messagegenerator);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The launch must carry extras that include gotIntent: both are dereferenced here, and
		// gotIntent again at the share-row choice, without a null check.
		String gotIntent = getIntent().getExtras().getString("gotIntent");
		projectPath = getIntent().getExtras().getString("projectPath");
		projectTitle = getIntent().getExtras().getString("projectTitle");
		useProjectSave = getIntent().getExtras().getBoolean("useProjectSave");

		preViewer = (PreViewer) findViewById(R.id.PreViewer);
		preViewer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// The message is typed in the always visible edit field, with the character strip below.
		editText = (EditText) findViewById(R.id.editMain);
		editText.setTypeface(FontManager.catTypeface);
		// Every change, including the setText calls in onWindowFocusChanged, copies the whole text
		// into the preview; that is how the first-focus tip or the restored text reaches it.
		editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				preViewer.setText(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		editText.setVisibility(View.VISIBLE);
		findViewById(R.id.controlCacat).setVisibility(View.VISIBLE);

		// The colour pickers and the background photo belong to the photo editor.
		for (int id : new int[]{R.id.textColorButtonPalette, R.id.strokeColorButtonPalette,
				R.id.backColorButtonPalette, R.id.backgroundButtonPhoto}) {
			findViewById(id).setVisibility(View.GONE);
		}
		findViewById(R.id.textColorButtonPattern).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MessageGeneratorActivity.this, PatternPickActivity.class), patternRequest);
			}
		});
		findViewById(R.id.textColorButtonPhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
				startActivityForResult(Intent.createChooser(intent, ""), photoShaderRequest);
			}
		});
		// A tap selects a line of the preview; the open panel then shows that line's state.
		preViewer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controlPanels.refreshOpenPanel(horizontalAlignPanel, verticalAlignPanel, textFxPanel, bgFxPanel,
						textSizePanel, textColorPanel, strokeColorPanel);
			}
		});

		controlPanels = new EditorControls(this, this, false);
		controlPanels.new PresetPanel();
		controlPanels.new FontPanel();
		horizontalAlignPanel = controlPanels.new HorizontalAlignPanel();
		verticalAlignPanel = controlPanels.new VerticalAlignPanel();
		controlPanels.new BackgroundPanel();
		textColorPanel = controlPanels.new TextColorPanel();
		textFxPanel = controlPanels.new TextFxPanel();
		bgFxPanel = controlPanels.new BgFxPanel();
		strokeColorPanel = controlPanels.new StrokeColorPanel();
		controlPanels.new SeekBarPanel();
		controlPanels.new InputFieldPanel(editText);
		textSizePanel = controlPanels.new TextSizePanel();

		// The share row follows the launch, as in the photo editor: sharing from the home screen
		// or a content link, the save-and-finish reply to a Messenger thread, or the send back to
		// another calling app.
		controlPanels.new FullScreenPanel();
		// indexOf must be above 0, so MAIN at the very start of the string does not count. The
		// string Intent.toString gives for the home launch begins with "Intent { act=", so MAIN
		// sits at a positive index there.
		if (gotIntent.indexOf("MAIN") > 0 || gotIntent.contains("content://")) {
			controlPanels.new MessengerShareOption();
			controlPanels.new ShareOption();
			controlPanels.new GenericShareOption();
		} else if (gotIntent.contains(getResources().getStringArray(R.array.packageName)[0])) {
			controlPanels.new SaveResultOption();
		} else {
			controlPanels.new SendResultOption(gotIntent.contains("flg=0x1000000") ? 1 : 2);
		}
		findViewById(R.id.showShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controlPanels.selectMenu(R.id.showShare);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are acted on; a cancelled pick leaves the preview as it was.
		if (requestCode == selectLineRequest && resultCode == RESULT_OK) {
			textSizePanel.applyInputSize();
		} else if (requestCode == patternRequest && resultCode == RESULT_OK) {
			preViewer.setPattern(data.getExtras().getString("pattern"));
		} else if (requestCode == photoShaderRequest && resultCode == RESULT_OK) {
			try {
				// resolvePath throws when the picked image can't be read; the exception is
				// dropped, so the current fill stays.
				preViewer.setPhotoShader(ImageLoader.resolvePath(this, data.getData()));
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A saved project is restored on the first focus; a new one starts with a tip.
		if (hasFocus && !started) {
			started = true;
			// File.length is 0 both for a missing sidecar and for an empty one, so either case
			// starts a new message with a tip.
			File projectFile = new File(projectPath + ".cu");
			if (projectFile.length() == 0) {
				editText.setText(AppSettings.randomTip(this));
			} else {
				// Records are separated by RT;CrLf, as saveProject writes them. split drops the
				// empty piece after the trailing separator, and only record 34, the viewer data,
				// is read here.
				String[] items = AppUtil.readFile(projectFile.toString()).split("RT;CrLf");
				for (int c = 0; c < items.length; c++) {
					if (ParseUtil.parseLeadingInt(items[c]) == 34) {
						preViewer.setSerializedData(ParseUtil.getAfterColon(items[c]));
					}
				}
				// Copying the restored text into the field also runs the watcher, which sets the
				// same text on the preview again.
				editText.setText(preViewer.getText());
			}
		}
	}

	@Override
	public void onPause() {
		// Saving runs on every pause, so leaving the editor by any route keeps the message.
		saveProject();
		super.onPause();
	}

	/**
	 * Writes "33:title" and "34:viewer data" to the sidecar, and the message image to projectPath,
	 * which the project picker lists.
	 */
	final void saveProject() {
		if (!started || !useProjectSave || projectPath.equals("")) {
			return;
		}
		AppUtil.writeFile(projectPath + ".cu", "33:" + projectTitle + "RT;CrLf" + "34:" + preViewer.getSerializedData() + "RT;CrLf");
		// The screenshot is renamed onto projectPath itself, the name without the .cu suffix, so
		// the project's image and its sidecar share one base name.
		AppUtil.saveScreenshot(false, preViewer).renameTo(new File(projectPath));
	}
}
