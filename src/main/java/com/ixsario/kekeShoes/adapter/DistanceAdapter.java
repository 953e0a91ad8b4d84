/*
 * Lists merchant pickup addresses. Each row has a check image taken from isSelect and the address
 * parts joined with the merchant name. The adapter only reads isSelect, so moving the check means
 * changing the entries and refreshing the list.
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
import com.ixsario.kekeShoes.entity.MerchantAddress;

import java.util.List;

/**
 * 经销商自提点列表；选中的一条（isSelect）打勾。
 */
public class DistanceAdapter extends BaseAdapter {
	private Context context;
	private List<MerchantAddress> addresses;

	public DistanceAdapter(Context context, List<MerchantAddress> addresses) {
		this.context = context;
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			// There is no holder: views are found on every bind, and both are reset, so a recycled
			// row never keeps an old check.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_distance_address, null);
		}
		// Province, city, county, street and then the name are joined with no separator; null
		// parts are dropped by text().
		MerchantAddress address = addresses.get(position);
		((ImageView) convertView.findViewById(R.id.img_address_selec))
				.setImageResource(address.isSelect ? R.drawable.img_select : R.drawable.img_unselect);
		((TextView) convertView.findViewById(R.id.tv_address)).setText(text(address.sProvice) + text(address.sCity)
				+ text(address.sCounty) + text(address.sAddress) + text(address.sName));
		return convertView;
	}

	/**
	 * Maps null to "" so the concatenation never shows "null".
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
