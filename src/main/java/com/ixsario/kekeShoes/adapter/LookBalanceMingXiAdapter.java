/*
 * Binds balance records to rows of time, amount, method and remark. The time comes from
 * dChangeTime, or from dRechargeTime when that is empty. The method uses sMethod when present and
 * otherwise maps iUpdPayType through payType, so unknown codes leave the column blank.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.RechargeRecord;
import com.ixsario.kekeShoes.utils.Utils;

import java.util.List;

/**
 * 账户余额明细：时间、金额、方式、备注
 */
public class LookBalanceMingXiAdapter extends BaseAdapter {

	private Context context;
	private List<RechargeRecord> lists;

	public LookBalanceMingXiAdapter(Context context, List<RechargeRecord> lists) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lookbalance_mingxi, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.item_look_balance_time);
			holder.tvQingKuang = (TextView) convertView.findViewById(R.id.item_look_balance_qingkuang);
			holder.tvLaiYuan = (TextView) convertView.findViewById(R.id.item_look_balance_laiyuan);
			holder.tvBeiZhu = (TextView) convertView.findViewById(R.id.item_look_balance_beizu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RechargeRecord record = lists.get(position);
		// 时间取排序字段 dChangeTime，没有时用充值时间
		holder.tvTime.setText(Utils.isNotEmpty(record.dChangeTime) ? record.dChangeTime : record.dRechargeTime);
		// The amount is shown through Utils.setTwocount rather than as the raw value.
		holder.tvQingKuang.setText(Utils.setTwocount(record.dPrice));
		// A non-empty sMethod wins whatever the code; with sMethod empty and iUpdPayType 2, "微信"
		// shows.
		holder.tvLaiYuan.setText(Utils.isNotEmpty(record.sMethod) ? record.sMethod : payType(record.iUpdPayType));
		holder.tvBeiZhu.setText(record.sRemark);
		return convertView;
	}

	/** 充值方式 1：平台，2：微信，3：支付宝 */
	private static String payType(int iUpdPayType) {
		// Any code other than 1 to 3, including 0, returns "", so the column stays blank instead
		// of showing a number.
		switch (iUpdPayType) {
		case 1:
			return "平台";
		case 2:
			return "微信";
		case 3:
			return "支付宝";
		default:
			return "";
		}
	}

	private static class ViewHolder {
		private TextView tvTime;
		private TextView tvQingKuang;
		private TextView tvLaiYuan;
		private TextView tvBeiZhu;
	}
}
