/*
 * Lists customer-service contacts by name and picks the icon by position only. The last entry gets
 * the phone image and every earlier one gets the QQ image, so the caller has to put the phone
 * contact last. With a single entry, that entry shows as phone.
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
import com.ixsario.kekeShoes.entity.CustomerServiceEntity;

import java.util.List;

/**
 * 联系客服列表：最后一行是电话客服，其余是 QQ 客服
 */
public class CustomerServiceAdapter extends BaseAdapter {

	private Context context;
	private List<CustomerServiceEntity> list;

	public CustomerServiceAdapter(Context context, List<CustomerServiceEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching it keeps the layout params from the
			// XML; the ListView attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_customerservice, parent, false);
			holder = new ViewHolder();
			holder.iv_item_customerservice = (ImageView) convertView.findViewById(R.id.iv_item_customerservice);
			holder.tv_item_customerservice = (TextView) convertView.findViewById(R.id.tv_item_customerservice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_item_customerservice.setText(list.get(position).sName);
		// The size is checked on every bind, so appending an entry moves the phone icon to the new
		// last row after a refresh.
		holder.iv_item_customerservice.setImageResource(
				position == list.size() - 1 ? R.drawable.phoneimage : R.drawable.qqimage);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView iv_item_customerservice;
		private TextView tv_item_customerservice;
	}
}
