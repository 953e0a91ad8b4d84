/*
 * Draws the rows around mCurrentItem over a background and a one-item-high centre band, each row
 * shifted by mOffset pixels. Touch moves feed scrollItems, which adds to mOffset and turns each
 * whole item height of offset into a change of mCurrentItem, clamping at the ends unless the wheel
 * is cyclic. On release, a fast enough finger starts a Scroller fling stepped by mAnimation;
 * otherwise, or once the fling ends, settle starts a short scroll that brings mOffset back to
 * zero. mSettling tells mAnimation whether the scroll that just finished was a settle, which ends
 * the motion, or a fling, which is followed by a settle.
 */
package com.ixsario.kekeShoes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixsario.kekeShoes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the WheelAdapter's items: the current one in the middle band, its neighbours
 * above and below. A drag or fling turns the wheel, which then settles on the nearest item; changing
 * listeners hear every change of the current item.
 */
public class WheelView extends View {

	private static final int TEXT_COLOR = 0xFF999999, CURRENT_TEXT_COLOR = 0xFF333333;
	/**
	 * SETTLE_DURATION is the settle scroll's length in milliseconds; FRAME_DELAY is the wait
	 * between animation steps, about 60 steps per second.
	 */
	private static final int SETTLE_DURATION = 200, FRAME_DELAY = 16;

	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller mScroller;
	/**
	 * Item height is 40 dp and side padding 6 dp; mMinFling is in pixels per second, the unit of
	 * the computed velocity.
	 */
	private final int mItemHeight, mSidePadding, mMinFling;
	private final Drawable mBackground, mCenter;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private WheelAdapter mAdapter;
	/**
	 * The default of 5 visible items makes the measured height five item heights.
	 */
	private int mCurrentItem, mVisibleItems = 5;
	/** How far the items are drawn below their resting place, always less than one item. */
	private int mOffset, mLastScrollerY;
	/**
	 * Advances only by the whole pixels actually applied, so fractions of a pixel carry over to
	 * the next move.
	 */
	private float mLastTouchY;
	private boolean mCyclic, mSettling;
	/**
	 * Obtained on the first touch event and recycled on up or cancel.
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * Each step passes scrollItems only the change in Scroller Y since the previous step; every
	 * scroll starts at 0, which is why mLastScrollerY is reset to 0 before each one.
	 */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			boolean running = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			scrollItems(y - mLastScrollerY);
			mLastScrollerY = y;
			if (running && !mScroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (mSettling) {
				mSettling = false;
			} else {
				settle();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Text is 18 sp, scaled by the display metrics.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = Math.round(40 * density);
		mSidePadding = Math.round(6 * density);
		mMinFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		mScroller = new Scroller(context);
		mBackground = getResources().getDrawable(R.drawable.wheel_bg, null);
		mCenter = getResources().getDrawable(R.drawable.wheel_val, null);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Makes index current (wrapped round on a cyclic wheel; ignored out of range otherwise). */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		// A non-cyclic wheel ignores out-of-range indexes; an empty adapter ignores every call.
		if (count == 0 || !mCyclic && (index < 0 || index >= count)) {
			return;
		}
		// Wraps for a cyclic wheel: with 12 items, -1 becomes 11 and 25 becomes 1.
		index = (index % count + count) % count;
		int old = mCurrentItem;
		mCurrentItem = index;
		// The loop condition also tests index != old, so listeners hear nothing when the item does
		// not change.
		for (int i = 0; index != old && i < mChangingListeners.size(); i++) {
			mChangingListeners.get(i).onChanged(this, old, index);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int itemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private float itemsWidth() {
		int length = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		// Estimates the width as the width of "0" times the longest item length, counting at least
		// one character.
		return mPaint.measureText("0") * Math.max(length, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) Math.ceil(itemsWidth()) + 4 * mSidePadding;
		// resolveSize keeps the wanted size within what the parent's spec allows.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), centerY = getHeight() / 2;
		mBackground.setBounds(0, 0, width, getHeight());
		mBackground.draw(canvas);
		mCenter.setBounds(0, centerY - mItemHeight / 2, width, centerY + mItemHeight / 2);
		mCenter.draw(canvas);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		float itemsX = width / 2f;
		// ascent is negative, so this moves the baseline to centre the text on y: ascent -17 and
		// descent 4 give +6.5.
		float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;
		// One extra row on each side keeps rows that slide in with the offset drawn: 5 visible
		// items give half 3, rows -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text != null) {
				mPaint.setColor(i == 0 ? CURRENT_TEXT_COLOR : TEXT_COLOR);
				// Row i sits i item heights from the centre, shifted by the current offset.
				canvas.drawText(text, itemsX, centerY + i * mItemHeight + mOffset + baseline, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture to others when the wheel is disabled or empty.
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling or settle so the finger takes over from where the wheel
			// is.
			removeCallbacks(mAnimation);
			mScroller.forceFinished(true);
			mSettling = false;
			mLastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - mLastTouchY);
			if (delta != 0) {
				scrollItems(delta);
				mLastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 1000 gives pixels per second, the same unit as mMinFling.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (Math.abs(velocity) > mMinFling) {
				mLastScrollerY = 0;
				// The fling starts at 0 with very wide bounds, so only its speed limits it;
				// mAnimation turns its positions into deltas.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(mAnimation);
			} else {
				settle();
			}
			break;
		}
		// Returning true keeps the move and up events of this gesture coming here.
		return true;
	}

	/** Moves the items down by delta pixels, passing whole items on to the current item. */
	private void scrollItems(int delta) {
		int count = itemsCount();
		mOffset += delta;
		// Integer division truncates toward zero: with items 120 px high, offset 250 passes 2
		// items and leaves 10; offset -130 passes -1, moving one item forward and leaving -10.
		int passed = mOffset / mItemHeight;
		int target = mCurrentItem - passed;
		if (!mCyclic) {
			// Without wrap the target is clamped and passed recomputed, so only items actually
			// passed come off the offset; the rest stays and is capped below.
			target = Math.max(0, Math.min(count - 1, target));
			passed = mCurrentItem - target;
		}
		mOffset -= passed * mItemHeight;
		// At either end the wheel gives at most half an item.
		if (!mCyclic && target == 0) {
			mOffset = Math.min(mOffset, mItemHeight / 2);
		}
		if (!mCyclic && target == count - 1) {
			mOffset = Math.max(mOffset, -mItemHeight / 2);
		}
		// setCurrentItem wraps the target of a cyclic wheel and notifies listeners when it
		// changes.
		setCurrentItem(target);
		invalidate();
	}

	/** Turns the wheel to rest on the nearest item. */
	private void settle() {
		if (mOffset == 0) {
			return;
		}
		int delta = -mOffset;
		// Rolling on to the neighbour is only possible when one exists in that direction.
		boolean canMove = mCyclic || (mOffset > 0 ? mCurrentItem > 0 : mCurrentItem < itemsCount() - 1);
		// Past half an item the wheel rolls on: with items 120 px high, offset 70 gives delta 50,
		// and scrollItems then passes one item leaving offset 0; offset 40 gives delta -40, back
		// to rest.
		if (canMove && Math.abs(mOffset) > mItemHeight / 2) {
			delta = mOffset > 0 ? mItemHeight - mOffset : -mItemHeight - mOffset;
		}
		// Marks this scroll so mAnimation stops at its end instead of settling again.
		mSettling = true;
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
		post(mAnimation);
	}
}
