/*
 * Holds one item of the preview list: it finds the PreviewButton once and starts it with deleting
 * turned off, leaving the adapter to set the image, tag and listener.
 */
package com.selrovo.cutextlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.customview.PreviewButton;

public final class PreviewViewHolder extends RecyclerView.ViewHolder {
	public PreviewButton previewButton;

	public PreviewViewHolder(final View itemView) {
		super(itemView);

		previewButton = (PreviewButton) itemView
				.findViewById(R.id.previewButton);

		previewButton.deleteEnabled = false;
	}
}
