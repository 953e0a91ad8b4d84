/*
 * Binds plain strings from AbstractSpinerAdapter into spiner_item_layout rows and highlights the
 * row whose position equals mSelectItem.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;

/**
 * Text rows (spiner_item_layout) for a SpinerPopWindow; the selected row has a grey background.
 */
public class SpinerAdapter extends AbstractSpinerAdapter<String> {

	public SpinerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the row keep its layout params without
			// being added to the parent twice.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(getItem(position));
		// The background is set on every bind, both ways, because a recycled row that was once
		// selected would otherwise keep the grey.
		convertView.setBackgroundResource(position == mSelectItem ? R.color.spiner_item_selected
				: android.R.color.transparent);
		return convertView;
	}
}
