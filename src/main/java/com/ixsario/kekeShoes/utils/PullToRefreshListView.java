package com.ixsario.kekeShoes.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView. The list carries a loading row as its first header (so item
 * positions given to the click listener start at 1) and another as its last footer; while refreshing,
 * the row at the pulled end shows the progress and scrolls with the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	// Set from createRefreshableView, which the base constructor calls: no initialisers here.
	private LoadingLayout mListHeader;
	private LoadingLayout mListFooter;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		mListHeader = addListLoadingLayout(context, listView, true);
		mListFooter = addListLoadingLayout(context, listView, false);
		return listView;
	}

	private static LoadingLayout addListLoadingLayout(Context context, ListView listView, boolean header) {
		FrameLayout frame = new FrameLayout(context);
		LoadingLayout layout = new LoadingLayout(context, header);
		layout.setVisibility(GONE);
		frame.addView(layout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		if (header) {
			listView.addHeaderView(frame, null, false);
		} else {
			listView.addFooterView(frame, null, false);
		}
		return layout;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** Shows emptyView over the list while its adapter is empty; pulling on it still refreshes. */
	public void setEmptyView(View emptyView) {
		ViewGroup wrapper = (ViewGroup) getRefreshableView().getParent();
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		wrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	/** The loading row at the pulled end takes over from the outer header or footer. */
	@Override
	void onRefreshing(boolean fromStart) {
		LoadingLayout layout = fromStart ? mListHeader : mListFooter;
		layout.refreshing();
		layout.setVisibility(VISIBLE);
		smoothScrollTo(0);
		ListView listView = getRefreshableView();
		listView.setSelection(fromStart ? 0 : listView.getCount() - 1);
	}

	@Override
	void onReset() {
		mListHeader.setVisibility(GONE);
		mListFooter.setVisibility(GONE);
		super.onReset();
	}

	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
