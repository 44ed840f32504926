package com.selrovo.cutextlight.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.StyledTextRenderer;
import com.selrovo.cutextlight.levels.AppUtil;
import com.selrovo.cutextlight.levels.BitmapUtil;

import java.io.File;

/**
 * Row 0 is the new-project button; row n shows files[n - 1] as a thumbnail.
 */
public final class PreviewAdapter extends RecyclerView.Adapter {
	/**
	 * The listener for a preview button click.
	 */
	public View.OnClickListener clickListener;

	/**
	 * The context.
	 */
	private Context context;

	/**
	 * The files.
	 */
	public File[] files;

	/**
	 * The preview bitmap.
	 */
	private static Bitmap previewBitmap;

	/**
	 * The thumb size.
	 */
	private int thumbSize;

	/**
	 * Instantiates a new adapter.
	 */
	public PreviewAdapter(final Context context, final File[] files) {
		this.context = context;
		thumbSize = AppUtil.dpToPx(55, context);
		this.files = files;
	}

	/**
	 * Count.
	 * 
	 * @return the number of files plus the new project button
	 */
	@Override
	public final int getItemCount() {
		// A null file array still gives one row, the new-project button.
		return files == null ? 1 : files.length + 1;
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
				R.layout.recycler_preview, parent, false);

		return new PreviewViewHolder(view);
	}

	/**
	 * Binds the view holder.
	 * 
	 * @param holder
	 *            the holder
	 */
	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final PreviewViewHolder pvh = (PreviewViewHolder) holder;

		if (position == 0) {
			// Creates the backing bitmap.
			previewBitmap = Bitmap.createBitmap(AppUtil.dpToPx(300, context),
					AppUtil.dpToPx(200, context), Bitmap.Config.ARGB_4444);

			final Canvas canvas = new Canvas(previewBitmap);

			final StyledTextRenderer renderer = new StyledTextRenderer(context);

			renderer.setText(context.getString(R.string.startNewProject));

			canvas.drawColor(Color.BLACK);
			renderer.draw(canvas);
			pvh.previewButton.setImageBitmap(previewBitmap);
		} else { // If not the new project button.
			try {
				final BitmapFactory.Options vars = BitmapUtil
						.decodeBounds(files[position - 1]);

				// The sample size comes from the image's stored width and height measured against
				// the 55 dp thumb size.
				final int inSampleSize = BitmapUtil.scaleByAspect(vars.outWidth,
						vars.outHeight, thumbSize);

				// Loads the thumbnail.
				previewBitmap = BitmapUtil.loadScaledBitmap(
						files[position - 1].toString(), thumbSize,
						inSampleSize);

				// The file is decoded a second time for the scaled bitmap; a null from either
				// decode leaves a white background.
				if (previewBitmap == null)
					pvh.previewButton.setBackgroundColor(Color.WHITE);
				else
					previewBitmap = BitmapUtil.scaleBitmap(
							BitmapUtil.loadScaledBitmap(
									files[position - 1].toString(), thumbSize,
									inSampleSize), inSampleSize, thumbSize);
				
				// A null also clears the image a recycled row may still show.
				if (previewBitmap == null)
					pvh.previewButton.setBackgroundColor(Color.WHITE);
				pvh.previewButton.setImageBitmap(previewBitmap);
			} catch (Exception | OutOfMemoryError e) {
				pvh.previewButton.setBackgroundColor(Color.WHITE);
			}
		}

		// The tag carries the position so the shared listener can tell row 0 from file rows.
		pvh.previewButton.setTag(position);
		pvh.previewButton.setOnClickListener(clickListener);
	}
}
