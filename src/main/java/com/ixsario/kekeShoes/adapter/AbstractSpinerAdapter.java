package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a SpinerPopWindow: a list of items, one of them marked as selected. Subclasses build
 * the row views.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/** Told the position of the row tapped in the drop-down list. */
	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	protected Context mContext;
	protected List<T> mObjects = new ArrayList<T>();
	protected int mSelectItem;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/** Shows objects (kept, not copied) with the row at selIndex marked. */
	public void refreshData(List<T> objects, int selIndex) {
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
