/*
 * Shows one phone number per row from the history list. The row's only TextView is kept as the
 * view tag in place of a holder.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.HistoryBook;

import java.util.List;

/**
 * 赠送K币的历史账号列表：每行显示一个对方手机号
 */
public class HistoryBooksAdapter extends BaseAdapter {

	private Context context;
	private List<HistoryBook> historyBooks;

	public HistoryBooksAdapter(Context context, List<HistoryBook> historyBooks) {
		this.context = context;
		this.historyBooks = historyBooks;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return historyBooks == null ? 0 : historyBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return historyBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvPhone;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_historybook, null);
			tvPhone = (TextView) convertView.findViewById(R.id.tv_item_history_book);
			// The tag is the TextView itself, so a reused row casts it straight back.
			convertView.setTag(tvPhone);
		} else {
			tvPhone = (TextView) convertView.getTag();
		}
		// Set on every bind so a recycled row shows the current entry.
		tvPhone.setText(historyBooks.get(position).phone);
		return convertView;
	}
}
