/*
 * Holds one preset item: it finds the PresetButton in the inflated view once and switches that
 * button to software rendering before any binding happens.
 */
package com.selrovo.cutextlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.customview.PresetButton;

public final class PresetViewHolder extends RecyclerView.ViewHolder {
	public PresetButton presetButton;

	public PresetViewHolder(final View itemView) {
		super(itemView);

		presetButton = (PresetButton) itemView
				.findViewById(R.id.presetButton);

		presetButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
