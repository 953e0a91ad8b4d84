/*
 * Binds K coin records to rows of time, signed change, user name and remark, with a holder caching
 * the four TextViews for each inflated row.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.KCoin;

import java.util.List;

/**
 * K币明细：时间、变化、用户、备注
 */
public class LookKBMingXiAdapter extends BaseAdapter {

	private Context context;
	private List<KCoin> lists;

	public LookKBMingXiAdapter(Context context, List<KCoin> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lookkb_mingxi, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_lookkb_time);
			holder.tvBianHua = (TextView) convertView.findViewById(R.id.item_lookkb_bianhua);
			holder.tvYongHu = (TextView) convertView.findViewById(R.id.item_lookkb_yonghu);
			holder.tvBeiZhu = (TextView) convertView.findViewById(R.id.item_lookkb_beizhu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind. In the change column, iCount 5 shows "+5", -3 shows
		// "-3", and 0 shows a plain "0".
		KCoin kCoin = lists.get(position);
		holder.tvTime.setText(kCoin.dApplyTime);
		// 增加的数量带 "+"，减少的本身为负
		holder.tvBianHua.setText((kCoin.iCount > 0 ? "+" : "") + kCoin.iCount);
		holder.tvYongHu.setText(kCoin.sName);
		holder.tvBeiZhu.setText(kCoin.sRemark);
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvTime;
		private TextView tvBianHua;
		private TextView tvYongHu;
		private TextView tvBeiZhu;
	}
}
