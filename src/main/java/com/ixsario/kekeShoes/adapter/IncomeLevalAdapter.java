/*
 * Binds MyIncomeUser entries to rows showing the login name and phone, with a holder caching both
 * TextViews for each inflated row. The list is held by reference, so the caller refreshes the
 * adapter after changing it.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.MyIncomeUser;

import java.util.List;

/**
 * 我的收益：某一级分销会员的格子（用户名、电话）
 */
public class IncomeLevalAdapter extends BaseAdapter {

	private Context context;
	private List<MyIncomeUser> lists;

	public IncomeLevalAdapter(Context context, List<MyIncomeUser> lists) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_income_leval, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_income_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_item_income_phone);
			// The holder is stored as the view tag and read back when the row is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every bind, so a recycled row keeps nothing from its previous
		// entry.
		MyIncomeUser user = lists.get(position);
		holder.tvName.setText(user.sLoginName);
		holder.tvPhone.setText(user.sPhone);
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvName;
		private TextView tvPhone;
	}
}
