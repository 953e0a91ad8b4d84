package com.ixsario.kekeShoes.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.AbstractSpinerAdapter;
import com.ixsario.kekeShoes.adapter.SpinerAdapter;

import java.util.List;

/**
 * A drop-down list of texts (spiner_window_layout). Tapping a row closes it and tells the item
 * listener the row's position; a touch outside closes it too.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private final SpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		mAdapter = new SpinerAdapter(context);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	/** Lists items (kept, not copied: later additions show), marking the row at selIndex. */
	public void refreshData(List<String> items, int selIndex) {
		mAdapter.refreshData(items, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(position);
		}
	}
}
