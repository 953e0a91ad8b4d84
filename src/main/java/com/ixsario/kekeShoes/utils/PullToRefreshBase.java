package com.ixsario.kekeShoes.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixsario.kekeShoes.R;

/**
 * A vertical LinearLayout holding the refreshable view between a header and a footer LoadingLayout.
 * Both lie outside the visible area (negative padding). Pulling at the top (or bottom) of the view
 * scrolls this layout to bring the header (footer) in; letting go once it is fully in starts a refresh
 * and calls the listener, and onRefreshComplete() puts everything back.
 * XML children are handed to the refreshable view (a ScrollView's content). The ptrMode attribute
 * says which pulls are allowed; the default is pulling down only.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** The ptrMode values of attrs.xml are the ordinals. */
		static Mode mapIntToValue(int value) {
			Mode[] modes = values();
			return value >= 0 && value < modes.length ? modes[value] : PULL_FROM_START;
		}

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel per pixel of pull. */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION = 250;
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout, mFooterLayout;
	/** Pulled this far, letting go refreshes; the loading layouts are twice as tall, the most a pull shows. */
	private final int mLoadingHeight;
	private final int mTouchSlop;
	private final Scroller mScroller;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private int mState = STATE_RESET;
	private boolean mPullingFromStart = true;
	private boolean mIsBeingDragged;
	private float mInitialX, mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		mLoadingHeight = getResources().getDimensionPixelSize(R.dimen.ptr_loading_height);
		int drawableId = 0;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
			drawableId = a.getResourceId(R.styleable.PullToRefresh_ptrDrawable, 0);
			a.recycle();
		}
		mRefreshableView = createRefreshableView(context, attrs);
		// It was built from this view's attributes; the id belongs to this view alone.
		mRefreshableView.setId(View.NO_ID);
		FrameLayout wrapper = new FrameLayout(context);
		wrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		if (drawableId != 0) {
			mHeaderLayout.setLoadingDrawable(getResources().getDrawable(drawableId, null));
			mFooterLayout.setLoadingDrawable(getResources().getDrawable(drawableId, null));
		}
		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 2 * mLoadingHeight));
		super.addView(wrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 2 * mLoadingHeight));
		setPadding(0, -2 * mLoadingHeight, 0, -2 * mLoadingHeight);
	}

	/** Builds the view this layout wraps, from this layout's own attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Ends a refresh (callers also call it when none is running; then it does nothing). */
	public final void onRefreshComplete() {
		if (!isRefreshing()) {
			return;
		}
		if (mPullingFromStart) {
			mHeaderLayout.setLastUpdatedLabel(getContext().getString(R.string.updated_at,
					DateFormat.format("HH:mm", System.currentTimeMillis())));
		}
		setState(STATE_RESET);
	}

	/** Children declared in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkForPull(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (an empty list, say).
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkForPull(ev);
			}
			if (mIsBeingDragged) {
				pull(ev.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == STATE_RELEASE_TO_REFRESH) {
					setState(STATE_REFRESHING);
					notifyRefresh();
				} else {
					setState(STATE_RESET);
				}
			}
			return true;
		}
		return false;
	}

	private void startTouch(MotionEvent ev) {
		mInitialX = ev.getX();
		mInitialY = ev.getY();
		mIsBeingDragged = false;
	}

	/**
	 * Starts a drag when the finger has moved clearly down (up) while the refreshable view shows its
	 * first (last) line.
	 */
	private void checkForPull(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mInitialX)) {
			return;
		}
		if (dy > 0 && mMode.permitsPullFromStart() && !mRefreshableView.canScrollVertically(-1)) {
			mPullingFromStart = true;
			mIsBeingDragged = true;
			mScroller.forceFinished(true);
		} else if (dy < 0 && mMode.permitsPullFromEnd() && !mRefreshableView.canScrollVertically(1)) {
			mPullingFromStart = false;
			mIsBeingDragged = true;
			mScroller.forceFinished(true);
		}
		// The pull is measured from here: the view may have scrolled to its end during this move.
		mInitialX = ev.getX();
		mInitialY = ev.getY();
	}

	private void pull(float y) {
		int scroll = Math.round((mInitialY - y) / FRICTION);
		int max = 2 * mLoadingHeight;
		scroll = mPullingFromStart ? Math.max(Math.min(scroll, 0), -max) : Math.min(Math.max(scroll, 0), max);
		scrollTo(0, scroll);
		setState(Math.abs(scroll) >= mLoadingHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
	}

	private void notifyRefresh() {
		if (mOnRefreshListener == null) {
			return;
		}
		if (mPullingFromStart) {
			mOnRefreshListener.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		LoadingLayout layout = mPullingFromStart ? mHeaderLayout : mFooterLayout;
		switch (state) {
		case STATE_PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case STATE_RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case STATE_REFRESHING:
			layout.refreshing();
			onRefreshing(mPullingFromStart);
			break;
		default:
			mHeaderLayout.reset();
			mFooterLayout.reset();
			onReset();
			break;
		}
	}

	/** Holds the header (footer) fully in while refreshing. */
	void onRefreshing(boolean fromStart) {
		smoothScrollTo(fromStart ? -mLoadingHeight : mLoadingHeight);
	}

	void onReset() {
		smoothScrollTo(0);
	}

	void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
