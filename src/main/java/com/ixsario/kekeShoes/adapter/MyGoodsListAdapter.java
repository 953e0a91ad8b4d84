/*
 * Read-only goods list for the order-submission page. Each outer row shows one cart goods entry's
 * name and image. It also nests a NoScrollListView whose inner GoodsItemAdapter lists that goods'
 * spec lines with color, standard, price and purchase quantity. Color and standard text come from
 * the static helpers on MyCarListAdapter, so both lists format specs the same way.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.MyCarList;
import com.ixsario.kekeShoes.entity.MyCarListItem;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.NoScrollListView;

import java.util.List;

/**
 * 提交订单页的商品清单：商品名、图片，下面逐条列出规格、单价和购买数量（只读）。
 */
public class MyGoodsListAdapter extends BaseAdapter {
	private Context context;
	private List<MyCarList> carLists;

	public MyGoodsListAdapter(Context context, List<MyCarList> carLists) {
		this.context = context;
		this.carLists = carLists;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be built before data arrives; getItem
		// and getView still expect a non-null list once the count is positive.
		return carLists == null ? 0 : carLists.size();
	}

	@Override
	public Object getItem(int position) {
		return carLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the root layout params declared in
			// item_goods_list are not applied by the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_list, null);
		}
		// A new GoodsItemAdapter is attached on every bind, replacing the one left on a recycled
		// row, so a reused row never shows the previous goods' specs.
		MyCarList carList = carLists.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_goods_name)).setText(carList.sGoodsName);
		// The photo drawable is shown while loading, for an empty path and on failure, as set up
		// by inintOptions.
		MyApplication.loader.displayImage(carList.sPicPath,
				(ImageView) convertView.findViewById(R.id.img_item_goods_icon),
				MyApplication.inintOptions(R.drawable.photo));
		((NoScrollListView) convertView.findViewById(R.id.nslv_carlist_submit))
				.setAdapter(new GoodsItemAdapter(carList.myCarListItems));
		return convertView;
	}

	/** 一个商品的规格行 */
	private class GoodsItemAdapter extends BaseAdapter {
		/**
		 * Holds the same list object as the goods' myCarListItems; it is not copied.
		 */
		private List<MyCarListItem> items;

		/**
		 * A non-static inner class, so getView can inflate with the outer adapter's context.
		 */
		GoodsItemAdapter(List<MyCarListItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A goods entry with null myCarListItems shows no spec rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_goodslist_item, null);
			}
			// Price is "￥" plus Utils.setTwocount(dPrice), and quantity is "x" plus
			// iPurchaseVolume, e.g. 3 becomes "x3".
			MyCarListItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_goods_color)).setText(MyCarListAdapter.colorText(item));
			((TextView) convertView.findViewById(R.id.tv_goods_standard)).setText(MyCarListAdapter.standardText(item));
			((TextView) convertView.findViewById(R.id.tv_goods_price)).setText("￥" + Utils.setTwocount(item.dPrice));
			((TextView) convertView.findViewById(R.id.tv_count)).setText("x" + item.iPurchaseVolume);
			return convertView;
		}
	}
}
