package com.ixsario.kekeShoes.widget;

/**
 * A simple listener for wheel changing event
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view 滚动的view
	 * @param oldValue the old value of current item 滚动的旧值
	 * @param newValue the new value of current item 滚动的新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
