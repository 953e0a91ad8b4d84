/*
 * Pages a fixed list of splash bitmaps, one full-screen ImageView per page, creating the view when
 * the pager asks for a page and removing it when the page is destroyed.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 启动页，每页一张全屏图。
 */
public class SplashPagerAdapter extends PagerAdapter {
	private List<Bitmap> bitmaps;
	private Context context;

	public SplashPagerAdapter(List<Bitmap> bitmaps, Context context) {
		this.bitmaps = bitmaps;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The bitmap list must be non-null here; its size is the page count.
		return bitmaps.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the ImageView itself, so identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new ImageView is made per page with no reuse; CENTER_CROP fills the screen and trims
		// edges that do not fit the aspect ratio.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmaps.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes exactly the view that instantiateItem returned for this page.
		container.removeView((View) object);
	}
}
