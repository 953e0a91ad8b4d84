/*
 * Binds a list of GoodOrder records to rows of the item_department layout, one order per row, for
 * the dealer. getView inflates or reuses a row and caches its child views in a ViewHolder. setView
 * then fills in the order number, the item count and the total with freight. It also sets a status
 * line and two buttons chosen from iState and iDeliveryType, and nests an OrderGoodsAdapter for
 * the order's goods. Button clicks go to the OrderCallback given at construction along with the
 * parsed iState, and a tap on the order number opens OrderDescriptionActivity.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.GoodOrder;
import com.ixsario.kekeShoes.ui.OrderDescriptionActivity;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.NoScrollListView;

import java.util.List;

/**
 * 经销商
 */
public class OrderDealerAdapter extends BaseAdapter {

	private Context context;
	private List<GoodOrder> lists;
	/**
	 * Replaced by a new OrderGoodsAdapter on every setView call, so it only refers to the goods of
	 * the row bound most recently.
	 */
	private OrderGoodsAdapter adapter;
	/**
	 * Must be non-null, because both button listeners call it without a check.
	 */
	private OrderCallback callback;

	public OrderDealerAdapter(Context context, List<GoodOrder> lists,
			OrderCallback callback) {
		this.lists = lists;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so no row is requested from it.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh view is inflated and searched with findViewById. A reused view gets its
		// ViewHolder back from the tag and still shows the old row's values, so setView must
		// overwrite every field it uses.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_department, null);

			holder.tvOrderNum = (TextView) convertView
					.findViewById(R.id.tv_item_depart_order_number);
			holder.tvTotalNum = (TextView) convertView
					.findViewById(R.id.tv_depart_totalnum);
			holder.tvTotalMoney = (TextView) convertView
					.findViewById(R.id.tv_depart_totalprice);
			holder.nslv = (NoScrollListView) convertView
					.findViewById(R.id.nslv_depart_goods);
			holder.btnFahuo = (Button) convertView
					.findViewById(R.id.btn_item_depart_pay);
			holder.btnCancel = (Button) convertView
					.findViewById(R.id.btn_item_depart_cancel);
			holder.tviState = (TextView) convertView
					.findViewById(R.id.tv_item_department_istate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setView(holder, position);
		return convertView;
	}

	private void setView(ViewHolder holder, final int position) {
		holder.tvOrderNum.setText(lists.get(position).sOrderNo);
		// 下划线的效果
		holder.tvOrderNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The count is the number of goods entries in the order, not the sum of their quantities.
		holder.tvTotalNum.setText("共" + lists.get(position).goods.size() + "件商品");

		// dTotalPrice is a string and must parse as a double. Freight is numeric and is turned
		// into a string only to go through the same parse and format path. For example, a total of
		// "100" with freight 8 shows the formatted 100 followed by (含, the formatted 8 and 运费).
		// With freight 0, only the formatted total is shown.
		if (lists.get(position).dLogisticsPrice > 0) {
			holder.tvTotalMoney.setText(Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)) + "(含"
					+ Utils.setTwocount(Double.parseDouble(lists.get(position).dLogisticsPrice+"")) + "运费)");
		} else {
			holder.tvTotalMoney.setText(Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)));
		}

		// Delivery type "0" outranks every state except "6". Such an order shows 已由总部代发 with both
		// buttons hidden, so a type-"0" order in state "1" is never offered shipping. In state "6"
		// the after-sales branch below runs instead.
		if (lists.get(position).iDeliveryType.equals("0")
				&& !lists.get(position).iState.equals("6")) {
			holder.btnFahuo.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.tviState.setText("已由总部代发");
		} else if (lists.get(position).iState.equals("0")) {// 待付款
			holder.btnFahuo.setVisibility(View.GONE);
			holder.btnCancel.setVisibility(View.GONE);
			holder.tviState.setText("买家未付款\t"+ getWuLiu(lists.get(position).iDeliveryType));
		} else if (lists.get(position).iState.equals("1")) { // 待发货
			holder.btnFahuo.setVisibility(View.VISIBLE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnCancel.setText(" 发起代发请求 ");
			holder.btnFahuo.setText("发货");
			holder.tviState.setText("待发货\t"+ getWuLiu(lists.get(position).iDeliveryType));
		} else if (lists.get(position).iState.equals("2")) { // 已发货
			holder.btnFahuo.setVisibility(View.INVISIBLE);
			holder.btnCancel.setText("已发货");
			holder.btnCancel.setVisibility(View.INVISIBLE);
			holder.btnCancel.setFocusable(false);
			holder.tviState.setText("已发货\t"+ getWuLiu(lists.get(position).iDeliveryType));
		} else if (lists.get(position).iState.equals("3")) { // 已取消，显示“删除订单”
			holder.btnFahuo.setVisibility(View.INVISIBLE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnCancel.setText("删除订单");
			holder.tviState.setText("买家已取消订单\t"+ getWuLiu(lists.get(position).iDeliveryType));
		} else if (lists.get(position).iState.equals("4")) {
			holder.btnCancel.setText("删除订单");
			holder.btnFahuo.setVisibility(View.INVISIBLE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.tviState.setText("交易已完成\t"+ getWuLiu(lists.get(position).iDeliveryType));
		} else if (lists.get(position).iState.equals("5")) {
			holder.btnFahuo.setVisibility(View.INVISIBLE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnCancel.setText("删除订单");
			holder.tviState.setText("交易已完成\t"+ getWuLiu(lists.get(position).iDeliveryType));
		} else if (lists.get(position).iState.equals("6")) {// 申请售后
			holder.btnCancel.setText("处理");
			holder.btnFahuo.setVisibility(View.INVISIBLE);
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.tviState.setText("买家已发起售后\t"+ getWuLiu(lists.get(position).iDeliveryType));
		}

		// 商品适配器
		adapter = new OrderGoodsAdapter(context, lists.get(position).goods);
		// Each bind gives the nested list a fresh goods adapter, so a recycled row does not keep
		// the previous order's goods.
		holder.nslv.setAdapter(adapter);

		// Both listeners read iState from the list at click time, not at bind time.
		// Integer.parseInt throws on a non-numeric state.
		holder.btnFahuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.leftClick(v,
						Integer.parseInt(lists.get(position).iState));
			}
		});

		holder.btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.rightClick(v,
						Integer.parseInt(lists.get(position).iState));
			}
		});
		// The callback receives only the view and the state, so the row position is stored as the
		// tag of each button for the receiver to read back.
		holder.btnFahuo.setTag(position);
		holder.btnCancel.setTag(position);
		holder.tvOrderNum.setTag(position);
		holder.tvOrderNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderID = lists.get(position).ID;
				Intent intent = new Intent(context,
						OrderDescriptionActivity.class);
				intent.putExtra("orderID", orderID);
				intent.putExtra("item", position);
				context.startActivity(intent);
			}
		});
	}

	private static class ViewHolder {
		private TextView tvOrderNum;
		private TextView tvTotalNum;
		private TextView tvTotalMoney;
		private NoScrollListView nslv;
		private Button btnFahuo;// 发货
		private Button btnCancel;// 取消
		private TextView tviState;
	}

	/**
	 * state is the row's iState parsed to an int; left is btnFahuo and right is btnCancel.
	 */
	public interface OrderCallback {
		/**
		 * 当左边的按钮被点击的时候调用
		 * 
		 * @param v
		 * @param state
		 */
		void leftClick(View v, int state);

		/**
		 * 当右边的按钮被点击的时候调用
		 * 
		 * @param v
		 * @param state
		 */
		void rightClick(View v, int state);
	}

	/**
	 * "2" means self-pickup, "3" means home delivery, and any other value means courier. iDeliveryType
	 * must be non-null.
	 */
	private String getWuLiu(String iDeliveryType) {
		String result = "快递";
		if (iDeliveryType.equals("2")) {
			result = "上门自提";
		} else if (iDeliveryType.equals("3")) {
			result = "送货上门";
		}
		return result;
	}
}
