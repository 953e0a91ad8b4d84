/*
 * Binds income entries to rows of time, amount and source. The source column shows the first
 * non-empty value among name, phone and order number. A holder caches the three TextViews for each
 * inflated row.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.IncomeEntity;
import com.ixsario.kekeShoes.utils.Utils;

import java.util.List;

/**
 * 分销收益明细：时间、收益、来源（下单用户或订单号）
 */
public class IncomeMXAdapter extends BaseAdapter {

	private Context context;
	private List<IncomeEntity> lists;

	public IncomeMXAdapter(Context context, List<IncomeEntity> lists) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_income_mingxi, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_income_mingxi_time);
			holder.tvQingKuang = (TextView) convertView.findViewById(R.id.item_income_mingxi_qingkuang);
			holder.tvLaiYuan = (TextView) convertView.findViewById(R.id.item_income_mingxi_laiyuan);
			// The holder is stored as the tag and reused when ListView recycles the row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IncomeEntity income = lists.get(position);
		holder.tvTime.setText(income.dCalcTime);
		holder.tvQingKuang.setText(income.dSalary);
		// With sName empty and sPhone set, the phone shows. With both empty, sOrderNo shows, even
		// if it is empty too.
		if (Utils.isNotEmpty(income.sName)) {
			holder.tvLaiYuan.setText(income.sName);
		} else if (Utils.isNotEmpty(income.sPhone)) {
			holder.tvLaiYuan.setText(income.sPhone);
		} else {
			holder.tvLaiYuan.setText(income.sOrderNo);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvTime;
		private TextView tvQingKuang;
		private TextView tvLaiYuan;
	}
}
