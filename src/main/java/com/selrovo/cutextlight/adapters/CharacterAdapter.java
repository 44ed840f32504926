package com.selrovo.cutextlight.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selrovo.cutextlight.FontManager;
import com.selrovo.cutextlight.R;

/**
 * Lists every entry of FontManager.catNames as a button; tapping one inserts that entry into the
 * given EditText at the cursor.
 */
public final class CharacterAdapter extends RecyclerView.Adapter {
	/**
	 * The listener for a character button click.
	 */
	private static View.OnClickListener clickListener;

	/**
	 * Instantiates a new adapter.
	 */
	public CharacterAdapter(final EditText editText) {
		// The listener is static, so creating another adapter sends taps from every instance to
		// the newest EditText.
		clickListener = new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				final int index = editText.getSelectionStart();

				// The inserted string comes from the tag, not the displayed text; the bind step
				// sets both to the same entry.
				editText.setText(editText.getText().insert(index, v.getTag()
						.toString()));
				// Puts the cursor one place past the insertion point, which is just after the new
				// text only when the entry is one character long.
				editText.setSelection(index + 1);
			}
		};
	}

	/**
	 * Count.
	 * 
	 * @return the number of characters
	 */
	@Override
	public final int getItemCount() {
		return FontManager.catNames.length;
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
				R.layout.recycler_cacat, parent, false);

		return new CharacterViewHolder(view);
	}

	/**
	 * Binds the view holder.
	 * 
	 * @param holder
	 *            the holder
	 */
	@Override
	public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final CharacterViewHolder cvh = (CharacterViewHolder) holder;

		cvh.textView.setTag(FontManager.catNames[position]);
		cvh.textView.setOnClickListener(clickListener);
		cvh.textView.setText(FontManager.catNames[position]);
	}
}
