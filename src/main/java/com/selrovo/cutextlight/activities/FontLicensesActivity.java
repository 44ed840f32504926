/*
 * Shows the license texts of the bundled fonts. It makes one button per file under the asset
 * folder font/license/en, and tapping a button loads that file into the licenseViewer text view
 * and highlights the button. The inner FontLicenseList does the building and calls findViewById on
 * the activity, so it must be created after setContentView, as onCreate does. The toolbar serves
 * as the action bar, and its up arrow closes the screen.
 */
package com.selrovo.cutextlight.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovo.cutextlight.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FontLicensesActivity extends AppCompatActivity {
	public final class FontLicenseList {
		/**
		 * The buttons representing the font names.
		 */
		TextView[] buttons;

		/**
		 * Builds the font buttons.
		 */
		FontLicenseList() {
			final String[] fontNames = loadFontNames();
			final LinearLayout layoutFont = (LinearLayout) findViewById(R.id.layoutFont);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			// The margin and all four paddings use dpToPx, which always converts 3 dp; at a
			// density of 2.0 that is 6 pixels.
			params.setMargins(0, 0, dpToPx(), 0);

			buttons = new TextView[fontNames.length];

			// Adds each font button and assigns a listener to it.
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = new TextView(getApplicationContext());

				buttons[i].setLayoutParams(params);
				buttons[i].setBackgroundResource(R.drawable.background_unpressed);
				buttons[i].setTextColor(Color.BLACK);
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setPadding(dpToPx(), dpToPx(), dpToPx(), dpToPx());
				buttons[i].setTextSize(20f);
				buttons[i].setText(fontNames[i]);
				// The tag keeps the bare font name, so the listener can rebuild the asset path
				// from the view alone; for example, "Roboto" opens font/license/en/Roboto.txt.
				buttons[i].setTag(fontNames[i]);
				buttons[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(final View v) {
						try {
							// Loads the license text.
							final TextView viewer = (TextView) findViewById(R.id.licenseViewer);
							final InputStream is = getAssets().open(
									"font/license/en/"
											+ v.getTag().toString() + ".txt");
							final BufferedReader reader = new BufferedReader(
									new InputStreamReader(is, "UTF-8"));
							final BufferedReader bufferedReader = new BufferedReader(
									reader);
							String line = null;
							final StringBuilder sb = new StringBuilder();

							// readLine strips each line ending, so every line gets CRLF appended
							// and the shown text keeps the file's line breaks.
							while ((line = bufferedReader.readLine()) != null)
								// Collects all the content of the stream.
								sb.append(line).append("\r\n");

							// Closing the outer reader also closes the asset stream beneath it.
							reader.close();

							viewer.setText(sb.toString());
						} catch (final Exception e) {
						}

						// The highlight reset runs after the try block, so the tapped button is
						// marked pressed even when its license could not be read.
						for (int i = 0; i < buttons.length; i++)
							buttons[i]
									.setBackgroundResource(R.drawable.background_unpressed);

						v.setBackgroundResource(R.drawable.background_pressed);
					}
				});
				layoutFont.addView(buttons[i]);
			}
		}

		/**
		 * Loads the font names from the license assets.
		 * 
		 * @return the font names, or null if they can't be listed
		 */
		private String[] loadFontNames() {
			String[] fontNames = null;

			try {
				// list returns bare file names; replace removes every ".txt" in a name, so
				// "Roboto.txt" becomes "Roboto".
				fontNames = getAssets().list("font/license/en");

				for (int i = 0; i < fontNames.length; i++)
					fontNames[i] = fontNames[i].replace(".txt", "");

			} catch (final IOException e) {
			}

			return fontNames;
		}

		/**
		 * Converts DIP to pixels.
		 * 
		 * @return the pixel size.
		 */
		private int dpToPx() {
			// The cast truncates: 3 dp at density 1.5 is 4.5, giving 4 pixels.
			return (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 3,
					getApplicationContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fontlicenses);

		// The instance is not kept; its constructor alone adds the buttons and their listeners to
		// layoutFont.
		new FontLicenseList();

		// Finds the tool bar.
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Colors the status bar on LOLLIPOP or later.
		if (Build.VERSION.SDK_INT >= 21) {
			final Window window = getWindow();

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(
					R.color.bgDeepGreen));
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// android.R.id.home is the up arrow enabled in onCreate, and here it simply finishes this
		// activity.
		if (item.getItemId() == android.R.id.home) {
			finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
