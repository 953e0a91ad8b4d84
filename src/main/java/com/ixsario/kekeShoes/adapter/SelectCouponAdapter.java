/*
 * Lists coupons to choose from, each row showing the spend threshold, the discount and the end
 * time, with the row views cached in a ViewHolder kept in the row's tag.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.Coupon;

import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {

	private Context context;
	private List<Coupon> coupon_list;

	public SelectCouponAdapter(Context context, List<Coupon> coupon_list) {
		this.context = context;
		this.coupon_list = coupon_list;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives no rows.
		return coupon_list.size();
	}

	@Override
	public Object getItem(int position) {
		return coupon_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_select, null);
			holder.tv_item_coupon_name = (TextView) convertView.findViewById(R.id.tv_item_coupon_name);
			holder.tv_item_coupon_endtime = (TextView) convertView.findViewById(R.id.tv_item_coupon_endtime);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// With dRequiredMinPrice 100 and dNominalValue 10, the name reads 满￥100减￥10, each number
		// in Java's default string form for its field type.
		holder.tv_item_coupon_name.setText("满￥"+coupon_list.get(position).dRequiredMinPrice+"减￥"+coupon_list.get(position).dNominalValue);
		// dEndTime is shown as it is after the 有效期: label.
		holder.tv_item_coupon_endtime.setText("有效期:" + coupon_list.get(position).dEndTime);
		return convertView;
	}

	/**
	 * Cached row views, fetched from the tag of a recycled row instead of being looked up again.
	 */
	private static class ViewHolder {
		private TextView tv_item_coupon_name;
		private TextView tv_item_coupon_endtime;
	}
}
