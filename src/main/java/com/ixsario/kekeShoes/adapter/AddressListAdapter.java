/*
 * Turns each ShippingAddress into a row with a check image, the joined address and the name with
 * phone. The page's list is held by reference and read on every bind. Any change the page makes to
 * an entry, such as flipping bIsDefault, shows once the page refreshes the list.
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
import com.ixsario.kekeShoes.entity.ShippingAddress;

import java.util.List;

/**
 * 提交订单页的收货地址列表；选中的一条（bIsDefault）打勾，选择由页面改 bIsDefault 后刷新。
 */
public class AddressListAdapter extends BaseAdapter {
	private Context context;
	private List<ShippingAddress> addresses;

	public AddressListAdapter(Context context, List<ShippingAddress> addresses) {
		this.context = context;
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing on size().
		return addresses == null ? 0 : addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is no view holder: views are looked up by id on every bind. A recycled row is
			// fully overwritten, because all three views are set below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_reciever_address, null);
		}
		// Address parts are joined with no separator, and null parts are dropped by text(), so a
		// null city gives province + region + street.
		ShippingAddress address = addresses.get(position);
		((ImageView) convertView.findViewById(R.id.img_department_item_reciever_address))
				.setImageResource(address.bIsDefault ? R.drawable.img_select : R.drawable.img_unselect);
		((TextView) convertView.findViewById(R.id.tv_department_item_reciever_address))
				.setText(text(address.sProvince) + text(address.sCity) + text(address.sRegion) + text(address.sAddress));
		((TextView) convertView.findViewById(R.id.tv_department_item_reciever_person))
				.setText(text(address.sName) + " " + text(address.sMobilePhone));
		return convertView;
	}

	/**
	 * Maps null to "" so string concatenation never prints the word "null" for a missing field.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
