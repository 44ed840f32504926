/*
 * Feeds a RecyclerView with one StrokeTextView per cached font, each drawn in its own typeface and
 * showing either the font's name or a sample string, depending on AppSettings.showFontName.
 * Tapping an item passes that font's name to the PreViewer through setTypeface. Each view's
 * position is stored as its tag and parsed back in the listener, so the typeface, the name and the
 * click all index the same FontManager.fontCache entry.
 */
package com.selrovo.cutextlight.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.FontManager;
import com.selrovo.cutextlight.PreViewer;
import com.selrovo.cutextlight.R;

public final class FontAdapter extends RecyclerView.Adapter {
	/**
	 * The listener for a font button click.
	 */
	private static View.OnClickListener clickListener;

	/**
	 * The context.
	 */
	private Context context;

	/**
	 * Instantiates a new adapter.
	 */
	public FontAdapter(final Context context, final PreViewer previewer) {
		this.context = context;

		// clickListener is static, so each new FontAdapter replaces it, and rows bound afterwards,
		// even by an older adapter, get the newest listener and its previewer.
		clickListener = new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				final int position = Integer.parseInt(v.getTag().toString());

				previewer.setTypeface(FontManager.fontCache.names[position]);
			}
		};
	}

	/**
	 * Count.
	 * 
	 * @return the number of fonts
	 */
	@Override
	public final int getItemCount() {
		// Only typefaces.length is counted, so names needs at least as many entries for binding
		// and clicks to stay in range.
		return FontManager.fontCache.typefaces.length;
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
				R.layout.recycler_stroketextview, parent, false);

		return new StrokeTextViewHolder(view);
	}

	/**
	 * Binds the view holder.
	 * 
	 * @param holder
	 *            the holder
	 */
	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final StrokeTextViewHolder sthv = (StrokeTextViewHolder) holder;

		sthv.strokeTextView.setTag(position);
		sthv.strokeTextView.setOnClickListener(clickListener);
		sthv.strokeTextView.setTypeface(FontManager.fontCache.typefaces[position]);
		sthv.strokeTextView.setText(FontManager.fontCache.names[position]);

		// This overrides the text set just above, so the showFontName setting decides what the row
		// shows.
		if (AppSettings.showFontName)
			sthv.strokeTextView.setText(FontManager.fontCache.names[position]);
		else
			sthv.strokeTextView.setText(context.getResources().getText(
					R.string.fontExample));
	}
}
