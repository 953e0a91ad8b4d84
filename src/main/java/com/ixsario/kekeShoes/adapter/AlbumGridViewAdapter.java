package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 相册网格：每格一张缩略图，点击切换选中，选中时显示对勾
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Grid items, held by reference; a null list gives an empty grid.
	 */
	private ArrayList<ImageItem> dataList;
	/** 已选图片（与调用方共用同一列表） */
	private ArrayList<ImageItem> selectedDataList;
	/**
	 * May stay null; a tap then only flips the toggle, and the next bind resets it from
	 * selectedDataList.
	 */
	private OnItemClickListener listener;
	/** 本地图片只做内存缓存 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.photo).showImageOnFail(R.drawable.photo)
			.cacheInMemory(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * 点击一格时回调；isChecked 是点击后的状态，chooseBt 是该格的对勾
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selectedDataList) {
		this.context = context;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// The click listener is attached once per inflated cell and reads the position from
			// the toggle's tag, so it stays correct after the cell is recycled for another
			// position.
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.choosedbt = (Button) convertView.findViewById(R.id.choosedbt);
			// ToggleButton 先切换状态再回调，位置取自 tag
			holder.toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(holder.toggleButton, (Integer) v.getTag(),
								holder.toggleButton.isChecked(), holder.choosedbt);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		// Uses the thumbnail when there is one and falls back to the full image path otherwise.
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		MyApplication.loader.displayImage("file://" + path, holder.imageView, options);
		// contains() relies on ImageItem.equals. Overwriting isSelected on each bind corrects a
		// stale flag left from an earlier selection.
		item.isSelected = selectedDataList.contains(item);
		// setChecked does not fire the OnClickListener, so binding a cell never reports a
		// selection change.
		holder.toggleButton.setTag(position);
		holder.toggleButton.setChecked(item.isSelected);
		holder.choosedbt.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Caches a cell's three views so a recycled cell needs no findViewById calls.
	 */
	private static class ViewHolder {
		private ImageView imageView;
		private ToggleButton toggleButton;
		private Button choosedbt;
	}
}
