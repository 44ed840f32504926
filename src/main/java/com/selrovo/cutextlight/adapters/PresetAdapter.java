/*
 * Feeds the list of preset buttons, each a PresetButton whose labelRenderer and buttonRenderer are
 * styled to preview a preset. Positions 0 and 1 are the fixed "?" and "+" buttons. Positions that
 * LevelData reports as valid levels are saved presets that can be deleted, and the rest show
 * built-in presets from the parallel LevelData arrays. The owner assigns clickListener and
 * deleteListener, which are attached at bind time, so they must be set before rows bind; the
 * position tag tells taps apart.
 */
package com.selrovo.cutextlight.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrovo.cutextlight.FontManager;
import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.customview.PresetButton;
import com.selrovo.cutextlight.customview.PreviewButton;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.LevelData;
import com.selrovo.cutextlight.levels.ParseUtil;

public final class PresetAdapter extends RecyclerView.Adapter {
	/**
	 * The listener for the preset button.
	 */
	public View.OnClickListener clickListener;

	public PreviewButton.OnDeleteConfirmedListener deleteListener;

	/**
	 * The context.
	 */
	private Context context;

	/**
	 * The layout params of a small preset button.
	 */
	private LinearLayout.LayoutParams smallParams;

	/**
	 * The layout params of a wide preset button.
	 */
	private LinearLayout.LayoutParams wideParams;

	/**
	 * Instantiates a new adapter.
	 */
	public PresetAdapter(final Context context) {
		this.context = context;

		// The two fixed buttons are 55 by 55 dp and all others are 88 by 55 dp, each with a 5 dp
		// end margin.
		smallParams = new LinearLayout.LayoutParams(AppUtil.dpToPx(55, context),
				AppUtil.dpToPx(55, context));

		smallParams.setMarginEnd(AppUtil.dpToPx(5, context));

		wideParams = new LinearLayout.LayoutParams(AppUtil.dpToPx(88, context),
				AppUtil.dpToPx(55, context));

		wideParams.setMarginEnd(AppUtil.dpToPx(5, context));
	}

	/**
	 * Count.
	 * 
	 * @return the number of preset buttons
	 */
	@Override
	public final int getItemCount() {
		// One slot for each saved level and each of the 43 built-in presets, plus one more; with 3
		// saved levels there are 47 items.
		return LevelData.getLevelCount() + 43 + 1;
	}

	/**
	 * Creates the view holder.
	 * 
	 * @param parent
	 *            the parent
	 * @return the view holder
	 */
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.recycler_preset, parent, false);

		return new PresetViewHolder(view);
	}

	/**
	 * Binds the view holder.
	 * 
	 * @param holder
	 *            the holder
	 */
	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final PresetViewHolder pvh = (PresetViewHolder) holder;

		if (position < 2)
			pvh.presetButton.setLayoutParams(smallParams);
		else
			pvh.presetButton.setLayoutParams(wideParams);

		if (LevelData.isValidLevel(position)) {
			final String levelName = LevelData.getLevelName(position);

			PresetButton pb = pvh.presetButton;
			String example = context
					.getString(R.string.example);

			pb.labelRenderer.setText(example);

			// A saved preset is a list of segments joined by "PS;CrLf". Each segment starts with a
			// number naming its kind, 31 for label state and 32 for button settings, and the text
			// after the colon carries the data. Other kinds are ignored, and a segment that fails
			// to parse is skipped without stopping the rest.
			final String[] levelNames = levelName.split("PS;CrLf");

			for (int i = 0; i < levelNames.length; i++) {
				try {
					final int type = ParseUtil.parseLeadingInt(levelNames[i]);

					switch (type) {
					case 31:
						pb.labelRenderer.loadStateAll(ParseUtil
								.getAfterColon(levelNames[i]));
						break;

					case 32:
						pb.buttonRenderer.loadSettings(ParseUtil
								.getAfterColon(levelNames[i]));
						break;
					}
				} catch (final Exception e) {
				}
			}

			pvh.presetButton.setOnDeleteConfirmedListener(deleteListener);
			pvh.presetButton.deleteEnabled = true;
		} else {
			PresetButton pb = pvh.presetButton;
			String example = context
					.getString(R.string.example);

			if (position == 0) {
				pb.labelRenderer.setText("?");
				pb.labelRenderer.setTypeface(Typeface.DEFAULT);
				pb.labelRenderer.setTextColor(0xFFFFFFFF);
				pb.labelRenderer.setLineColor(0xFF010101);
				// A fresh boolean[42] is all false, turning every label flag off; the button flags
				// are cleared and only flag 6 is switched on.
				pb.labelRenderer.setFlags(new boolean[42]);

				pb.buttonRenderer.backgroundColor = 0xFF010101;
				pb.buttonRenderer.clearFlags();
				pb.buttonRenderer.toggleFlag(6);
			} else if (position == 1) {
				pb.labelRenderer.setText("+");
				pb.labelRenderer.setTypeface(Typeface.DEFAULT);
				pb.labelRenderer.setTextColor(0xFFFFFFFF);
				pb.labelRenderer.setLineColor(0xFF010101);
				pb.labelRenderer.setFlags(new boolean[42]);

				pb.buttonRenderer.backgroundColor = 0xFF010101;
				pb.buttonRenderer.clearFlags();
				pb.buttonRenderer.toggleFlag(6);
			} else {
				// Index into the built-in presets, which follow the saved ones.
				int preset = position - LevelData.getLevelCount() - 1;

				// With 3 saved levels, position 10 reads built-in entry 10 - 3 - 1 = 6, and the
				// last position, 46, reads entry 42.
				pb.labelRenderer.setText(example);
				pb.labelRenderer.setTextColor(LevelData.textColors[preset]);
				pb.labelRenderer.setLineColor(LevelData.strokeColors[preset]);
				pb.labelRenderer.setSkew(LevelData.skews[preset]);
				pb.labelRenderer.setTextAlpha(LevelData.textAlphas[preset]);
				pb.labelRenderer.setSpacing(LevelData.spacings[preset]);
				pb.labelRenderer.setStrokeAlpha(LevelData.strokeAlphas[preset]);

				// A negative font index leaves the label's font unchanged.
				if (LevelData.fontNames[preset] >= 0)
					pb.labelRenderer.setFontByName(FontManager
							.getFontName(LevelData.fontNames[preset]));

				pb.buttonRenderer.backgroundColor = LevelData.backgroundColors[preset];

				pb.labelRenderer.setFlags(LevelData.getGridFlags(preset));
				pb.buttonRenderer.setFlags(LevelData.getPartnerFlags(preset));
				// The vertical layout follows label flag 31, so it has to be read after the
				// setFlags call above.
				pb.labelRenderer.setVertical(pb.labelRenderer.getFlags()[31]);
			}

			pvh.presetButton.deleteEnabled = false;
		}

		// The position tag is how clickListener tells which preset was tapped.
		pvh.presetButton.setTag(position);
		pvh.presetButton.setOnClickListener(clickListener);
	}
}
