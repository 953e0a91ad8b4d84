/*
 * Adds pull gestures to a list: a header row whose height grows as the finger pulls down at the
 * top, and a footer whose bottom margin grows as it is pulled up at the end. onTouchEvent turns
 * finger travel into header height or footer margin, divided by OFFSET_RATIO. On release it
 * compares each with mLoadingHeight to decide whether to call the listener's onRefresh or to start
 * loading more. Loading sets mPullLoading, which blocks further footer pulls and taps until
 * stopLoadMore or setPullLoadEnable clears it.
 */
package com.ixsario.kekeShoes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;

/**
 * A ListView with a pull-down header and a load-more footer. Pulled down past the header's height at
 * the top, letting go calls IXListViewListener.onRefresh() and the header folds away. The footer,
 * while enabled, loads more when tapped or when pulled up past its height at the end of the list: it
 * shows progress and calls onLoadMore() until stopLoadMore() or setPullLoadEnable().
 */
public class MyXlistView extends ListView {

	/**
	 * Both callbacks come from this view's touch and click handling, and neither is made while no
	 * listener is set.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Finger travel per pixel of header or footer growth. */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * Its layout height is the header's pulled-out size: 0 means folded, and headerHeight reads it
	 * back as the current pull.
	 */
	private final View mHeaderContainer;
	private final TextView mHeaderHint;
	private final ImageView mHeaderArrow;
	/**
	 * Its bottom margin is the footer's pulled-out size, read back by footerMargin.
	 */
	private final View mFooterContent;
	private final View mFooterProgress;
	private final TextView mFooterHint;
	/** The header content's height; the footer must be pulled as far to load. */
	private final int mLoadingHeight;
	/**
	 * May be null; every call site checks before calling it.
	 */
	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore or setPullLoadEnable clears it.
	 */
	private boolean mPullLoading;
	/**
	 * NaN means no anchor yet, so a MOVE without a preceding DOWN counts as zero travel.
	 */
	private float mLastY = Float.NaN;

	public MyXlistView(Context context) {
		this(context, null);
	}

	public MyXlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One threshold for both ends: a header height or footer margin above it arms a refresh or
		// a load on release.
		mLoadingHeight = getResources().getDimensionPixelSize(R.dimen.ptr_loading_height);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header row wraps a container whose height is the part pulled into view.
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, header, false);
		// Added with zero height so the header starts folded; setHeaderHeight later changes only
		// this height.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		// The header row is position 0, so getFirstVisiblePosition() == 0 in onTouchEvent means
		// the header is at the top; it is not selectable, so tapping it gives no item click.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		// The footer is the last position, so getLastVisiblePosition() == getCount() - 1 means it
		// is in view.
		addFooterView(footer, null, false);
		// Hides the footer content until a caller enables loading.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling folds any header that is pulled out.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/** Shows (in its normal state) or hides the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Forgets any load in progress so setFooterMargin below writes the normal hint again.
		mPullLoading = false;
		setFooterMargin(0);
		mFooterProgress.setVisibility(GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopLoadMore() {
		// Guarded so a call with no load running leaves the footer hint as it is.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// The flag is set before onLoadMore runs, so a stopLoadMore called from inside the
		// callback still resets the footer.
		mPullLoading = true;
		mFooterProgress.setVisibility(VISIBLE);
		mFooterHint.setText(R.string.refreshing);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int headerHeight() {
		// Reads the layout height rather than the measured one, so it returns the value just set
		// even before the next layout pass.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at zero: a height of 20 moved by -30 becomes 0, not -10.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
		// Strictly greater: with mLoadingHeight 60, a height of 60 still says pull, 61 says
		// release and turns the arrow 180 degrees.
		boolean release = lp.height > mLoadingHeight;
		mHeaderHint.setText(release ? R.string.release_to_refresh : R.string.pull_to_refresh);
		mHeaderArrow.setRotation(release ? 180 : 0);
	}

	private int footerMargin() {
		// The cast needs the footer content's parent in xlistview_footer to be a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
		// While loading, the hint keeps the loading text whatever the margin.
		if (!mPullLoading) {
			mFooterHint.setText(lp.bottomMargin > mLoadingHeight ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is positive when the finger moves down.
			float dy = Float.isNaN(mLastY) ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the movement once it is out even if the finger goes back up, so
			// pulling back folds it; it only starts on a downward move with the header row at the
			// top.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				// Finger travel of 90 px grows the header by 90 / 1.8 = 50 px; the int cast drops
				// fractions, so a 3 px move gives 1 px.
				setHeaderHeight(headerHeight() + (int) (dy / OFFSET_RATIO));
				// Pins the list at the top so the movement grows the header instead of also
				// scrolling the rows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerMargin() > 0 || dy < 0)) {
				// An upward move has negative dy, so subtracting grows the margin: dy -36 adds 20
				// px.
				setFooterMargin(footerMargin() - (int) (dy / OFFSET_RATIO));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = Float.NaN;
			if (headerHeight() > 0) {
				// The decision is read before folding, because after setHeaderHeight(0) the height
				// is 0.
				boolean refresh = headerHeight() > mLoadingHeight;
				setHeaderHeight(0);
				if (refresh && mListener != null) {
					mListener.onRefresh();
				}
			}
			if (footerMargin() > 0) {
				// Read before resetting the margin as for the header; startLoadMore runs last so
				// its loading text is what remains shown.
				boolean load = footerMargin() > mLoadingHeight;
				setFooterMargin(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// The event always goes on to the ListView as well, so normal scrolling and clicks keep
		// working.
		return super.onTouchEvent(ev);
	}
}
