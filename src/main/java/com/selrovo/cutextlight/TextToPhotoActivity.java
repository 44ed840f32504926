/*
 * An Android editor screen that places styled text boxes over a photo or a blank canvas, then
 * saves or shares the result as an image. onCreate wires the views and builds ControlPanels with
 * its inner panels, and onActivityResult sends each picker or camera result either to the text-box
 * viewer or to showPhoto. onWindowFocusChanged runs once after the first layout: it widens the top
 * menu, picks result options from the gotIntent string, and calls loadProject, which restores a
 * ".cu" project file or opens the photo picker. The static AppSettings.busy flag is shared state
 * that gates showPhoto, saveProject and the save button; it is set before leaving for another
 * activity and cleared on return. saveImage renders the boxes onto a bitmap sized from photoFile,
 * and both SaveImageTask and every share option shown here call it.
 */
package com.selrovo.cutextlight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selrovo.cutextlight.activities.ColorPickerActivity;
import com.selrovo.cutextlight.activities.HelpActivity;
import com.selrovo.cutextlight.activities.PatternPickActivity;
import com.selrovo.cutextlight.activities.SettingsActivity;
import com.selrovo.cutextlight.customview.OptionButton;
import com.selrovo.cutextlight.customview.StrokeTextView;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.BitmapUtil;
import com.selrovo.cutextlight.levels.ImageLoader;
import com.selrovo.cutextlight.levels.ParseUtil;

import java.io.File;

public class TextToPhotoActivity extends AppCompatActivity implements OnClickListener {
	/***************
	 * Constants
	 ***************/
	private final int loadPhotoRequest = 100;
	/**
	 * Request codes for startActivityForResult, together with loadPhotoRequest above. They are
	 * final with constant initializers, so they are constant expressions and can serve as case
	 * labels in onActivityResult; each must be distinct for that switch to route results
	 * correctly.
	 */
	private final int takePhotoRequest = 200;
	private final int settingsRequest = 13;
	private final int patternRequest = 500;
	private final int photoShaderRequest = 600;
	private final int photoBgRequest = 700;
	private final int selectLineRequest = 23;
	private final int textColorRequest = 24;
	private final int backColorRequest = 25;
	private final int strokeColorRequest = 26;

	/****
	 * UI
	 ****/
	private ImageView photoViewer;
	/**
	 * Holds the boxes, the selected index, the crop box and the displayed image size
	 * (imageWidth/imageHeight) that the save and crop code scale from.
	 */
	TextBoxViewer textBoxViewer;

	public ControlPanels controlPanels;
	public EditorControls.FontPanel fontPanel;
	public EditorControls.HorizontalAlignPanel horizontalAlignPanel;
	public EditorControls.VerticalAlignPanel verticalAlignPanel;
	public EditorControls.BackgroundPanel backgroundPanel;
	public EditorControls.TextColorPanel textColorPanel;
	public EditorControls.TextFxPanel textFxPanel;
	public EditorControls.BgFxPanel bgFxPanel;
	public EditorControls.StrokeColorPanel strokeColorPanel;
	public EditorControls.TextSizePanel textSizePanel;
	private EditText editText;
	private AdView adView;
	/**
	 * Set true only by showPhoto once a photo is displayed. layoutTextBox, the crop button and
	 * CropPhotoTask check it, so cropping stays unavailable on a blank canvas.
	 */
	boolean photoLoaded = false;
	/**
	 * Makes the setup in onWindowFocusChanged run once, on the first focus gain after layout.
	 */
	private boolean layoutMeasured = false;
	private boolean adShown = false;
	/**
	 * Current photo source, replaced by a gallery pick, the camera, a crop or a loaded project.
	 * Null means a blank canvas: saveImage then renders a transparent PNG and saveProject a white
	 * thumbnail.
	 */
	private File photoFile;
	/**
	 * Read from the launching extras and tested only by substring, in onCreate and
	 * onWindowFocusChanged, to choose which share and result options appear.
	 */
	private String gotIntent;

	AlertDialog exitDialog = null;

	private ProgressDialog progressDialog;
	/**
	 * Outcome of the last background save. A value of -1 matches neither case in
	 * SaveImageTask.onPostExecute, so no toast is shown for it.
	 */
	int saveResult = -1;
	String errorMessage = "";
	private final int saveStateOk = 0;
	private final int saveStateFailed = 1;

	/**
	 * projectPath is the base path. The ".cu" text file and the WEBP thumbnail are both written
	 * from it, and an empty path disables project saving.
	 */
	private String projectPath = "";
	private String projectTitle = "";
	private boolean useProjectSave = true;

	/**
	 * Converts density-independent pixels with the display metrics and truncates toward zero. For
	 * example, 55dp at density 2.0 gives 110px.
	 */
	private int dpToPx(int dp) {
		Resources r = getResources();
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaves before setContentView, and the return keeps the rest of onCreate from touching
		// views that were never inflated.
		if (AppUtil.hasBrokenResources()) {
			setResult(RESULT_CANCELED);
			AppSettings.busy = true;
			finish();
			return;
		}

		setContentView(R.layout.activity_texttophoto);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		AppUtil.checkResources(this);

		// busy stays true until loadProject or a picker result clears it, so saveProject and
		// showPhoto do nothing before the project is restored.
		AppSettings.busy = true;

		// setStatusBarColor exists only from API 21, hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.bgBrown));
		}

		// The launching intent must carry these extras. gotIntent must be non-null, because
		// indexOf and contains are called on it later.
		gotIntent = getIntent().getExtras().getString("gotIntent");
		projectPath = getIntent().getExtras().getString("projectPath");
		projectTitle = getIntent().getExtras().getString("projectTitle");
		useProjectSave = getIntent().getExtras().getBoolean("useProjectSave");

		photoViewer = (ImageView) findViewById(R.id.photoViewer);

		//EditText Text Input
		editText = (EditText) findViewById(R.id.editMain);
		// Every edit is copied into the viewer as soon as it happens, so the preview tracks the
		// input field live.
		editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				textBoxViewer.setText(s.toString()); //Sync  TextBox to EditText
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}
		});

		//TextBox Viewer
		textBoxViewer = (TextBoxViewer) findViewById(R.id.PreViewer);
		textBoxViewer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		textBoxViewer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { //Empty space to open input
				// A tap that began on the edit handle opens the input field and the flag is
				// cleared, so the next tap is handled normally. Any other tap refreshes the open
				// panel and hides the input, and errors from that are ignored.
				if (textBoxViewer.editHandleDown) {
					showTextInput();
					textBoxViewer.editHandleDown = false;
				} else {
					try {
						controlPanels.refreshOpenPanel(horizontalAlignPanel, verticalAlignPanel, textFxPanel, bgFxPanel,
								textSizePanel, textColorPanel, strokeColorPanel);
						hideTextInput();
					} catch (Exception ex) {
					}
				}
			}
		});

		//Initiate Controls
		controlPanels = new ControlPanels(this, this);
		// Panels are inner classes of controlPanels and need it created first.
		fontPanel = controlPanels.new FontPanel();
		horizontalAlignPanel = controlPanels.new HorizontalAlignPanel();
		verticalAlignPanel = controlPanels.new VerticalAlignPanel();
		backgroundPanel = controlPanels.new BackgroundPanel();
		textColorPanel = controlPanels.new TextColorPanel();
		textFxPanel = controlPanels.new TextFxPanel();
		bgFxPanel = controlPanels.new BgFxPanel();
		strokeColorPanel = controlPanels.new StrokeColorPanel();
		// These panels are created only for their side effects on the shared controls; no
		// reference to them is kept.
		controlPanels.new SeekBarPanel();

		controlPanels.new InputFieldPanel(editText);
		controlPanels.new PhotoMessengerShareOption();
		textSizePanel = controlPanels.new TextSizePanel();

		// indexOf(...) > 0 needs "MAIN" after the first character, so a string that begins with it
		// does not match. The extra share options are added only in this case, while
		// onWindowFocusChanged adds result options in the opposite case.
		if (gotIntent.indexOf("MAIN") > 0 || gotIntent.contains("content://")) {
			controlPanels.new PhotoMessengerShareOption();
			controlPanels.new PhotoShareOption();
			controlPanels.new PhotoGenericShareOption();
		}

		// busy is cleared before saveProject because saveProject returns early while busy is true.
		OnClickListener shareClicked = new OnClickListener() {
			@Override
			public void onClick(View v) {
				controlPanels.selectMenu(R.id.showShare);
				AppSettings.busy = false;
				saveProject();
			}
		};
		findViewById(R.id.showShare).setOnClickListener(shareClicked);
		controlPanels.new PresetPanel();
		controlPanels.new CropRatioButtons();

		// Picks a gallery image to fill the text with; the result returns under
		// photoShaderRequest.
		StrokeTextView photoColorFxPhoto = (StrokeTextView) findViewById(R.id.textColorButtonPhoto);
		photoColorFxPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSettings.busy = true;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, ""),
						photoShaderRequest);
			}
		});
		StrokeTextView photoColorFxPattern = (StrokeTextView) findViewById(R.id.textColorButtonPattern);
		photoColorFxPattern.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addBoxIntent = new Intent(TextToPhotoActivity.this,
						PatternPickActivity.class);
				startActivityForResult(addBoxIntent, patternRequest);
			}
		});
		TextView bgPhoto = (TextView) findViewById(R.id.backgroundButtonPhoto);
		bgPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A background photo can be picked only while a box is selected; with
				// selectedIndex -1 the tap does nothing.
				if (textBoxViewer.selectedIndex != -1) {
					AppSettings.busy = true;
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, ""),
							photoBgRequest);
				}
			}
		});
		editText.setTypeface(FontManager.catTypeface);

		findViewById(R.id.hideInputControl).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						hideTextInput();
					}
				});

		LinearLayout saveContainer = ((LinearLayout) findViewById(R.id.controlShareLayout));
		LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(
				dpToPx(55), dpToPx(55));
		linearLayout.setMargins(dpToPx(15), 0, 0, 0);

		// Of the two option arrays, only index 6 of the 19-entry array is set; the 42-entry array
		// is passed all false.
		boolean[] buttonFlags = new boolean[19];
		buttonFlags[6] = true;
		OptionButton saveButton = new OptionButton(this,
				getString(R.string.icSave), 0xffffffff, 0xff010101, 0xff13b0a5,
				new boolean[42], buttonFlags,
				FontManager.getTypeface("\uace0\uc591\uccb4"));
		saveButton.setLayoutParams(linearLayout);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving runs only while busy is false. The project is saved first, then
				// the flag is set, which blocks repeat taps, saveProject and showPhoto until
				// SaveImageTask.onPostExecute clears it. saveResult and errorMessage are reset so
				// an earlier run's outcome is not reported.
				if (AppSettings.busy == false) {
					saveProject();
					saveResult = -1;
					errorMessage = "";
					AppSettings.busy = true;
					try {
						new SaveImageTask().execute();
					} catch (Exception ex) {
					}
				}
			}
		});
		// Inserted at index 0. setupSizeSpinner later also inserts at index 0, so the spinner ends
		// up ahead of the save button in the row.
		saveContainer.addView(saveButton, 0);

		//Spinner
		setupSizeSpinner();

		//Ad
		adView = (AdView) findViewById(R.id.adView);

		// An ad is requested only while AppSettings.ready is false. Otherwise the view is
		// destroyed and hidden at once.
		if (AppSettings.ready == false) {
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("8B3B34F8CF755ECDD545FE6EA908D70D").build();

			adView.loadAd(adRequest);
			adShown = true;
		} else {
			hideAd();
		}

		//Crop
		findViewById(R.id.cropButtonDone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The crop runs off the main thread. Its onPostExecute shows the new
							// file, and any failure to start the task is ignored.
							new CropPhotoTask().execute();
						} catch (Exception ex) {
						}
					}
				});
		findViewById(R.id.showCropPhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoLoaded) {
					controlPanels.selectMenu(v.getId());
					return;
				}
			}
		});

		// Each of the three palette buttons opens the same picker with its own request code.
		// onActivityResult reads the "color" extra and applies it as text, stroke or background
		// color.
		findViewById(R.id.textColorButtonPalette).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TextToPhotoActivity.this,
								ColorPickerActivity.class);
						startActivityForResult(intent, textColorRequest);
					}
				});
		findViewById(R.id.strokeColorButtonPalette).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TextToPhotoActivity.this,
								ColorPickerActivity.class);
						startActivityForResult(intent, strokeColorRequest);
					}
				});
		findViewById(R.id.backColorButtonPalette).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TextToPhotoActivity.this,
								ColorPickerActivity.class);
						startActivityForResult(intent, backColorRequest);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_texttophoto, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Runs before the switch for every item, including ids passed on to super.
		textBoxViewer.onEditFinished();
		switch (id) {
			case R.id.action_takePhoto:
				// busy is raised so that onPause skips saveProject while the camera is open. The
				// result handler finds the photo by calling buildFilePath again with the same
				// arguments, so both calls must yield the same path.
				AppSettings.busy = true;
				Intent takeCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String filePath = AppSettings.buildFilePath(false, 0, "cam");
				File cameraFile = new File(filePath);
				takeCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile));
				startActivityForResult(takeCameraIntent, takePhotoRequest);
				break;
			case R.id.action_loadPhoto:
				pickPhoto();
				break;
			case R.id.action_addTextBox:
				if (textBoxViewer.addTextBox()) {
					showTextInput();
				}
				break;
			case R.id.action_settings:
				Intent settingsIntent = new Intent(TextToPhotoActivity.this,
						SettingsActivity.class);
				startActivityForResult(settingsIntent, settingsRequest);
				break;
			// Opens the store link first, and if no activity can handle it, retries with the
			// market URI.
			case R.id.action_rateThisApp:
				Uri marketUri = Uri.parse(getResources().getString(
						R.string.storeURI)
						+ getPackageName());
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException ex) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(getResources().getString(R.string.marketURI)
							+ getPackageName())));
				}
				break;
			case R.id.action_recommandToFriends:
				String subject = getResources().getString(R.string.app_name);
				String bodyText = getResources().getString(R.string.storeURI)
						+ getPackageName();
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The empty recipient and CC entries leave the addresses to the user in the chosen
				// app.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""}); // recipients
				emailIntent.putExtra(Intent.EXTRA_CC, new String[]{""});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.setType(getResources().getString(R.string.textMime));
				emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);

				startActivity(Intent.createChooser(emailIntent, getString(R.string.recommend)));
				break;
			case R.id.help:
				startActivity(new Intent(this, HelpActivity.class));
				break;
			case R.id.contactDeveloper:
				startActivity(Intent.createChooser(new Intent(
						Intent.ACTION_SENDTO, Uri.fromParts("mailto",
						"support@mail.example", null)), "Send email..."));
				break;
			default:
				// Unhandled ids go to the superclass; every handled case returns true.
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * busy is set before the chooser opens, so onPause does not save a project while the picker is
	 * in front. onActivityResult clears it again.
	 */
	private void pickPhoto() {
		AppSettings.busy = true;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, ""),
				loadPhotoRequest);
	}

	public void showTextInput() {
		// The field is filled from the viewer, and the cursor is placed at the end of the text,
		// before the field is shown.
		editText.setText(textBoxViewer.getText());
		editText.setSelection(textBoxViewer.getText().length());
		editText.setVisibility(View.VISIBLE);

		findViewById(R.id.controlCacat).setVisibility(View.VISIBLE);
		findViewById(R.id.hideInputControl).setVisibility(View.VISIBLE);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the soft keyboard even though the field only just became visible.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		editText.requestFocus();
	}

	public void hideTextInput() {
		// Looks the field up by id again and hides it along with its controls. Passing the field's
		// window token lets the keyboard close.
		EditText editText = (EditText) findViewById(R.id.editMain);
		editText.setVisibility(View.GONE);

		findViewById(R.id.controlCacat).setVisibility(View.GONE);
		findViewById(R.id.hideInputControl).setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including a cancelled one, clears busy. Each picker or camera
		// launch sets it true first, so the onPause saveProject is skipped while the other
		// activity is open, and showPhoto and saves can run again once control returns.
		AppSettings.busy = false;
		switch (requestCode) {
			// The size is applied only when a successful result arrives and the viewer already has
			// a text printer.
			case selectLineRequest:
				if (resultCode == RESULT_OK) {
					if (textBoxViewer != null
							&& textBoxViewer.getTextPrinter() != null) {
						textSizePanel.applyInputSize();
					}
				}
				break;
			case textColorRequest:
				if (resultCode == RESULT_OK) {
					// If the picker returns no "color" extra, opaque white is used.
					int color = data.getIntExtra("color", 0xffffffff);
					textBoxViewer.setTextColor(color);
				}
				break;
			case backColorRequest:
				if (resultCode == RESULT_OK) {
					int color = data.getIntExtra("color", 0xffffffff);
					textBoxViewer.setBackgroundColor(color);
				}
				break;
			case strokeColorRequest:
				if (resultCode == RESULT_OK) {
					int color = data.getIntExtra("color", 0xffffffff);
					textBoxViewer.setStrokeColor(color);
				}
				break;
			// The returned content Uri is resolved to a file path. Any failure, including a null
			// Uri, is swallowed, and the previous photo stays on screen.
			case loadPhotoRequest:
				if (resultCode == RESULT_OK) {
					try {
						photoFile = new File(ImageLoader.resolvePath(this,
								data.getData()));
						showPhoto(photoFile);
					} catch (Exception ex) {
					}
				}
				break;
			case settingsRequest:
				// Settings are reloaded whatever the result code, since the user may have changed
				// them before leaving by either route.
				AppSettings.loadSettings(this);
				break;
			case patternRequest:
				if (resultCode == RESULT_OK) {
					try {
						String bmpName = data.getExtras().getString("pattern");
						textBoxViewer.setPattern(bmpName);
					} catch (Exception ex) {
					}
				}
				break;
			case photoShaderRequest:
				if (resultCode == RESULT_OK) {
					try {
						textBoxViewer.setPhotoShader(ImageLoader.resolvePath(
								this, data.getData()));
					} catch (Exception ex) {
					}
				}
				break;
			case photoBgRequest:
				if (resultCode == RESULT_OK) {
					try {
						File bgPhotoFile = new File(ImageLoader.resolvePath(
								this, data.getData()));
						textBoxViewer.setPhotoBG(bgPhotoFile);
					} catch (Exception ex) {
					}
				}
				break;
			case takePhotoRequest:
				if (resultCode == RESULT_OK) {
					try {
						// The camera wrote to the path built before launch, so the same
						// buildFilePath call locates the file.
						photoFile = new File(AppSettings.buildFilePath(false, 0, "cam"));
						showPhoto(photoFile);
					} catch (Exception ex) {
					}
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation first. OK returns RESULT_CANCELED and clears busy before
		// finish, so the onPause that follows can still save the project.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.backPressed));
		builder.setPositiveButton(getText(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_CANCELED);
						AppSettings.busy = false;
						finish();
						if (exitDialog != null && exitDialog.isShowing()) {
							exitDialog.dismiss();
						}
					}
				});
		builder.setNegativeButton(getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						if (exitDialog != null && exitDialog.isShowing()) {
							exitDialog.dismiss();
						}
					}
				});

		builder.create().show();
	}

	/**
	 * Fits the photo inside photoViewer while keeping its aspect, and gives the text-box viewer
	 * the same displayed size. It does nothing while busy is true, apart from clearing the current
	 * image first.
	 */
	private void showPhoto(File file) {
		try {
			photoViewer.setImageResource(0);
			if (!AppSettings.busy) {
				// Only the dimensions in outWidth and outHeight are used here.
				BitmapFactory.Options options = BitmapUtil.decodeBounds(file);
				int viewWidth = photoViewer.getWidth();
				int viewHeight = photoViewer.getHeight();
				int reqWidth = options.outWidth;
				int reqHeight = options.outHeight;

				int photoRotation = BitmapUtil.getExifRotation(file.toString());
				// For a photo stored sideways (EXIF 90 or 270), the view sides are swapped so
				// fitting happens in the file's own orientation. For example, a 1080x1600 view is
				// treated as 1600x1080.
				switch (photoRotation) {
					case 90:
					case 270:
						viewWidth = photoViewer.getHeight();
						viewHeight = photoViewer.getWidth();
						break;
				}

				int scaledWidth;
				int scaledHeight;
				// The longer photo side is matched to the corresponding view side, and the other
				// side is derived from the photo's aspect.
				if (reqWidth > reqHeight) {
					scaledHeight = BitmapUtil.scaleByInverseAspect(
							options.outWidth, options.outHeight, viewWidth);
					scaledWidth = viewWidth;
				} else {
					scaledWidth = BitmapUtil.scaleByAspect(options.outWidth,
							options.outHeight, viewHeight);
					scaledHeight = viewHeight;
				}

				// fit the scaled size inside the view
				if (viewHeight < scaledHeight) {
					scaledWidth = BitmapUtil.scaleByAspect(options.outWidth,
							options.outHeight, viewHeight);
				} else {
					viewHeight = scaledHeight;
				}
				if (viewWidth < scaledWidth) {
					viewHeight = BitmapUtil.scaleByInverseAspect(
							options.outWidth, options.outHeight, viewWidth);
				} else {
					viewWidth = scaledWidth;
				}

				// Glide loads asynchronously: the image appears later, while the box layout below
				// uses the computed size right away. The disk cache is turned off for this
				// request.
				com.bumptech.glide.Glide
						.with(this)
						.asBitmap()
						.load(file)
						.apply(new com.bumptech.glide.request.RequestOptions().override(viewWidth, viewHeight).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).fitCenter().centerCrop())
						.into(photoViewer);

				// Swaps back to the on-screen orientation, because the text boxes are laid out
				// over the rotated display.
				switch (photoRotation) {
					case 90:
					case 270:
						int tempWidth = viewWidth;
						viewWidth = viewHeight;
						viewHeight = tempWidth;
						break;
				}
				// Must be set before layoutTextBox, which checks it to choose between the photo
				// size and the viewer's own size.
				photoLoaded = true;
				layoutTextBox(viewWidth, viewHeight);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Before any photo is loaded, the arguments are ignored and the whole viewer becomes the image
	 * area, which is why onWindowFocusChanged can pass 0, 0.
	 */
	private void layoutTextBox(int maxWidth, int maxHeight) {
		if (photoLoaded) {
			textBoxViewer.setImageSize(maxWidth, maxHeight);
			textBoxViewer.invalidate();
		} else {
			textBoxViewer.setImageSize(textBoxViewer.getWidth(),
					textBoxViewer.getHeight());
		}
	}

	/******
	 * Crop
	 ******/
	final class CropPhotoTask extends AsyncTask<String, Void, Object> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Maps the crop box from viewer coordinates onto a bitmap at the save size, then writes
		 * the cut-out as a JPEG. A missing photo or a null crop box leaves photoFile unchanged,
		 * and onPostExecute simply shows it again.
		 */
		@Override
		protected Object doInBackground(String... params) {
			try {
				if (photoLoaded) {
					Rect cropRect = textBoxViewer.getCropBox();
					if (cropRect == null) {
						return null;
					}

					BitmapFactory.Options options = BitmapUtil
							.decodeBounds(photoFile);
					int photoRotation = BitmapUtil.getExifRotation(photoFile
							.toString());

					// Uses AppSettings.textPhotoSize as the target height, the same setting the
					// size spinner writes.
					int saveHeight = AppSettings.textPhotoSize;
					if (saveHeight == -1) { // original
						saveHeight = options.outHeight;
					}
					int saveWidth = BitmapUtil.scaleByAspect(options.outWidth,
							options.outHeight, saveHeight);
					// Swaps to the on-screen orientation so the ratios compare like sides with
					// imageWidth and imageHeight.
					switch (photoRotation) {
						case 90:
						case 270:
							int tempWidth = saveWidth;
							saveWidth = saveHeight;
							saveHeight = tempWidth;
							break;
					}

					// Scales viewer coordinates up to the bitmap. For example, a saveWidth of 2000
					// over an imageWidth of 1000 gives a ratio of 2.0, so a crop left of 100
					// becomes offsetX 200.
					double widthRatio = (double) saveWidth
							/ (double) textBoxViewer.imageWidth;
					double heightRatio = (double) saveHeight
							/ (double) textBoxViewer.imageHeight;

					// submit().get() blocks until Glide finishes, which is allowed here because
					// doInBackground runs off the main thread.
					Bitmap buffer = com.bumptech.glide.Glide
							.with(TextToPhotoActivity.this)
							.asBitmap()
							.load(photoFile)
							.apply(new com.bumptech.glide.request.RequestOptions()
									.override(
											saveWidth,
											saveHeight)
									.fitCenter()
									.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
									.centerCrop())
							.submit().get();
					if (buffer != null) {
						int offsetX = (int) (cropRect.left * widthRatio);
						offsetX = offsetX < 0 ? 0 : offsetX;

						int offsetY = (int) (cropRect.top * heightRatio);
						offsetY = offsetY < 0 ? 0 : offsetY;

						int width = (int) (widthRatio * cropRect.width());
						// Clamps the size to the bitmap and then to what remains after the offset.
						// For example, offsetX 200 with a requested width of 1200 on a 1300-wide
						// bitmap gives a width of 1100, so createBitmap stays inside bounds.
						width = width > buffer.getWidth() ? buffer.getWidth()
								: width;
						width = (offsetX + width) > buffer.getWidth() ? (buffer
								.getWidth() - offsetX) : width;
						int height = (int) (cropRect.height() * heightRatio);
						height = height > buffer.getHeight() ? buffer
								.getHeight() : height;
						height = (offsetY + height) > buffer.getHeight() ? (buffer
								.getHeight() - offsetY) : height;

						// The crop goes to a new "c" path and photoFile is repointed to it once it
						// is written. The earlier file is left in place.
						File cropFile = new File(AppSettings.buildFilePath(false,
								0, "c"));
						BitmapUtil.saveBitmap(Bitmap.createBitmap(buffer,
								offsetX, offsetY, width, height), cropFile
								.toString(), CompressFormat.JPEG);
						photoFile = cropFile;
					}
				}
			} catch (Exception ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread and redisplays photoFile, which is either the new crop or
			// the unchanged file. If busy is true at this point, showPhoto draws nothing.
			textBoxViewer.onEditFinished();
			showPhoto(photoFile);
		}
	}

	final class SaveImageTask extends AsyncTask<String, Void, Object> {

		@Override
		protected void onPreExecute() {
			// Output directories are created before any file is written. The spinner dialog cannot
			// be cancelled, so the user waits for the result.
			AppSettings.createDirectories();

			progressDialog = new ProgressDialog(TextToPhotoActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getText(
					R.string.pleaseWait));
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Object doInBackground(String... params) {
			// true selects the gallery's autosave folder for this save. A zero-length file counts
			// as a failure, and only a successful file is sent to the media scanner.
			File targetSaveFile = saveImage(true);
			if (targetSaveFile == null) {
				saveResult = saveStateFailed;
			} else if (targetSaveFile.length() > 0) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse(targetSaveFile.toURI().toString())));

				saveResult = saveStateOk;
			} else {
				saveResult = saveStateFailed;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clears the busy flag the save button set, which re-enables saving and project
			// autosave.
			AppSettings.busy = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (saveResult) {
				case saveStateOk:
					Toast.makeText(
							TextToPhotoActivity.this,
							getResources().getString(R.string.saved), Toast.LENGTH_SHORT)
							.show();
					break;
				case saveStateFailed:
					Toast.makeText(
							TextToPhotoActivity.this,
							getResources()
									.getString(R.string.savingFailed),
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	/**
	 * Renders every box onto the photo, or onto a blank canvas, at the chosen size, and returns
	 * the written file. It returns null on failure, leaving the reason in errorMessage. The size
	 * setting fixes the width of a portrait image and the height of a landscape one, and the other
	 * side follows the aspect of the viewer's image.
	 */
	private File saveImage(boolean useCacheDir) {
		int finalHeight, finalWidth = AppSettings.textPhotoSize;
		int photoWidth = 0, photoHeight = 0, photoRotation = 0;
		if (photoFile != null) {
			BitmapFactory.Options options = BitmapUtil.decodeBounds(photoFile);
			photoRotation = BitmapUtil.getExifRotation(photoFile.toString());
			photoWidth = options.outWidth;
			photoHeight = options.outHeight;
		}

		// -1 means the photo's own size. With no photo this gives 0x0, and createBitmap then
		// throws, which is caught below, so null is returned.
		if (finalWidth == -1) {
			finalHeight = photoHeight;
			finalWidth = photoWidth;
		} else if (textBoxViewer.imageHeight > textBoxViewer.imageWidth) {
			// portrait
			finalHeight = BitmapUtil.scaleByInverseAspect(
					textBoxViewer.imageWidth, textBoxViewer.imageHeight,
					finalWidth);
		} else {
			// landscape
			finalHeight = finalWidth;
			finalWidth = BitmapUtil.scaleByAspect(textBoxViewer.imageWidth,
					textBoxViewer.imageHeight, finalHeight);
		}

		// The output is never larger than the photo. When the target exceeds it, both sides are
		// replaced by the photo's dimensions, swapped for 90 or 270 because the file is stored
		// sideways.
		if (photoFile != null) {
			switch (photoRotation) {
				case 90:
				case 270:
					if (finalWidth > photoHeight) { // limit scaleup
						finalHeight = photoWidth;
						finalWidth = photoHeight;
					}
					break;
				default:
					if (finalWidth > photoWidth) { // limit scaleup
						finalHeight = photoHeight;
						finalWidth = photoWidth;
					}
					break;
			}
		}

		File outputFile = null;
		try {
			Bitmap buffer = null;
			boolean usePNG = false;

			if (photoFile != null) {
				// from decoded photo file
				buffer = com.bumptech.glide.Glide
						.with(this)
						.asBitmap()
						.load(photoFile)
						.apply(new com.bumptech.glide.request.RequestOptions()
								.override(finalWidth,
										finalHeight)
								.fitCenter()
								.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
								.centerCrop())
						.submit().get();
				// A null bitmap is reported as a memory failure and nothing is written.
				if (buffer == null) {
					errorMessage = "Out of memory";
					return null;
				}
			} else {
				// blank image without photo
				buffer = Bitmap.createBitmap(finalWidth, finalHeight,
						Config.ARGB_8888);
				usePNG = true;
			}

			Canvas canvas = new Canvas(buffer);
			// Each box is resized to the output width before drawing, and its cached bitmap is
			// cleared afterwards.
			for (int i = 0; i < textBoxViewer.boxCount; i++) {
				textBoxViewer.resizeBox(finalWidth, i);
				textBoxViewer.drawBox(i, canvas);
				textBoxViewer.clearBoxBitmap(i);
			}

			if (usePNG) {
				outputFile = new File(AppSettings.buildFilePath(useCacheDir,
						CompressFormat.PNG.ordinal(), ""));
				BitmapUtil.saveBitmap(buffer, outputFile.toString(),
						CompressFormat.PNG);
			} else {
				// useCacheDir and the format ordinal are passed to buildFilePath, and the bitmap
				// is encoded in AppSettings.photoFormat.
				outputFile = new File(AppSettings.buildFilePath(useCacheDir,
						AppSettings.photoFormat.ordinal(), ""));
				BitmapUtil.saveBitmap(buffer, outputFile.toString(),
						AppSettings.photoFormat);
			}
		} catch (Exception ex) {
			errorMessage = ex.toString();
			outputFile = null;
		}
		return outputFile;
	}

	@Override
	public void onClick(View v) {
		// Activity-level click handling: it hides the keyboard, drops the ad once the app is
		// marked ready, and saves the project when the share view is clicked.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		if (AppSettings.ready && adShown) {
			hideAd();
		}
		switch (v.getId()) {
			case R.id.showShare:
				saveProject();
				break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !layoutMeasured) {
			// Runs once the views have real widths. If the top menu is narrower than the main
			// layout, each child gets a sixth of the gap. For example, 600 against 720 gives a
			// diff of -120, so each child grows by 20px, with weight 1 and a 1dp right margin.
			int widthDiff = findViewById(R.id.controlMeta).getWidth()
					- findViewById(R.id.layoutMain).getWidth();
			if (widthDiff < 0) {
				int buttonExtend = -(widthDiff / 6);
				LinearLayout topMenuLayout = (LinearLayout) findViewById(R.id.controlMeta);
				int childCount = topMenuLayout.getChildCount();
				for (int c = 0; c < childCount; c++) {
					View item = topMenuLayout.getChildAt(c);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							item.getWidth() + buttonExtend,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					params.setMargins(0, 0, dpToPx(1), 0);
					item.setLayoutParams(params);
				}
			}

			// No photo is loaded yet, so this sizes the box area to the whole viewer.
			layoutTextBox(0, 0);
			if (gotIntent.contains(getResources().getStringArray(R.array.packageName)[0])) {
				controlPanels.new PhotoSaveResultOption();
			} else if (gotIntent.indexOf("MAIN") < 0 && !gotIntent.contains("content://")) {
				if (gotIntent.contains("flg=0x1000000")) {
					controlPanels.new PhotoSendResultOption(1);
				} else {
					controlPanels.new PhotoSendResultOption(2);
				}
			}

			layoutMeasured = true;

			// Runs last, after layout, because showPhoto sizes the photo from photoViewer's
			// measured width and height.
			loadProject();
		}
	}

	/**
	 * Binds the editor controls to this activity; the true flag is passed to the EditorControls
	 * constructor. Each share option below overrides exportImage to render through
	 * saveImage(false).
	 */
	final class ControlPanels extends EditorControls {

		ControlPanels(Context context, Activity activity) {
			super(context, activity, true);
		}

		public final class PhotoShareOption extends ShareOption {

			@Override
			public File exportImage() {
				return saveImage(false);
			}

		}

		public final class PhotoGenericShareOption extends GenericShareOption {

			@Override
			public File exportImage() {
				return saveImage(false);
			}

		}

		public final class PhotoSendResultOption extends SendResultOption {

			PhotoSendResultOption(int index) {
				super(index);
			}

			@Override
			public File exportImage() {
				return saveImage(false);
			}
		}

		public final class PhotoSaveResultOption extends SaveResultOption {

			@Override
			public File exportImage() {
				return saveImage(false);
			}

			@Override
			public void shareTo(int id) {
				try {
					// Returns imageFile's Uri as the result data and closes the editor; id is not
					// used.
					Intent fileIntent = new Intent().setData(Uri.fromFile(imageFile));
					setResult(RESULT_OK, fileIntent);
					finish();
				} catch (Exception ex) {
				}
			}
		}

		public final class PhotoMessengerShareOption extends MessengerShareOption {

			@Override
			public File exportImage() {
				return saveImage(false);
			}
		}
	}

	@Override
	public void onPause() {
		// Errors are swallowed so that super.onPause, which Android requires, is always reached.
		try {
			saveProject();
			hideTextInput();
		} catch (Exception ex) {
		}
		super.onPause();
	}

	/**
	 * Writes the project as records joined by "RT;CrLf", each in the form number:value: 33 for the
	 * title, 35 for the photo path (only when the file is non-empty) and 34 for the serialized
	 * boxes. It also writes a WEBP thumbnail to projectPath itself. It does nothing while busy is
	 * true, when project saving is off, or when projectPath is empty.
	 */
	final void saveProject() {
		if (!useProjectSave || AppSettings.busy || projectPath.equals("")) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("33:" + projectTitle); builder.append("RT;CrLf");
		if (photoFile != null && photoFile.length() > 0) {
			builder.append("35:" + photoFile.toString()); builder.append("RT;CrLf");
		}
		builder.append("34:" + textBoxViewer.getSerializedData()); builder.append("RT;CrLf");

		AppUtil.writeFile(projectPath + ".cu", builder.toString());
		try {
			// With no usable photo, the thumbnail matches the viewer's size on white, and the
			// boxes that are not deleted are drawn at the viewer width.
			if (photoFile == null || photoFile.length() == 0) {
				int saveHeight = textBoxViewer.getHeight();
				int saveWidth = textBoxViewer.getWidth();
				Bitmap imageBitmap = Bitmap.createBitmap(saveWidth, saveHeight, Config.ARGB_4444);
				Canvas canvas = new Canvas(imageBitmap);
				canvas.drawColor(Color.WHITE);
				for (int c = 0; c < textBoxViewer.boxCount; c++) {
					if (!textBoxViewer.isBoxDeleted(c)) {
						textBoxViewer.resizeBox(saveWidth, c);
						textBoxViewer.drawBox(c, canvas);
						textBoxViewer.clearBoxBitmap(c);
					}
				}
				BitmapUtil.saveBitmapQuality80(imageBitmap, projectPath, CompressFormat.WEBP);
			} else {
				BitmapFactory.Options thumbnailOptions = BitmapUtil.decodeBounds(photoFile);

				// The thumbnail is 200dp tall, with its width taken from the photo's aspect. If
				// that is wider than the viewer, the width is capped to the viewer and the height
				// recomputed from the current thumbnail aspect.
				int thumbHeight = AppUtil.dpToPx(200, this);
				int thumbWidth = BitmapUtil.scaleByAspect(thumbnailOptions.outWidth, thumbnailOptions.outHeight, thumbHeight);
				if (thumbWidth > textBoxViewer.getWidth()) {
					thumbHeight = BitmapUtil.scaleByInverseAspect(thumbWidth, thumbHeight, textBoxViewer.getWidth());
					thumbWidth = textBoxViewer.getWidth();
				}
				Bitmap previewBitmap;
				Canvas canvas;
				try {
					int photoRotation = BitmapUtil.getExifRotation(photoFile.toString());
					// The sides are swapped for a sideways photo before decoding, since the file
					// is stored rotated.
					switch (photoRotation) {
						case 90:
						case 270:
							int tempHeight = thumbHeight;
							thumbHeight = thumbWidth;
							thumbWidth = tempHeight;
							break;
					}

					previewBitmap = BitmapUtil.loadScaledBitmap(photoFile.toString(), thumbHeight, thumbWidth);

					if (previewBitmap != null) {
						previewBitmap = BitmapUtil.scaleBitmap(previewBitmap, thumbWidth, thumbHeight);
					}

					canvas = new Canvas(previewBitmap);
				} catch (OutOfMemoryError e) {
					// graceful fallback
					previewBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Config.ARGB_4444);
					canvas = new Canvas(previewBitmap);
					canvas.drawColor(Color.WHITE);
				} catch (Exception e) {
					previewBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Config.ARGB_4444);
					canvas = new Canvas(previewBitmap);
					canvas.drawColor(Color.WHITE);
				}

				for (int c = 0; c < textBoxViewer.boxCount; c++) {
					if (!textBoxViewer.isBoxDeleted(c)) {
						textBoxViewer.resizeBox(thumbWidth, c);
						textBoxViewer.drawBox(c, canvas);
						textBoxViewer.clearBoxBitmap(c);
					}
				}
				BitmapUtil.saveBitmapQuality80(previewBitmap, projectPath, CompressFormat.WEBP);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * A missing or empty project file has a length of 0, which starts a fresh edit with the photo
	 * picker. Otherwise each record's leading number selects how it is restored; 33 and unknown
	 * numbers are skipped. For example, "35:" followed by a path sets photoFile to that path and
	 * shows it if the file is non-empty.
	 */
	private void loadProject() {
		File projectFile = new File(projectPath + ".cu");
		if (projectFile.length() == 0) {
			pickPhoto();
		} else {
			String data = AppUtil.readFile(projectFile.toString());
			String items[] = data.split("RT;CrLf");
			for (int c = 0; c < items.length; c++) {
				int mark = ParseUtil.parseLeadingInt(items[c]);
				switch (mark) {
					case 34: // TextBox
						textBoxViewer.setSerializedData(ParseUtil.getAfterColon(items[c]));
						break;
					case 35: // Photo file
						photoFile = new File(ParseUtil.getAfterColon(items[c]));
						if (photoFile.length() > 0) {
							// showPhoto does nothing while busy is true, so it is cleared
							// around the call and set again afterwards. The final reset below
							// leaves it false once loading ends.
							AppSettings.busy = false;
							showPhoto(photoFile);
							AppSettings.busy = true;
						} else {
							photoFile = null;
						}
						break;
				}
			}
			AppSettings.busy = false;
		}
	}

	/**
	 * The titles and values arrays are read by the same index, so they must have equal length and
	 * matching order. The entry whose value equals the current textPhotoSize is preselected.
	 */
	private void setupSizeSpinner() {
		AppCompatSpinner spinner = new AppCompatSpinner(this); //Spinner
		String[] photoSizes = getResources().getStringArray(R.array.PhotoSize_list_titles);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.support_simple_spinner_dropdown_item, photoSizes);
		spinner.setAdapter(spinnerArrayAdapter);
		for (int c = 0; c < photoSizes.length; c++) {
			String[] values = getResources().getStringArray(R.array.PhotoSize_list_values);
			int value = Integer.parseInt(values[c]);
			if (value == AppSettings.textPhotoSize) {
				spinner.setSelection(c);
			}
		}
		OnItemSelectedListener listActionListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				String[] values = getResources().getStringArray(R.array.PhotoSize_list_values);
				// Sets the global size that saveImage and CropPhotoTask read at save time; -1 is
				// treated as the original size.
				AppSettings.textPhotoSize = Integer.parseInt(values[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		spinner.setOnItemSelectedListener(listActionListener);
		((LinearLayout) findViewById(R.id.controlShareLayout)).addView(spinner, 0);
	}

	private void hideAd() {
		// adShown is cleared so that onClick does not try to hide the destroyed view again.
		adShown = false;
		adView.destroy();
		adView.setVisibility(View.GONE);
	}
}
