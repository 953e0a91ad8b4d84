/*
 * Binds coupon rows: the picture, a name that falls back to the face value, the spend-and-save
 * rule, an expired or unexpired label, and the start and end times. The delete image carries the
 * row position as its tag and forwards its click to CouponCallback. Any removal and refresh are
 * left to the callback. The list is held by reference and read on each bind.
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
import com.ixsario.kekeShoes.entity.Coupon;
import com.ixsario.kekeShoes.utils.Utils;

import java.util.List;

/**
 * 我的优惠券：面值、使用条件、有效期、是否过期，行内删除。
 * 删除回调收到的 View 的 tag 是行位置（Integer）。
 */
public class CouponAdapter extends BaseAdapter {

	private Context context;
	private List<Coupon> lists;
	/**
	 * Called directly on every delete tap, so it has to be set.
	 */
	private CouponCallback callback;

	public CouponAdapter(Context context, List<Coupon> lists, CouponCallback callback) {
		this.context = context;
		this.lists = lists;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
			holder.ivCoupon = (ImageView) convertView.findViewById(R.id.iv_item_coupon);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_item_coupon_del);
			holder.tvRule = (TextView) convertView.findViewById(R.id.tv_item_coupon_rule);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_item_coupon_type);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_coupon_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_coupon_name);
			holder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_item_coupon_endtime);
			// Attached once per inflated row. The position comes from the tag refreshed on each
			// bind, so a recycled row reports its current position.
			holder.ivDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.couponDelClick(v);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupon coupon = lists.get(position);
		// Set before any data is bound, so the tag always matches the coupon shown.
		holder.ivDel.setTag(position);
		MyApplication.loader.displayImage(coupon.sPicture, holder.ivCoupon, MyApplication.inintOptions(R.drawable.photo));
		// With an empty name and dNominalValue 10, the title becomes "￥" followed by
		// setTwocount(10).
		holder.tvName.setText(Utils.isNotEmpty(coupon.sName) ? coupon.sName : "￥" + Utils.setTwocount(coupon.dNominalValue));
		// With dRequiredMinPrice 100 and dNominalValue 10, the rule reads 满￥…100减￥…10, with both
		// amounts formatted by setTwocount.
		holder.tvRule.setText("满￥" + Utils.setTwocount(coupon.dRequiredMinPrice) + "减￥"
				+ Utils.setTwocount(coupon.dNominalValue));
		// iState 0 maps to the not-expired string; every other value maps to the expired one.
		holder.tvType.setText(coupon.iState == 0 ? R.string.str_coupon_weiguoqi : R.string.str_coupon_yiguoqi);
		// A null time shows as an empty value after the label instead of the word "null".
		holder.tvTime.setText("开始:" + (coupon.dStartTime == null ? "" : coupon.dStartTime));
		holder.tvEndTime.setText("有效期:" + (coupon.dEndTime == null ? "" : coupon.dEndTime));
		return convertView;
	}

	private static class ViewHolder {
		private ImageView ivCoupon;
		private ImageView ivDel;
		private TextView tvRule;
		private TextView tvType;
		private TextView tvTime;
		private TextView tvName;
		private TextView tvEndTime;
	}

	/** 删除优惠券回调，v.getTag() 为行位置 */
	public interface CouponCallback {
		void couponDelClick(View v);
	}
}
