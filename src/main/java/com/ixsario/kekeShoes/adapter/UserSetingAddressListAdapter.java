/*
 * Shows shipping addresses with a default-address mark and forwards row taps, edit and delete
 * clicks to an ItemSelcetedCallBack. Rows use a ViewHolder. Click listeners are attached once when
 * a row is inflated and only pass the clicked view on. The row position therefore travels in view
 * tags that getView rewrites on every bind, and the callback reads it with v.getTag().
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.ShippingAddress;

import java.util.List;

/**
 * 个人设置里的收货地址列表：点行选中（设默认），行内编辑、删除。
 * 回调收到的 View 的 tag 是行位置（Integer）。
 */
public class UserSetingAddressListAdapter extends BaseAdapter {

	/**
	 * Used only for inflating rows.
	 */
	private Context context;
	private List<ShippingAddress> lists;
	/**
	 * Must be non-null once a row is clicked; every listener calls it directly.
	 */
	private ItemSelcetedCallBack callBack;

	public UserSetingAddressListAdapter(Context context, List<ShippingAddress> lists, ItemSelcetedCallBack callBack) {
		this.context = context;
		this.lists = lists;
		this.callBack = callBack;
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
		// Holder fields and listeners are set up only for a newly inflated row; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address, null);
			holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item_address);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.img_user_setting_address);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_item_address);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_item_address_username);
			holder.tvMoren = (TextView) convertView.findViewById(R.id.tv_item_address_moren);
			holder.btnEdit = (Button) convertView.findViewById(R.id.btn_item_address_editer);
			holder.btnDel = (Button) convertView.findViewById(R.id.btn_item_address_del);
			// The view passed on is llItem itself, whose tag is set below, so Selected also
			// receives the position as an Integer.
			holder.llItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.Selected(v);
				}
			});
			holder.btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.EditAddress(v);
				}
			});
			holder.btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callBack.DeleteAddress(v);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShippingAddress address = lists.get(position);
		// Tags must be refreshed on each bind because recycled rows change position; a row first
		// shown at 0 and reused for 5 would otherwise report 0.
		holder.llItem.setTag(position);
		holder.btnEdit.setTag(position);
		holder.btnDel.setTag(position);
		// text() turns null parts into "", so a missing city just drops out and the remaining
		// parts join with no separator.
		holder.tvAddress.setText(text(address.sProvince) + text(address.sCity) + text(address.sRegion)
				+ text(address.sAddress));
		// Name and phone are separated by two spaces; either part may be empty.
		holder.tvUserName.setText(text(address.sName) + "  " + text(address.sMobilePhone));
		// 默认地址：勾选图标 + "默认"
		holder.tvMoren.setVisibility(address.bIsDefault ? View.VISIBLE : View.GONE);
		// The icon is set both ways on every bind so recycled rows do not keep another row's check
		// mark.
		holder.ivSelect.setImageResource(address.bIsDefault ? R.drawable.img_select : R.drawable.img_unselect);
		return convertView;
	}

	private static String text(String s) {
		// Null-to-empty guard used for every address field shown.
		return s == null ? "" : s;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	private static class ViewHolder {
		private LinearLayout llItem;
		private ImageView ivSelect;
		private TextView tvAddress;
		private TextView tvUserName;
		private TextView tvMoren;
		private Button btnEdit;
		private Button btnDel;
	}

	/** 行内操作回调，v.getTag() 为行位置 */
	public interface ItemSelcetedCallBack {
		/**
		 * v is the row layout; v.getTag() is the Integer position.
		 */
		void Selected(View v);

		void EditAddress(View v);

		void DeleteAddress(View v);
	}
}
