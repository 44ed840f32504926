/*
 * Holds one font item by looking up its StrokeTextView once, so FontAdapter can set the tag,
 * listener, typeface and text on every bind without searching the view tree.
 */
package com.selrovo.cutextlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.customview.StrokeTextView;

public final class StrokeTextViewHolder extends RecyclerView.ViewHolder {
	public StrokeTextView strokeTextView;

	public StrokeTextViewHolder(final View itemView) {
		super(itemView);

		strokeTextView = (StrokeTextView) itemView
				.findViewById(R.id.strokeTextView);
	}
}
