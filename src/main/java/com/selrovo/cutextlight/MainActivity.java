/*
 * Builds the home screen in code (a title label and four option buttons), starts the chosen
 * activity, and returns the final result to whoever launched this screen. onCreate saves
 * projectData from the launch intent, and onActivityResult reads it later to pick a reply format.
 * The message and photo buttons open a project picker first, with request codes 2 and 3. The
 * picker's result starts the generator or photo activity under request code 1, and a successful
 * result on code 1 finishes this activity with a reply. A return from settings, request code 13,
 * reloads AppSettings.
 */
package com.selrovo.cutextlight;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.facebook.messenger.ShareToMessengerParams;
import com.google.android.gms.internal.ajd;
import com.google.android.gms.internal.aji;
import com.google.android.gms.internal.ajl;
import com.google.android.gms.internal.alk;
import com.google.android.gms.internal.all;
import com.google.android.gms.internal.ia;
import com.selrovo.cutextlight.activities.HelpActivity;
import com.selrovo.cutextlight.activities.ProjectPickActivity;
import com.selrovo.cutextlight.activities.SettingsActivity;
import com.selrovo.cutextlight.customview.OptionButton;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.BitmapUtil;
import com.selrovo.cutextlight.levels.ColorUtil;

import java.util.Set;

public class MainActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * Content URI string taken from the launch extras, or the launch intent's toString when the
	 * lookup throws or returns an empty string; a share result checks it for the first packageName
	 * entry.
	 */
	private String projectData;
	private Menu optionsMenu;

	/**
	 * Each case in onActivityResult matches one of these codes; shareRequestCode is used for both
	 * the generator and the photo activity, so their results take the same reply path.
	 */
	private final int shareRequestCode = 1;
	private final int messageRequestCode = 2;
	private final int photoRequestCode = 3;
	private final int settingsRequestCode = 13;
	/**
	 * Intent for the activity that follows a project pick; it is replaced on each pick.
	 */
	private Intent nextIntent;

	/**
	 * Dispatches on requestCode. A picker result becomes the next activity launch, a share result
	 * becomes this activity's own result, and a settings return reloads settings. A non-OK result
	 * on codes 1 to 3 does nothing, so the user stays on this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case shareRequestCode:
			if (resultCode == RESULT_OK) {
				String arrayPackage = getResources().getStringArray(R.array.packageName)[0];
				// When projectData contains the first configured package name, the reply takes the
				// reply-thread format; otherwise the else branch passes the share's data back
				// unchanged.
				if(projectData.contains(arrayPackage)){
					String arrayMime = getResources().getText(R.string.shareMimeType).toString();
					// The URI is rebuilt from its string form and paired with the configured MIME
					// type; the built params supply uri, mimeType, metaData and externalUri for
					// the reply extras below.
					ShareToMessengerParams mediaShareContent = ShareToMessengerParams.newBuilder(Uri.parse(data.getData().toString()), arrayMime).build();
					Intent intent = getIntent();
					Set<String> categories = intent.getCategories();
					// Only a launch with the reply-thread category gets the thread-token reply.
					// Any other launch from that package finishes with RESULT_CANCELED
					// and no data.
					if(categories != null && categories.contains("com.facebook.orca.category.PLATFORM_THREAD_20150314")){
						// getting bundle from intent //
						Bundle appLinkData = intent.getBundleExtra("al_applink_data");
						// The thread token comes from the "extras" bundle nested inside the
						// app-link bundle of the launch intent.
						Bundle extras = appLinkData != null ? appLinkData.getBundle("extras") : null;
						Intent resultIntent = new Intent();
						if(categories.contains("com.facebook.orca.category.PLATFORM_THREAD_20150314")){
							// The protocol version 20150314 is the same number that ends the
							// category string checked above.
							resultIntent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
							resultIntent.putExtra("com.facebook.orca.extra.THREAD_TOKEN", extras.getString("com.facebook.orca.extra.THREAD_TOKEN"));
						}
						else{
							// Should not happen, cause we check it before //
							throw new RuntimeException();
						}
						resultIntent.setDataAndType(mediaShareContent.uri, mediaShareContent.mimeType);
						// Grants the receiving app read access to the shared content URI.
						resultIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						resultIntent.putExtra("com.facebook.orca.extra.APPLICATION_ID", FacebookSdk.getApplicationId());
						resultIntent.putExtra("com.facebook.orca.extra.METADATA", mediaShareContent.metaData);
						resultIntent.putExtra("com.facebook.orca.extra.EXTERNAL_URI", mediaShareContent.externalUri);
						// setResult comes before finish so that the caller receives this intent.
						setResult(RESULT_OK, resultIntent);
						finish();
					}
					else{
						setResult(RESULT_CANCELED, null);
						finish();
					}	
				}
				else{
					setResult(RESULT_OK, data);
					finish();
				}
			}
			break;
		case messageRequestCode:
			if(resultCode == RESULT_OK){
				// The picker returned a project, so its title, path and save flag are forwarded
				// along with the launch intent's text. The generator's result comes back under
				// shareRequestCode and goes through the reply path.
				nextIntent = new Intent(this, MessageGeneratorActivity.class);
				nextIntent.putExtra("gotIntent", this.getIntent().toString());
				nextIntent.putExtra("projectTitle", data.getExtras().getString("projectTitle"));
				nextIntent.putExtra("projectPath", data.getExtras().getString("projectPath"));
				nextIntent.putExtra("useProjectSave", data.getExtras().getBoolean("useProjectSave"));
				startActivityForResult(nextIntent, this.shareRequestCode);
			}
			break;
		case photoRequestCode:
			if(resultCode == RESULT_OK){
				// Same forwarding as the message case, but the target is the photo activity.
				nextIntent = new Intent(this, TextToPhotoActivity.class);
				nextIntent.putExtra("gotIntent", this.getIntent().toString());
				nextIntent.putExtra("projectTitle", data.getExtras().getString("projectTitle"));
				nextIntent.putExtra("projectPath", data.getExtras().getString("projectPath"));
				nextIntent.putExtra("useProjectSave", data.getExtras().getBoolean("useProjectSave"));
				startActivityForResult(nextIntent, this.shareRequestCode);
			}
			break;
		case settingsRequestCode:
			// Runs for any resultCode, including cancel; the returned data is not read.
			AppSettings.loadSettings(this);
		default:
			break;
		}
	}
	
	/**
	 * Sets up ad settings first, then the window and toolbar, the launch data and the shared
	 * helpers. It then builds five OptionButtons whose sizes and margins come from the display
	 * metrics.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Mobile Ads initialization
		Context applicationContext = getApplicationContext();
		alk settingManager = alk.a();
		// Under the lock on alk.a, setup runs only while settingManager.b is null, so a repeated
		// onCreate skips it once b is set. A RemoteException is only logged; if it is thrown after
		// b is assigned, later calls do not retry.
		synchronized (alk.a) {
			if (settingManager.b == null) {
				if (applicationContext == null) {
					throw new IllegalArgumentException("Context cannot be null.");
				}
				try {
					ajd adsClient = ajl.b();
					settingManager.b = ajd.a(applicationContext, false, new aji(adsClient, applicationContext));
					settingManager.b.a();
					settingManager.b.a("ca-app-pub-0000000000000000~0000000000",
							com.google.android.gms.dynamic.c.a(new all(settingManager, applicationContext)));
				} catch (RemoteException e) {
					ia.c("MobileAdsSettingManager initialization failed", e);
				}
			}
		}

		// setStatusBarColor needs API 21. The system-bar-background flag must be set and the
		// translucent-status flag cleared for the color to show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.bgBrown));
		}

		// Toolbar
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		// The title becomes the app name, a space, then versionName; if the package lookup fails,
		// the toolbar keeps the title from its layout.
		try {
			this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			toolbar.setTitle(this.getString(R.string.app_name) + " " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException nneString) {

		}
		this.setSupportActionBar(toolbar);

		// Bundle = connect to another app
		try{
			// If findContentUri throws or returns an empty string, projectData falls back to the
			// launch intent's toString, so it ends up non-empty in both cases.
			this.projectData = AppUtil.findContentUri(this.getIntent().getExtras());
		}catch(Exception e){
			projectData = getIntent().toString();
		}
		if(projectData.equals(""))
			projectData = this.getIntent().toString();

		// Paints, settings and fonts are set up before any OptionButton is built; each button
		// below takes its typeface from FontManager.
		BitmapUtil.initPaints(this.getResources());
		AppSettings.loadSettings(this.getApplicationContext());
		FontManager.initCatFont(this);

		// Initializes the SDK whose application id is later put into the share reply.
		FacebookSdk.sdkInitialize(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = displaymetrics.heightPixels;

		// Each bottom button takes 41% of screen width and 10% of height. For example, a 1080x1920
		// display gives 442x192 px, because the cast truncates 442.8 to 442.
		int buttonWidth = (int) (screenWidth * 0.41f);
		int buttonHeight = (int) (screenHeight * 0.10f);

		FontManager.initFonts(this);

		// All four bottom buttons share these same flag arrays; only index 8 of the style flags is
		// set.
		boolean[] glyphFlag = new boolean[42];
		boolean[] glStyleFlag = new boolean[19];
		glStyleFlag[8] = true;

		RelativeLayout layout=(RelativeLayout) this.findViewById(R.id.layoutMain);

		// If a metric rounds to zero or below, fixed dp sizes are used instead.
		if(buttonWidth <= 0){
			buttonWidth = AppUtil.dpToPx(200, this);
		}

		if(buttonHeight <= 0){
			buttonHeight =AppUtil.dpToPx(100, this);
		}

		OptionButton helpButton = new OptionButton(this.getApplicationContext(), 
				this.getString(R.string.help), 
				0xFFFFFFFF, 0xFF010101, 0xFFFFCD52,
				glyphFlag, glStyleFlag, FontManager.getTypeface("Chewy"));
		// labelRenderer can be null, so size changes are made only when it exists.
		if (helpButton.labelRenderer != null) {
			helpButton.labelRenderer.sizeScale = 80;
		}

		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, HelpActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		RelativeLayout.LayoutParams helpButtonParameter = new RelativeLayout.LayoutParams((int)buttonWidth, (int)buttonHeight);
		// The right margin is 7.5% of width (81 px at 1080), matching the settings button's left
		// margin. Both buttons sit 10 dp above the bottom edge.
		helpButtonParameter.setMargins(0, AppUtil.dpToPx(10, this), (int)(screenWidth * 0.075),  AppUtil.dpToPx(10, this));
		helpButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		helpButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(helpButton, helpButtonParameter);

		OptionButton messageButton = new OptionButton(this.getApplicationContext(), 
				this.getString(R.string.MessageGeneratorActivityTitle), 
				0xFFFFFFFF, 0xFF010101, ColorUtil.brightenColor(0xFF1E90FF, 40),
				glyphFlag, glStyleFlag, FontManager.getTypeface("Chewy"));

		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target extra tells the picker which flow follows, and its result arrives
				// under messageRequestCode.
				Intent pickIntent = new Intent(MainActivity.this, ProjectPickActivity.class);
				pickIntent.putExtra("target", "MSG");
				MainActivity.this.startActivityForResult(pickIntent, messageRequestCode);	
			}
		});


		RelativeLayout.LayoutParams messageButtonParameter = new RelativeLayout.LayoutParams((int)buttonWidth, (int)buttonHeight);
		messageButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		messageButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// A bottom margin of 13% of height (249 px at 1920) lifts the message and photo buttons
		// above the row holding help and settings.
		messageButtonParameter.setMargins((int) (screenWidth * 0.075), 0, 0, (int) (screenHeight * 0.13));
		layout.addView(messageButton, messageButtonParameter);

		OptionButton photoButton = new OptionButton(this.getApplicationContext(), 
				this.getString(R.string.TextToPhotoActivityTitle), 
				0xFFFFFFFF, 0xFF010101, ColorUtil.brightenColor(0xFF9CBF5F, -10),
				glyphFlag, glStyleFlag, FontManager.getTypeface("Chewy"));

		photoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent pickIntent = new Intent(MainActivity.this, ProjectPickActivity.class);
				// Same picker as the message button, but with target PHOTO and the result under
				// photoRequestCode.
				pickIntent.putExtra("target", "PHOTO");
				MainActivity.this.startActivityForResult(pickIntent, photoRequestCode);	
			}
		});


		RelativeLayout.LayoutParams photoButtonParameter = new RelativeLayout.LayoutParams((int) buttonWidth, (int)buttonHeight);
		photoButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		photoButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		photoButtonParameter.setMargins(0, 0, (int) (screenWidth * 0.075), (int) (screenHeight * 0.13));
		layout.addView(photoButton, photoButtonParameter);


		OptionButton settingsButton = new OptionButton(this.getApplicationContext(), 
				this.getString(R.string.action_settings), 
				0xFFFFFFFF, 0xFF010101, ColorUtil.brightenColor(0xFFFF0000, 130),
				glyphFlag, glStyleFlag, FontManager.getTypeface("Chewy"));
		if (settingsButton.labelRenderer != null) {
			settingsButton.labelRenderer.sizeScale = 70;
		}

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				// Started for a result so that onActivityResult can reload settings on return.
				MainActivity.this.startActivityForResult(intent, settingsRequestCode);
				
			}
		});

		RelativeLayout.LayoutParams settingsButtonParameter = new RelativeLayout.LayoutParams((int)buttonWidth, (int)buttonHeight);
		settingsButtonParameter.setMargins((int)(screenWidth * 0.075), AppUtil.dpToPx(10, this), 0 ,  AppUtil.dpToPx(10, this));
		settingsButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		settingsButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(settingsButton, settingsButtonParameter);

		// The title label has its own flag arrays, with glyph indices 7 and 17 and style index 7
		// set.
		boolean[] glyphFlag2 = new boolean[42];
		boolean[] glStyleFlag2 = new boolean[19];
		glyphFlag2[17] = true;
		glyphFlag2[7] = true;
		glStyleFlag2[7] = true;

		OptionButton titleButton = new OptionButton(this.getApplicationContext(), 
				this.getString(R.string.app_name), 
				0xFFFBE908, 0xFF010101, 0xFFFFC6E4,
				glyphFlag2, glStyleFlag2, FontManager.getTypeface("Chewy"));

		if (titleButton.labelRenderer != null) {
			titleButton.labelRenderer.setSpacing(-10);
		}

		// The title spans the full width and 40% of the height, starting 20% down. At 1920 px high
		// that is 768 px tall, starting at y=384.
		RelativeLayout.LayoutParams titleButtonParameter = new RelativeLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.4));
		titleButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleButtonParameter.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleButtonParameter.setMargins(0, (int)(screenHeight * 0.2), 0, 0);
		// Marks the title as a label rather than a button, and no click listener is attached to
		// it.
		titleButton.setIsButton(false);
		layout.addView(titleButton, titleButtonParameter);

		// The layout background and the darkened toolbar use the same color value as the title
		// button's third color argument.
		layout.setBackgroundColor(0xFFFFC6E4);


		toolbar.setBackgroundColor(ColorUtil.brightenColor(0xFFFFC6E4, -40));

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menuArray) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu_main, menuArray);
		this.optionsMenu = menuArray;
		return true;
	}

	/**
	 * Returns true for each item handled here and leaves any other item to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done = false;
		Intent intent = null;
		switch(item.getItemId()){
		case R.id.help:
			intent = new Intent(this, HelpActivity.class);
			this.startActivity(intent);
			done = true;
			break;
		case R.id.action_rateThisApp:
			// Tries the store URI first; if no activity can handle it, the market URI is opened
			// instead.
			Uri uriData = Uri.parse(this.getResources().getString(R.string.storeURI) + this.getPackageName());
			Intent goMarket = new Intent(Intent.ACTION_VIEW, uriData);
			// Opens the store as a separate document task that is not kept in history.
			goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				this.startActivity(goMarket);
			}catch (ActivityNotFoundException e) {
				this.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(this.getResources().getString(R.string.marketURI) + this.getPackageName())));
			} 
			done = true;
			break;
		case R.id.action_recommandToFriends:
			String text = null;
			String subject = this.getResources().getString(R.string.app_name);
			// The shared text is only the store link for this package.
			String url = this.getResources().getString(R.string.storeURI) + this.getPackageName();
			text = url;
			Intent Email = new Intent(android.content.Intent.ACTION_SEND);
			Email.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] {""});
			Email.putExtra(android.content.Intent.EXTRA_CC,  new String[] {""});
			Email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			Email.setType(this.getResources().getString(R.string.textMime));
			Email.putExtra(android.content.Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(Email, this.getString(R.string.recommend)));
			done = true;
			break;
		case R.id.contactDeveloper:
			// ACTION_SENDTO with a mailto URI limits the chooser to email apps.
			Intent emailDev = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto","contact@developer.example", null));
			startActivity(Intent.createChooser(emailDev, "Send email..."));
			done = true;
			break;

		case R.id.action_settings:
			intent = new Intent(this, SettingsActivity.class);
			// Uses the same request code as the settings button, so a return from here also
			// reloads settings.
			this.startActivityForResult(intent, this.settingsRequestCode);
			done = true;
			break;

		default:
			done = super.onOptionsItemSelected(item);
			break;
		}
		return done;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu's help item is hidden each time the menu is prepared; help is still reachable
		// through the on-screen button.
		MenuItem helpItem = menu.findItem(R.id.help);
		helpItem.setVisible(false);
		return true;
	}



}
