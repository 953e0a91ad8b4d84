package com.ixsario.kekeShoes.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;

/**
 * The header (pull down) or footer (pull up) of a PullToRefreshBase: an arrow that turns over once the
 * pull is far enough, a progress circle while refreshing, a label and an optional "last updated" line.
 * Its content (fl_inner) keeps its own height and sits against the refreshable view's edge.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final boolean mHeader;
	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText, mSubText;
	private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

	LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		FrameLayout inner = (FrameLayout) findViewById(R.id.fl_inner);
		((LayoutParams) inner.getLayoutParams()).gravity = header ? Gravity.BOTTOM : Gravity.TOP;
		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		Resources res = getResources();
		setPullLabel(res.getString(header ? R.string.pull_to_refresh_pull_label
				: R.string.pull_to_refresh_from_bottom_pull_label));
		setReleaseLabel(res.getString(header ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_from_bottom_release_label));
		setRefreshingLabel(res.getString(header ? R.string.pull_to_refresh_refreshing_label
				: R.string.pull_to_refresh_from_bottom_refreshing_label));
		reset();
	}

	/** Not yet far enough: the arrow points the way of the pull. */
	void pullToRefresh() {
		mText.setText(mPullLabel);
		mImage.setRotation(mHeader ? 0 : 180);
	}

	/** Far enough: the arrow turns over, letting go starts the refresh. */
	void releaseToRefresh() {
		mText.setText(mReleaseLabel);
		mImage.setRotation(mHeader ? 180 : 0);
	}

	void refreshing() {
		mText.setText(mRefreshingLabel);
		mImage.setVisibility(INVISIBLE);
		mProgress.setVisibility(VISIBLE);
	}

	void reset() {
		mProgress.setVisibility(GONE);
		mImage.setVisibility(VISIBLE);
		pullToRefresh();
	}

	@Override
	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		mSubText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable loadingDrawable) {
		mImage.setImageDrawable(loadingDrawable);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mText.setTypeface(tf);
		mSubText.setTypeface(tf);
	}
}
