package com.ixsario.kekeShoes.utils;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	/**
	 * 设置下拉时的文字
	 * 
	 * @param label
	 *            文字内容
	 */
	public void setPullLabel(CharSequence label);

	/**
	 * 设置刷新时的文字
	 * 
	 * @param label
	 *            文字内容
	 */
	public void setRefreshingLabel(CharSequence label);

	/**
	 * 设置释放时的文字
	 * 
	 * @param label
	 *            文字内容
	 */
	public void setReleaseLabel(CharSequence label);

	/**
	 * 设置上次刷新时间文案
	 * 
	 * @param label
	 *            时间和刷新时间文案的扩展
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置加载时的绘图
	 * 
	 * @param loadingDrawable
	 *            绘图内容
	 */
	public void setLoadingDrawable(Drawable loadingDrawable);

	/**
	 * 设置文字样式
	 * 
	 * @param tf
	 *            样式
	 */
	public void setTextTypeface(Typeface tf);
}
