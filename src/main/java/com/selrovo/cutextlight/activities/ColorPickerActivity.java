/*
 * Lets the user pick a color from a ColorPicker view and keep a personal palette of swatches, and
 * returns the picked color in the result Intent under "color". The palette lives in userColors.
 * onCreate reads it from the file userColorList in the preset directory, the save and delete
 * buttons change it, and both the ok and cancel buttons write it back, so palette edits persist
 * however the screen closes. selectedView and the static ColorSwatch.selectedColor together track
 * the swatch tapped last, and the delete button acts on selectedView.
 */
package com.selrovo.cutextlight.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.customview.ColorPicker;
import com.selrovo.cutextlight.customview.ColorSwatch;
import com.selrovo.cutextlight.levels.AppUtil;

import java.util.ArrayList;

public class ColorPickerActivity extends Activity {
	/**
	 * The selected color swatch.
	 */
	ColorSwatch selectedView;

	/**
	 * The user defined color list.
	 */
	private final ArrayList<Integer> userColors = new ArrayList<Integer>();

	/**
	 * Loads the user defined colors.
	 */
	private void loadUserColors() {
		final String colorList = AppUtil.readFile(AppSettings.presetDir
				+ "userColorList");

		// A missing file leaves the palette empty; entries are comma separated, reading stops at
		// the first empty entry, and an entry that isn't an integer is skipped silently.
		if (colorList != null) {
			final String[] colors = colorList.split(",");

			for (int i = 0; (i < colors.length - 1) && !colors[i].equals(""); i++)
				try {
					userColors.add(Integer.parseInt(colors[i]));
				} catch (final Exception e) {
				}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_colorpicker);

			// This static field is shared by all swatches; resetting it drops any value left over
			// from an earlier run of this screen.
			ColorSwatch.selectedColor = 0x0;

			final ColorPicker picker = (ColorPicker) findViewById(R.id.colorPicker);

			final Button okButton = (Button) findViewById(R.id.buttonOk);

			final Button cancelButton = (Button) findViewById(R.id.buttonCancel);

			final Button saveColorButton = (Button) findViewById(R.id.buttonSaveUserColor);

			final Button deleteColorButton = (Button) findViewById(R.id.buttonDeleteUserColor);

			// One LayoutParams object, 40 by 30 dp with a 10 dp end margin, is shared by every
			// swatch this activity adds.
			final LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(
					AppUtil.dpToPx(40, this), AppUtil.dpToPx(30, this));

			swatchParams.setMarginEnd(AppUtil.dpToPx(10, this));

			final LinearLayout userColorLayout = (LinearLayout) findViewById(R.id.layoutUserColor);

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final Intent result = new Intent();

					// Records the color.
					result.putExtra("color", picker.getColor());

					setResult(Activity.RESULT_OK, result);

					// Each color is written as its signed decimal value followed by a comma, so
					// [-65536, -16711936] becomes "-65536,-16711936,", and an empty palette writes
					// an empty string.
					final StringBuilder colorList = new StringBuilder();

					// Encodes the color list.
					for (int i = 0; i < userColors.size(); i++)
						colorList.append(userColors.get(i)).append(",");

					// Saves the color list.
					AppUtil.writeFile(AppSettings.presetDir + "userColorList",
							colorList.toString());

					finish();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Cancel returns no color but still saves the palette, so swatches added or
					// deleted before cancelling are kept.
					setResult(Activity.RESULT_CANCELED);

					final StringBuilder colorList = new StringBuilder();

					// Encodes the color list.
					for (int i = 0; i < userColors.size(); i++)
						colorList.append(userColors.get(i)).append(",");

					// Saves the color list.
					AppUtil.writeFile(AppSettings.presetDir + "userColorList",
							colorList.toString());

					finish();
				}
			});

			saveColorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final int color = picker.getColor();

					// Saving a color that is already in the palette does nothing, so this button
					// never adds a duplicate.
					if (!userColors.contains(color)) {
						userColors.add(picker.getColor());

						final ColorSwatch colorSwatch = new ColorSwatch(
								ColorPickerActivity.this);

						colorSwatch.setColor(picker.getColor());

						colorSwatch
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
										picker.setColor(colorSwatch.getColor());
										colorSwatch.invalidate();
										picker.invalidate();

										// The tapped swatch becomes the selection, and the
										// previous selectedView is invalidated so that it redraws
										// after selectedColor changes.
										ColorSwatch.selectedColor = colorSwatch
												.getColor();

										if (selectedView != null)
											selectedView.invalidate();

										selectedView = colorSwatch;
									}
								});

						colorSwatch.setLayoutParams(swatchParams);
						// Inserting at index 0 puts the newest swatch first, the same order the
						// load loop below produces; resetting the scroll to 0 brings the new
						// swatch into view.
						userColorLayout.addView(colorSwatch, 0);

						// Reset X scroll position
						final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.scrollViewUserColor);

						scrollView.setScrollX(0);
					}
				}
			});

			deleteColorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						if (selectedView != null) {
							final int color = selectedView.getColor();

							int i = 0;

							// Finds the first palette entry equal to the selected swatch's color;
							// if none matches, i ends at the list size and nothing is removed.
							for (i = 0; i < userColors.size(); i++)
								if (color == userColors.get(i))
									break;

							// remove(i) takes the int index here, not the Integer value, so the
							// entry at position i is dropped; then its swatch leaves the layout
							// and the selection is cleared.
							if (i < userColors.size()) {
								// Removes the color.
								userColors.remove(i);

								userColorLayout.removeView(selectedView);

								selectedView = null;
							}
						}
					} catch (final Exception e) {
					}
				}
			});

			loadUserColors();

			// Walking the list backwards while appending puts the last saved color leftmost, which
			// matches how the save button inserts new swatches at index 0.
			for (int i = userColors.size() - 1; i >= 0; i--) {
				final ColorSwatch colorSwatch = new ColorSwatch(this);

				// Sets the color of a color swatch.
				colorSwatch.setColor(userColors.get(i));
				colorSwatch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final ColorSwatch colorSwatch = (ColorSwatch) v;

						ColorSwatch.selectedColor = colorSwatch.getColor();

						if (selectedView != null)
							selectedView.invalidate();

						selectedView = colorSwatch;

						picker.setColor(selectedView.getColor());
						picker.invalidate();
					}
				});
				userColorLayout.addView(colorSwatch, swatchParams);
			}
		} catch (final Exception e) {
		}
	}
}
