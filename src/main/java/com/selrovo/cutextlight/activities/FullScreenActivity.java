package com.selrovo.cutextlight.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.PreViewer;
import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.levels.BitmapUtil;

public class FullScreenActivity extends Activity {
	/**
	 * The start status.
	 */
	private boolean started = false;

	/**
	 * The viewer.
	 */
	private PreViewer viewer;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            the Bundle object that stores the app data
	 * 
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup failures are swallowed, leaving the screen without these settings.
		try {
			setContentView(R.layout.activity_fullscreen);

			viewer = (PreViewer) findViewById(R.id.fullScreenViewer);

			// Disables the sleep of the screen.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			viewer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			// Ratio codes 11, 43, 169 and 1610 mark the viewer as rotated; other values leave it
			// unchanged.
			switch (AppSettings.imageRatio) {
			case 11:
			case 43:
			case 169:
			case 1610:
				viewer.rotated = true;
				break;
			}

			viewer.setPrinters(BitmapUtil.fullScreenText, BitmapUtil.fullScreenBackground);
		} catch (final Exception e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs only on the first gain of focus.
		if (hasFocus && !started) {
			started = true;
			viewer.updateBounds();
		}
	}
}
