/*
 * Holds one item of the character list: it finds the cacatButton text view once and gives it
 * FontManager.catTypeface, so binding only sets the tag, text and listener.
 */
package com.selrovo.cutextlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrovo.cutextlight.FontManager;
import com.selrovo.cutextlight.R;

public final class CharacterViewHolder extends RecyclerView.ViewHolder {
	public TextView textView;

	public CharacterViewHolder(final View itemView) {
		super(itemView);

		textView = (TextView) itemView.findViewById(R.id.cacatButton);
		textView.setTypeface(FontManager.catTypeface);
	}
}
