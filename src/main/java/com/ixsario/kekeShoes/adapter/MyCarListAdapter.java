/*
 * Binds the shopping cart as a list of goods rows. Each row has a select box, a delete image, a
 * picture, a name and an inner NoScrollListView of spec rows built by CarItemAdapter. Goods-level
 * taps go to MyGoodsCallback with the goods position as the view's tag. Plus and minus taps on
 * spec rows go to CountCallback with the goods position as an argument and the spec position as
 * the tag. After either count callback the outer adapter refreshes, which rebinds every goods row
 * with a new CarItemAdapter, so counts and checks redraw from the model.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 购物车：每个商品一行，行内嵌套该商品的规格行（颜色、尺码、单价、数量加减）。
 */
public class MyCarListAdapter extends BaseAdapter {

	/** 商品行的删除、勾选、取消勾选；v.getTag() 为商品位置 */
	public interface MyGoodsCallback {
		void goodsDeleteClick(View v);

		void goodsSelectClick(View v);

		void goodsUnselectClick(View v);
	}

	/** 规格行数量加减；position 为商品位置，v.getTag() 为规格行位置 */
	public interface CountCallback {
		void countPlus(int position, View v);

		void countMinus(int position, View v);
	}

	private Context context;
	private List<MyCarList> carLists;
	private MyGoodsCallback goodsCallback;
	/**
	 * Both callbacks are invoked directly from the row listeners, so both have to be set.
	 */
	private CountCallback countCallback;

	public MyCarListAdapter(Context context, List<MyCarList> carLists, MyGoodsCallback goodsCallback,
			CountCallback countCallback) {
		this.context = context;
		this.carLists = carLists;
		this.goodsCallback = goodsCallback;
		this.countCallback = countCallback;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_carlist, null);
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_carlist_item_select);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.img_carlist_item_delete);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.img_carlist_item_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_goods_name);
			// Found once per inflated row; the adapter it holds is replaced on every bind.
			holder.lvItems = (NoScrollListView) convertView.findViewById(R.id.nslv_carlist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCarList carList = carLists.get(position);
		holder.tvName.setText(carList.sGoodsName);
		MyApplication.loader.displayImage(carList.sPicPath, holder.ivIcon,
				MyApplication.inintOptions(R.drawable.photo));
		// 用点击而不是勾选监听，刷新列表时 setChecked 不会触发回调
		holder.cbSelect.setChecked(carList.isSelect);
		holder.cbSelect.setTag(position);
		// A new listener replaces the old one on every bind, and the goods position travels in the
		// tag set just above.
		holder.cbSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At click time the box already holds its new state, so checking an unchecked box
				// calls goodsSelectClick and unchecking calls goodsUnselectClick.
				if (((CheckBox) v).isChecked()) {
					goodsCallback.goodsSelectClick(v);
				} else {
					goodsCallback.goodsUnselectClick(v);
				}
			}
		});
		holder.ivDelete.setTag(position);
		// Like the select box, the delete image gets a fresh listener on each bind and carries the
		// goods position as its tag.
		holder.ivDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goodsCallback.goodsDeleteClick(v);
			}
		});
		// Each bind builds a new spec adapter with this goods position, so spec buttons report the
		// right goods even after the outer row is recycled.
		holder.lvItems.setAdapter(new CarItemAdapter(position, carList.myCarListItems));
		return convertView;
	}

	private static class ViewHolder {
		CheckBox cbSelect;
		ImageView ivDelete;
		ImageView ivIcon;
		TextView tvName;
		NoScrollListView lvItems;
	}

	/** 尺码、颜色文字，空值和 "null" 不显示 */
	static String standardText(MyCarListItem item) {
		return "尺码:" + (Utils.isNotEmpty(item.sSizeName) && !item.sSizeName.equals("null") ? item.sSizeName : "");
	}

	/**
	 * An empty sColorName or the literal text "null" gives just "颜色:", while a real name is
	 * appended after the label.
	 */
	static String colorText(MyCarListItem item) {
		return "颜色:" + (Utils.isNotEmpty(item.sColorName) && !item.sColorName.equals("null") ? item.sColorName : "");
	}

	/** 一个商品的规格行 */
	private class CarItemAdapter extends BaseAdapter {
		/**
		 * Fixed when the inner adapter is built. The adapter is non-static so it can use the outer
		 * context and callbacks and refresh the outer list.
		 */
		private int goodsPosition;
		private List<MyCarListItem> items;

		CarItemAdapter(int goodsPosition, List<MyCarListItem> items) {
			this.goodsPosition = goodsPosition;
			this.items = items;
		}

		@Override
		public int getCount() {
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
				// There is no holder: views are found on every bind, and every field is set, so
				// recycled spec rows keep nothing stale.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_carlist_item, null);
			}
			MyCarListItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.tv_goods_color)).setText(colorText(item));
			((TextView) convertView.findViewById(R.id.tv_goods_standard)).setText(standardText(item));
			((TextView) convertView.findViewById(R.id.tv_goods_price)).setText("￥" + Utils.setTwocount(item.dPrice));
			((Button) convertView.findViewById(R.id.btn_fact_count)).setText(item.iPurchaseVolume + "");
			// The buttons carry the spec row position as their tag; the goods position comes from
			// this adapter's goodsPosition.
			Button btnMinus = (Button) convertView.findViewById(R.id.btn_count_minus);
			Button btnPlus = (Button) convertView.findViewById(R.id.btn_count_plus);
			btnMinus.setTag(position);
			btnPlus.setTag(position);
			// Listeners are replaced on every bind, so each one matches the row currently shown.
			btnMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					countCallback.countMinus(goodsPosition, v);
					// 回调已改了数量并勾选了商品，立即刷新显示
					MyCarListAdapter.this.notifyDataSetChanged();
				}
			});
			// The plus tap follows the same path as minus: the callback runs first, then the outer
			// list refreshes.
			btnPlus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					countCallback.countPlus(goodsPosition, v);
					MyCarListAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
