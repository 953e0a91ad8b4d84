/*
 * Binds each GoodOrder to a list row that shows the order number, item count, price and a status
 * line, and picks which of three buttons to show from iState and, for group-purchase orders, from
 * how far the group has got. The row's goods go into a nested NoScrollListView through a new
 * OrderGoodsAdapter on every bind. The btnFahuo and btnCancel buttons report taps to the
 * OrderCallback with the order's state. Tapping the order number or btnXX starts an activity
 * directly with the order ID.
 */
package com.ixsario.kekeShoes.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.entity.GoodOrder;
import com.ixsario.kekeShoes.ui.ConfirmReceiptActivity;
import com.ixsario.kekeShoes.ui.GroupOrderDetailActivity;
import com.ixsario.kekeShoes.ui.OrderDescriptionActivity;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.NoScrollListView;

import java.util.List;

public class OrderUserAdapter extends BaseAdapter {

	private Context context;
	private List<GoodOrder> lists;
	/**
	 * Reassigned on every row bind, so it holds only the goods adapter of the row bound last.
	 */
	private OrderGoodsAdapter adapter;
	/**
	 * Receives taps on btnFahuo as leftClick and on btnCancel as rightClick, and must be set
	 * before any row button is tapped.
	 */
	private OrderCallback callback;

	public OrderUserAdapter(Context context, List<GoodOrder> lists, OrderCallback callback) {
		this.lists = lists;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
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

		// The holder stored in a recycled view's tag is reused, so only a new view pays for
		// inflation and the findViewById lookups.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the list does not apply the layout params declared on
			// the row root.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_uesr_order, null);
			holder.tvOrderNum = (TextView) convertView.findViewById(R.id.tv_item_user_order_number);
			holder.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_user_totalnum);
			holder.tvTotalMoney = (TextView) convertView.findViewById(R.id.tv_user_totalprice);
			holder.nslv = (NoScrollListView) convertView.findViewById(R.id.nslv_user_goods);
			holder.btnFahuo = (Button) convertView.findViewById(R.id.btn_item_user_pay);
			holder.btnCancel = (Button) convertView.findViewById(R.id.btn_item_user_cancel);
			holder.btnXX = (Button) convertView.findViewById(R.id.btn_item_user_xx);
			holder.tv_item_user_istate = (TextView) convertView.findViewById(R.id.tv_item_user_istate);
			holder.tv_user_order_tuangou = (TextView) convertView.findViewById(R.id.tv_user_ordertuangou);
			holder.tvHeJi = (TextView) convertView.findViewById(R.id.tv_item_user_order_heji);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		setView(holder, position);
		return convertView;
	}

	/**
	 * Fills the holder from the order at position and then wires the listeners. The listeners call
	 * lists.get(position) when tapped, so they see the list as it is at click time. Only orderID
	 * is captured at bind time.
	 */
	private void setView(ViewHolder holder, final int position) {
		if (lists.get(position).iGroupPurchase == 1) {
			holder.tv_user_order_tuangou.setVisibility(View.VISIBLE);
		} else {
			holder.tv_user_order_tuangou.setVisibility(View.GONE);
		}
		holder.tvOrderNum.setText(lists.get(position).sOrderNo);
		// The underline is added to the paint flags already set.
		holder.tvOrderNum.setPaintFlags(holder.tvOrderNum.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// The count is the size of the goods list, not a sum of quantities.
		holder.tvTotalNum.setText("共" + lists.get(position).goods.size() + "件商品");
		// Four price layouts: freight is added when dLogisticsPrice is above zero, and a K-coin
		// part when ikbNum is above zero. For example, dTotalPrice "120", ikbNum 5 and
		// dLogisticsPrice 10 give ￥ + setTwocount(120.0) + "+5K币(含" + setTwocount(10.0) + "运费)".
		// dTotalPrice is parsed from a string, so a non-numeric value makes parseDouble throw.
		if (lists.get(position).dLogisticsPrice > 0) {
			if (lists.get(position).ikbNum > 0) {
				holder.tvTotalMoney.setText("￥"
						+ Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)) + "+"
						+ lists.get(position).ikbNum + "K币(含"
						+ Utils.setTwocount(Double.parseDouble(lists.get(position).dLogisticsPrice + "")) + "运费)");
			} else {
				holder.tvTotalMoney.setText("￥"
						+ Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)) + "(含"
						+ Utils.setTwocount(Double.parseDouble(lists.get(position).dLogisticsPrice + "")) + "运费)");
			}
		} else {
			if (lists.get(position).ikbNum > 0) {
				holder.tvTotalMoney.setText("￥"
						+ Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)) + "+"
						+ lists.get(position).ikbNum + "K币");
			} else
				holder.tvTotalMoney.setText("￥"
						+ Utils.setTwocount(Double.parseDouble(lists.get(position).dTotalPrice)));
		}
		// Group purchase: the totals, the 合计 label, btnFahuo and btnXX start hidden and the status
		// line is shown. The inner branches switch back on only what each stage needs.
		if (lists.get(position).iGroupPurchase == 1) {
			holder.tvTotalMoney.setVisibility(View.GONE);
			holder.tvHeJi.setVisibility(View.GONE);

			holder.btnFahuo.setVisibility(View.GONE);
			holder.btnXX.setVisibility(View.GONE);
			holder.tv_item_user_istate.setVisibility(View.VISIBLE);
			// First stage unpaid and not cancelled: once the group is over, the order waits to be
			// cancelled automatically; until then, payment is offered on btnFahuo.
			if (lists.get(position).iFirstStepState == 0 && !lists.get(position).iState.equals("3")) {
				if (lists.get(position).bIsGroupOver) {
					holder.tv_item_user_istate.setText("团购已结束，稍后会自动取消");
					holder.btnCancel.setVisibility(View.GONE);
				} else {
					holder.tv_item_user_istate.setText("待支付");

					holder.btnFahuo.setVisibility(View.VISIBLE);
					holder.btnFahuo.setText("去支付");
					holder.btnCancel.setVisibility(View.GONE);
				}
			} else {
				// Reached when iFirstStepState is nonzero or iState is "3"; cancelled orders fall
				// to the last else.
				if (!lists.get(position).iState.equals("3")) {
					holder.tvTotalMoney.setVisibility(View.GONE);
					holder.tvHeJi.setVisibility(View.GONE);
					if (lists.get(position).bIsGroupOver) {
						if (lists.get(position).bIsGroupSuccess) {
							// The totals and the per-state buttons appear only after the group
							// succeeded and a receiver is filled in. Without a receiver, the row
							// asks for the second-stage payment on btnCancel.
							if (Utils.isNotEmpty(lists.get(position).sReceiver)) {
								holder.tvTotalMoney.setVisibility(View.VISIBLE);
								holder.tvHeJi.setVisibility(View.VISIBLE);
								// In this branch, payment for state "0" sits on btnCancel, so
								// rightClick receives 0 here, while for ordinary orders a
								// rightClick with 0 comes from the cancel button.
								if (lists.get(position).iState.equals("0")) {// 支付
									holder.btnCancel.setText("去支付");
									holder.btnCancel.setVisibility(View.VISIBLE);
									holder.tv_item_user_istate.setText("待支付");
								} else if (lists.get(position).iState.equals("1")) {// 待发货
									holder.btnFahuo.setVisibility(View.GONE);
									holder.btnCancel.setVisibility(View.GONE);

									holder.btnXX.setVisibility(View.VISIBLE);
									holder.tv_item_user_istate.setVisibility(View.GONE);
									holder.tv_item_user_istate.setVisibility(View.VISIBLE);
									holder.tv_item_user_istate.setText("待发货");
								} else if (lists.get(position).iState.equals("2")) {// 待收货
									holder.btnFahuo.setVisibility(View.INVISIBLE);
									holder.btnCancel.setVisibility(View.VISIBLE);
									holder.btnCancel.setText("确认收货");
									holder.btnXX.setVisibility(View.GONE);

									holder.tv_item_user_istate.setVisibility(View.GONE);
									holder.tv_item_user_istate.setVisibility(View.VISIBLE);
									holder.tv_item_user_istate.setText("待收货");
								} else if (lists.get(position).iState.equals("3")) {
									holder.btnFahuo.setVisibility(View.INVISIBLE);
									holder.btnCancel.setVisibility(View.VISIBLE);
									holder.btnCancel.setText("删除订单");
									holder.btnXX.setVisibility(View.GONE);
									holder.tv_item_user_istate.setVisibility(View.VISIBLE);
									holder.tv_item_user_istate.setText("已取消");

								} else if (lists.get(position).iState.equals("4")) {// 已收货
									holder.btnFahuo.setText("评价");
									holder.btnCancel.setText("删除订单");
									if (lists.get(position).isComment) {
										holder.btnFahuo.setVisibility(View.INVISIBLE);
										holder.btnCancel.setVisibility(View.VISIBLE);
										holder.btnXX.setVisibility(View.GONE);
									} else {
										holder.btnFahuo.setVisibility(View.VISIBLE);
										holder.btnCancel.setVisibility(View.VISIBLE);
										holder.btnXX.setVisibility(View.GONE);
									}

									holder.tv_item_user_istate.setVisibility(View.GONE);
									holder.tv_item_user_istate.setVisibility(View.VISIBLE);
									holder.tv_item_user_istate.setText("交易成功");
								} else if (lists.get(position).iState.equals("5")) {
									holder.btnFahuo.setVisibility(View.INVISIBLE);
									holder.btnCancel.setVisibility(View.VISIBLE);
									holder.btnCancel.setText("删除订单");
									holder.btnXX.setVisibility(View.GONE);

									holder.tv_item_user_istate.setVisibility(View.VISIBLE);
									holder.tv_item_user_istate.setText("交易成功");
									holder.tv_item_user_istate.setVisibility(View.GONE);
								} else if (lists.get(position).iState.equals("6")) {
									holder.btnFahuo.setVisibility(View.INVISIBLE);
									holder.btnCancel.setVisibility(View.VISIBLE);
									holder.btnCancel.setText("售后");
									holder.btnXX.setVisibility(View.GONE);

									holder.tv_item_user_istate.setVisibility(View.VISIBLE);
									holder.tv_item_user_istate.setText("售后");
								}
							} else {
								holder.tv_item_user_istate.setText("团购成功，等待第二阶段付款");
								holder.btnCancel.setText(" 第二阶段付款 ");
								holder.btnCancel.setVisibility(View.VISIBLE);
							}
						} else {
							holder.tv_item_user_istate.setText("团购失败，稍后会自动取消");
							holder.btnCancel.setVisibility(View.GONE);
						}
					} else {
						// The group is not over yet, so no action button is shown.
						holder.tv_item_user_istate.setText("团购成功，等待团购结束");
						holder.btnCancel.setVisibility(View.GONE);
					}
				} else {
					holder.btnFahuo.setVisibility(View.INVISIBLE);
					holder.btnCancel.setVisibility(View.GONE);
					holder.btnXX.setVisibility(View.GONE);
					holder.tv_item_user_istate.setVisibility(View.VISIBLE);
					holder.tv_item_user_istate.setText("已取消");
				}
			}

		} else {
			// Ordinary order: iState "0" to "6" each set the buttons and status text, and any
			// other value changes neither the buttons nor the status text.
			holder.tvTotalMoney.setVisibility(View.VISIBLE);
			holder.tvHeJi.setVisibility(View.VISIBLE);
			// Pending payment: the left button pays and the right button cancels.
			if (lists.get(position).iState.equals("0")) {// 支付
				holder.btnFahuo.setText("去支付");
				holder.btnCancel.setText("取消订单");

				holder.btnFahuo.setVisibility(View.VISIBLE);
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.btnXX.setVisibility(View.GONE);
				holder.tv_item_user_istate.setVisibility(View.GONE);
				holder.tv_item_user_istate.setVisibility(View.VISIBLE);
				holder.tv_item_user_istate.setText("待支付");
			} else if (lists.get(position).iState.equals("1")) {// 待发货
				holder.btnFahuo.setVisibility(View.GONE);
				holder.btnCancel.setVisibility(View.GONE);

				holder.btnXX.setVisibility(View.VISIBLE);
				holder.tv_item_user_istate.setVisibility(View.GONE);
				holder.tv_item_user_istate.setVisibility(View.VISIBLE);
				holder.tv_item_user_istate.setText("待发货");
			} else if (lists.get(position).iState.equals("2")) {// 待收货

				holder.btnFahuo.setVisibility(View.INVISIBLE);
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.btnCancel.setText("确认收货");
				holder.btnXX.setVisibility(View.GONE);

				holder.tv_item_user_istate.setVisibility(View.GONE);
				holder.tv_item_user_istate.setVisibility(View.VISIBLE);
				holder.tv_item_user_istate.setText("待收货");
			} else if (lists.get(position).iState.equals("3")) {
				holder.btnFahuo.setVisibility(View.INVISIBLE);
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.btnCancel.setText("删除订单");
				holder.btnXX.setVisibility(View.GONE);
				holder.tv_item_user_istate.setVisibility(View.VISIBLE);
				holder.tv_item_user_istate.setText("已取消");

			} else if (lists.get(position).iState.equals("4")) {// 已收货
				holder.btnFahuo.setText("评价");
				holder.btnCancel.setText("删除订单");
				if (lists.get(position).isComment) {
					holder.btnFahuo.setVisibility(View.INVISIBLE);
					holder.btnCancel.setVisibility(View.VISIBLE);
					holder.btnXX.setVisibility(View.GONE);
				} else {
					holder.btnFahuo.setVisibility(View.VISIBLE);
					holder.btnCancel.setVisibility(View.VISIBLE);
					holder.btnXX.setVisibility(View.GONE);
				}

				holder.tv_item_user_istate.setVisibility(View.GONE);
				holder.tv_item_user_istate.setVisibility(View.VISIBLE);
				holder.tv_item_user_istate.setText("交易成功");
			} else if (lists.get(position).iState.equals("5")) {
				holder.btnFahuo.setVisibility(View.INVISIBLE);
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.btnCancel.setText("删除订单");
				holder.btnXX.setVisibility(View.GONE);

				holder.tv_item_user_istate.setVisibility(View.VISIBLE);
				holder.tv_item_user_istate.setText("交易成功");
				holder.tv_item_user_istate.setVisibility(View.GONE);

			} else if (lists.get(position).iState.equals("6")) {
				holder.btnFahuo.setVisibility(View.INVISIBLE);
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.btnCancel.setText("售后");
				holder.btnXX.setVisibility(View.GONE);

				holder.tv_item_user_istate.setVisibility(View.VISIBLE);
				holder.tv_item_user_istate.setText("售后");
			}
		}
		// Captured at bind time for the listeners below.
		final String orderID = lists.get(position).ID;
		adapter = new OrderGoodsAdapter(context, lists.get(position).goods);
		holder.nslv.setAdapter(adapter);

		// btnXX is made visible only in the two awaiting-shipment branches. One tap both shows the
		// toast and opens the receipt screen with flag "dff".
		holder.btnXX.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showToast(context, "亲，卖家还没发货哦！", false);
				Intent intent = new Intent(context, ConfirmReceiptActivity.class);
				intent.putExtra("ID", orderID);
				intent.putExtra("flag", "dff");
				context.startActivity(intent);
			}
		});

		// The callback gets the tapped view and iState as an int, and finds the order through the
		// position tag set below. A non-numeric iState makes parseInt throw.
		holder.btnFahuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.leftClick(v, Integer.parseInt(lists.get(position).iState));

			}
		});

		holder.btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.rightClick(v, Integer.parseInt(lists.get(position).iState));
			}
		});
		// Position tags let the callback map a tapped button back to its entry in lists.
		holder.btnFahuo.setTag(position);
		holder.btnCancel.setTag(position);
		holder.tvOrderNum.setTag(position);
		// The detail screen is chosen in this order: a group purchase goes to the group screen
		// whatever its state, then iState "6" or "4" goes to ConfirmReceiptActivity, and anything
		// else goes to OrderDescriptionActivity. The screens read the ID under different keys,
		// "ID" or "orderID".
		holder.tvOrderNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lists.get(position).iGroupPurchase == 1) {

					Intent intent = new Intent(context, GroupOrderDetailActivity.class);
					// Only the group detail screen gets the ID Base64-encoded, with no trailing
					// newline. The other screens receive the raw ID.
					intent.putExtra("orderID", Base64.encodeToString(orderID.getBytes(), Base64.NO_WRAP));

					context.startActivity(intent);
				} else if (lists.get(position).iState.equals("6")) {
					Intent intent = new Intent(context, ConfirmReceiptActivity.class);
					intent.putExtra("ID", orderID);
					context.startActivity(intent);
				} else if (lists.get(position).iState.equals("4")) {
					Intent intent = new Intent(context, ConfirmReceiptActivity.class);
					intent.putExtra("ID", orderID);
					intent.putExtra("flag", "yishouhuo");
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, OrderDescriptionActivity.class);
					intent.putExtra("orderID", orderID);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Cached row views, stored in the row's tag so that a recycled row skips findViewById.
	 */
	private static class ViewHolder {

		private TextView tvOrderNum;
		private TextView tvTotalNum;
		private TextView tvTotalMoney;
		private NoScrollListView nslv;
		private Button btnFahuo;
		private Button btnCancel;
		private Button btnXX;
		private TextView tv_item_user_istate;
		private TextView tv_user_order_tuangou;
		private TextView tvHeJi;
	}

	/**
	 * Left is btnFahuo and right is btnCancel. Only the state arrives, so a receiver reads the
	 * button's position tag to know which order. The same state can come from differently labelled
	 * buttons.
	 */
	public interface OrderCallback {
		public void leftClick(View v, int state);

		public void rightClick(View v, int state);
	}
}
