/*
 * Shows one order's details and lets the current user act on it: confirm receipt, ship it, or
 * handle an after-sales return for a single line. onCreate reads the order ID, itype and flag from
 * the launching Intent, and initView sets button visibility from them. Each onResume empties the
 * goods list and reloads the order through HttpUtilHelper. Every request carries a tab constant,
 * and successCallback switches on that tab to fill the views or close the screen. The adapter
 * calls serviceClick for a line's service button, and results from the screens it opens come back
 * to onActivityResult, which relabels the remembered button or finishes.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.ConfirmOrderAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.OrderGoodsInfo;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilCustomDialog;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.NoScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, HTTP callback and adapter service callback, so all three routes
 * share the fields below.
 */
public class ConfirmReceiptActivity extends BaseActivity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback, ConfirmOrderAdapter.ServiceCallback {
	private ImageView img_order_titlebar_back;
	/**
	 * Index in orderGoods_lists of the line last tapped through serviceClick. It starts at 0, so
	 * the lookup that follows each order load asks for the first line's return record.
	 */
	private int position;
	/**
	 * ID parsed from a RETURNGOODS_GETRETURN reply; serviceClick sets it back to 0 before asking
	 * again.
	 */
	private int reGoodsID;
	private TextView tv_title;
	private String orderID;
	private String sLogisticsIDs;
	/**
	 * Filled from the loaded order as the integer ID turned into text, so Orders_UpdateState can
	 * splice it in unquoted.
	 */
	private String iLogisticsID;
	private TextView tv_recieve_order_number;
	private TextView tv_recieve_order_address;
	private TextView tv_recieve_order_person;
	private TextView tv_order_deliver_time;
	private TextView tv_recieve_order_logistics;
	private TextView tv_order_recieve_remark;
	private TextView tv_recieve_get_kb_count;
	private TextView tv_recieve_get_kb;
	private TextView tv_recieve_order_deliver_price;
	private TextView tv_recieve_order_goods_total_price;
	private TextView tv_recieve_pay_price;
	private TextView tv_already_pay_price;
	private TextView tv_order_deliver_number;
	private Button btn_confirm_receipt;
	private Button btn_order_function;
	private TextView tv_fahuo_address;
	private TextView tv_order_statu;
	/**
	 * Tabs passed with each request and switched on in successCallback; WULIUPEISONG is both the
	 * request code for the logistics screen and the result code that finishes this one.
	 */
	public static final int GET_ORDER_INFO = 0;
	private static final int RETURNGOODS_GETRETURN = 2;
	public static final int RETURNGOODS_UPDATESTATE = 3;
	private static final int WULIUPEISONG = 100;
	public static final int ORDERS_UPDATESTATE_OK = 1;
	private static final int ORDERS_UPDATESTATE = 4;
	private NoScrollListView lv_order_recieve_list;
	/**
	 * Also the adapter's data, so it is changed in place and followed by notifyDataSetChanged
	 * rather than replaced.
	 */
	private List<OrderGoodsInfo> orderGoods_lists = new ArrayList<OrderGoodsInfo>();
	private OrderGoodsInfo orderGoods;
	private ConfirmOrderAdapter confirmAdapter;
	private UtilProgressDialog dialog;
	/**
	 * Coin amount from the loaded order; its sign is dropped for display, and after a confirmed
	 * receipt it is added to the cached user's coins.
	 */
	private int kb = 0;
	private HttpUtilHelper utilHelper;
	private int iGroupPurchase;
	private LinearLayout ll_order_recieve;
	private int item;
	private TextView tv_order_deliver_number_str;
	/**
	 * From the "itype" extra, defaulting to 1; value 3 shows the function button, and value 2 is
	 * required for the "shouhou" flag case.
	 */
	private int itype;
	/**
	 * Static, so it keeps the iState of the last order loaded by any instance; serviceClick
	 * requires it to be 1 before opening AddTimeActivity.
	 */
	public static int state;
	/**
	 * onCreate replaces this with the "flag" extra, which can be null, so every use checks for
	 * null first.
	 */
	private String flag = "";
	/**
	 * Service button of the line last acted on, kept so onActivityResult and the return reply can
	 * relabel it; null until serviceClick sets it.
	 */
	private Button btn_service;
	/**
	 * Null until the order loads, then one of the text codes "0" to "3".
	 */
	private String iDeliveryType;
	private String sOrderNo;
	private double dTotalPrice = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_recieve);
		MyApplication.addActivity(this);
		Intent intent = getIntent();
		// The order is not fetched here; onResume loads it after the views are ready.
		orderID = intent.getStringExtra("ID");
		itype = intent.getIntExtra("itype", 1);
		flag = intent.getStringExtra("flag");// 可能为null
		initView();

	}

	/**
	 * Binds the views, attaches the adapter to the still-empty list, then applies itype and then
	 * flag, so a matching flag overrides what itype 3 set.
	 */
	private void initView() {
		dialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		img_order_titlebar_back = (ImageView) findViewById(R.id.img_order_titlebar_back);
		img_order_titlebar_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_order_title_name);
		tv_recieve_order_number = (TextView) findViewById(R.id.tv_recieve_order_number);
		tv_recieve_order_address = (TextView) findViewById(R.id.tv_recieve_order_address);
		tv_recieve_order_person = (TextView) findViewById(R.id.tv_recieve_order_person);
		tv_recieve_order_logistics = (TextView) findViewById(R.id.tv_recieve_order_logistics);
		tv_order_deliver_number = (TextView) findViewById(R.id.tv_order_deliver_number);
		tv_order_deliver_time = (TextView) findViewById(R.id.tv_order_deliver_time);
		tv_order_recieve_remark = (TextView) findViewById(R.id.tv_order_recieve_remark);
		tv_recieve_get_kb_count = (TextView) findViewById(R.id.tv_recieve_get_kb_count);
		tv_recieve_get_kb = (TextView) findViewById(R.id.tv_recieve_get_kb);
		tv_recieve_order_deliver_price = (TextView) findViewById(R.id.tv_recieve_order_deliver_price);
		tv_recieve_order_goods_total_price = (TextView) findViewById(R.id.tv_recieve_order_goods_total_price);
		tv_recieve_pay_price = (TextView) findViewById(R.id.tv_recieve_pay_price);
		tv_already_pay_price = (TextView) findViewById(R.id.tv_already_pay_price);
		btn_confirm_receipt = (Button) findViewById(R.id.btn_confirm_receipt);
		btn_order_function = (Button) findViewById(R.id.btn_order_function);
		lv_order_recieve_list = (NoScrollListView) findViewById(R.id.lv_order_recieve_list);
		ll_order_recieve = (LinearLayout) findViewById(R.id.ll_order_recieve);
		tv_fahuo_address = (TextView) findViewById(R.id.tv_fahuo_address);
		tv_order_statu = (TextView) findViewById(R.id.tv_order_statu);
		tv_order_deliver_number_str = (TextView) findViewById(R.id.tv_order_deliver_number_str);
		tv_title.setText("订单详情");
		btn_order_function.setText("确认收货");
		// Passing this as the callback routes each row's service button to serviceClick.
		confirmAdapter = new ConfirmOrderAdapter(this, orderGoods_lists, this);
		lv_order_recieve_list.setAdapter(confirmAdapter);
		img_order_titlebar_back.setOnClickListener(this);
		btn_confirm_receipt.setOnClickListener(this);
		btn_order_function.setOnClickListener(this);
		// itype 3 offers the function button (labelled for receipt) in place of the receipt block.
		if (itype == 3) {
			btn_order_function.setVisibility(View.VISIBLE);
			ll_order_recieve.setVisibility(View.GONE);
		}
		// Each flag hides or relabels the actions; an unknown flag leaves the itype settings as
		// they are.
		if (flag != null) {
			if (flag.equals("dff")) {
				btn_confirm_receipt.setVisibility(View.GONE);
				ll_order_recieve.setVisibility(View.GONE);
				btn_order_function.setVisibility(View.GONE);
			} else if (flag.equals("yff")) {
				btn_confirm_receipt.setVisibility(View.GONE);
				ll_order_recieve.setVisibility(View.GONE);
				btn_order_function.setText("已发货");
				btn_order_function.setVisibility(View.VISIBLE);
				// Must follow setOnClickListener, which makes a view clickable again, so taps on
				// this label do nothing.
				btn_order_function.setClickable(false);
			} else if (flag.equals("daifahuo")) {
				btn_confirm_receipt.setVisibility(View.GONE);
				ll_order_recieve.setVisibility(View.GONE);
				// INVISIBLE keeps the button's space in the layout, unlike GONE.
				btn_order_function.setVisibility(View.INVISIBLE);
				btn_order_function.setText("待发货");
			} else if (flag.equals("shouhou") && itype == 2) {
				btn_order_function.setVisibility(View.INVISIBLE);
				ll_order_recieve.setVisibility(View.GONE);
			} else if (flag.equals("yishouhuo")) {
				btn_order_function.setVisibility(View.INVISIBLE);
				ll_order_recieve.setVisibility(View.GONE);
			} else if (flag.equals("fahuo")) {
				// Relabels the button so that onClick routes the tap to the shipping logic.
				btn_order_function.setText("发货");
				btn_order_function.setVisibility(View.VISIBLE);
				ll_order_recieve.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The progress dialog shown here is closed by whichever callback arrives.
	 */
	private void getOrderInfo(String orderID) {
		// orderID is sent as quoted text; for example "15" yields {"ID": "15"}.
		String sInput = "{\"ID\": \"" + orderID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_Get, sInput,
				ConfigUrl.DoCommand, GET_ORDER_INFO);
		dialog.showDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first stops the reply from appending to goods from an earlier load.
		if (orderGoods_lists.size() > 0) {
			orderGoods_lists.clear();
		}
		// Runs on first show and again on return from each started screen, so line states and
		// labels are refreshed.
		getOrderInfo(orderID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_receipt:
			confirmOrder();
			break;
		case R.id.img_order_titlebar_back:
			finish();
			break;
		case R.id.btn_order_function:
			// With flag "fahuo", delivery types 0 and 1 open the logistics screen and types 2 and
			// 3 mark the order shipped directly; before the order has loaded, nothing. Every other
			// case asks to confirm receipt.
			if (iDeliveryType == null && flag != null && flag.equals("fahuo")) {
				break;
			}
			if (flag != null && flag.equals("fahuo")
					&& (iDeliveryType.equals("0") || iDeliveryType.equals("1"))) {
				Intent intent = new Intent(this, WuLiuPeiSongActivity.class);
				intent.putExtra("iGoodsID", sLogisticsIDs);
				intent.putExtra("iLogisticsID", iLogisticsID);
				intent.putExtra("iOrderID", orderID);
				intent.putExtra("sOrderNo", sOrderNo);
				// That screen's WULIUPEISONG result code finishes this one in onActivityResult.
				startActivityForResult(intent, WULIUPEISONG);
			} else if (flag != null && flag.equals("fahuo")
					&& (iDeliveryType.equals("2") || iDeliveryType.equals("3"))) {
				Orders_UpdateState();
			} else
				confirmOrder();
			break;
		}
	}

	// 接口设置为已发货状态
	private void Orders_UpdateState() {
		// Sends order state 2 with empty carrier number, name and code. orderID and iLogisticsID
		// go in unquoted as numbers and sOrderNo is quoted; for example iLogisticsID "5" becomes
		// "iLogisticsID":5.
		dialog.showDialog();
		String sInput = "{\"iState\":2,\"iFlag\":1,\"iLogisticsID\":"
				+ iLogisticsID + "," + "\"sLogisticsOrderNo\":\"\","
				+ "\"sLogisticsName\":\"\"," + "\"sLogisticsCode\":\"\","
				+ "\"Item\":{\"iOrderID\":" + orderID + ",\"sOrderNo\":\""
				+ sOrderNo + "\"," + "\"iState\":2,\"iFlag\":1,"
				+ "\"iOperateType\":1,\"iOperatorID\":" + MyApplication.user.ID
				+ "," + "\"sDescribe\":\"\"}}";
		// A successful reply closes this screen.
		utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateState_jxs, sInput,
				ConfigUrl.DoCommand, ORDERS_UPDATESTATE);
		dialog.showDialog();
	}

	/**
	 * Reads the line at position, so the list must hold at least position + 1 goods.
	 */
	private void getGoodsInfo() {
		// Both IDs are sent as quoted strings, even though they come from the line's fields.
		String sInput = "{\"iOrderId\":\""
				+ orderGoods_lists.get(position).iOrderID
				+ "\",\"iStandardId\":\""
				+ orderGoods_lists.get(position).iGoodStandID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.ReturnGoods_GetReturn, sInput,
				ConfigUrl.DoCommand, RETURNGOODS_GETRETURN);
		dialog.showDialog();
	}

	// 确认已收到买家退货
	private void ReturnGoods_UpdateState() {
		// Sends return state 4 with the tapped line's dTotalPrice as a quoted string and an empty
		// remark.
		dialog.showDialog();
		// reGoodsID is the return record of the tapped line, fetched by serviceClick (0 if that
		// fetch failed).
		String sInput = "{\"ID\":\"" + reGoodsID + "\",\"iState\":\"4\","
				+ "\"iClientID\":\"" + MyApplication.user.ID + "\","
				+ "\"dTotalPrice\":\""
				+ orderGoods_lists.get(position).dTotalPrice
				+ "\",\"sRemarks\":\"" + "" + "\"" + "}";
		// The reply relabels btn_service, so confirmCallback in serviceClick sets that button
		// before calling here.
		utilHelper.doCommandHttp(ConfigUrl.ReturnGoods_UpdateState, sInput,
				ConfigUrl.DoCommand, RETURNGOODS_UPDATESTATE);
	}

	/**
	 * Only confirmCallback sends the request; cancelling does nothing.
	 */
	private void confirmOrder() {
		UtilCustomDialog dialog = new UtilCustomDialog(
				ConfirmReceiptActivity.this, new UtilCustomDialog.CustomDialogCallback() {
					@Override
					public void confirmCallback() {
						// Sets state 4 both on the order and in the nested Item, with a fixed
						// description and the cached user's ID as operator.
						String Orders_UpdateStateOK = "{\"iState\":4,"
								+ "\"Item\":{\"iOrderID\":"
								+ orderID
								+ ", "
								+ "\"sOrderNo\":\""
								+ sOrderNo
								+ "\","
								+ "\"iState\":4, "
								+ " \"iOperatorID\":"
								+ MyApplication.user.ID
								+ ","
								+ "\"sDescribe\":\"确认收货\"}}";
						utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateState,
								Orders_UpdateStateOK, ConfigUrl.DoCommand,
								ORDERS_UPDATESTATE_OK);
						// The class name is needed because the local dialog shadows the
						// progress-dialog field.
						ConfirmReceiptActivity.this.dialog.showDialog();
					}

					@Override
					public void cancelCallback() {
					}
				});
		dialog.showCustomDialog("温馨提示！", "亲，您确定收到货了吗？", "确定", "取消");
	}

	@Override
	public void successCallback(int tab, String result) {
		// Closes the progress dialog for every tab before branching.
		dialog.closeDialog();
		switch (tab) {
		case GET_ORDER_INFO:
			// Skips empty and "{}" replies. Any exception while parsing or filling views ends the
			// branch, so views after the failing key keep their old text.
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {

					JSONObject object = new JSONObject(result);
					JSONObject Item = new JSONObject(object.getString("Item"));
					orderID = Item.getString("ID");
					sOrderNo = Item.getString("sOrderNo");
					dTotalPrice = Item.getDouble("dTotalPrice");
					// Read as an int and turned into text so the ship request can use it unquoted.
					iLogisticsID = Item.getInt("iLogisticsID") + "";
					sLogisticsIDs = Item.getString("sLogisticsIDs");
					String sLogisticsName = Item.getString("sLogisticsName");
					double dLogisticsPrice = Item.getDouble("dLogisticsPrice");
					String sReceiver = Item.getString("sReceiver");
					String sReceiverPhone = Item.getString("sReceiverPhone");
					String sReceiveProvince = Item
							.getString("sReceiveProvince");
					String sReceiveCity = Item.getString("sReceiveCity");
					String sReceiveRegion = Item.getString("sReceiveRegion");
					String sReceiverAddress = Item
							.getString("sReceiverAddress");
					String sDescribe = Item.getString("sDescribe");
					iDeliveryType = Item.getString("iDeliveryType");
					state = Item.getInt("iState");
					int iKCoinAmount = Item.getInt("iKCoinAmount");
					String sLogisticsOrderNo = Item
							.getString("sLogisticsOrderNo");
					String iDeliveryTimeFlag = Item
							.getString("iDeliveryTimeFlag");
					String sDistributorAddress = Item
							.getString("sDistributorAddress");
					double dPaid = Item.getDouble("dPaid");
					JSONArray array_orderGoods = Item.getJSONArray("Goods");
					// Read before the loop so that each parsed line gets the order's value copied
					// onto it.
					iGroupPurchase = Item.getInt("iGroupPurchase");
					for (int i = 0; i < array_orderGoods.length(); i++) {
						orderGoods = UtilJSONHelper
								.getSingleBean(array_orderGoods.getString(i),
										OrderGoodsInfo.class);
						orderGoods.iGroupPurchase = iGroupPurchase;
						orderGoods_lists.add(orderGoods);
					}
					// Runs after initView's flag handling, so order state 6 hides all actions
					// whatever the flag.
					if (state == 6) {
						btn_order_function.setVisibility(View.INVISIBLE);
						btn_confirm_receipt.setVisibility(View.GONE);
						ll_order_recieve.setVisibility(View.GONE);
					}
					confirmAdapter.notifyDataSetChanged();
					tv_fahuo_address.setText(sDistributorAddress);
					// Labels order states 0 to 6; any other value leaves the label as it was.
					if (state == 0) {
						tv_order_statu.setText("待支付");
					} else if (state == 1) {
						tv_order_statu.setText("待发货");
					} else if (state == 2) {
						tv_order_statu.setText("待收货");
					} else if (state == 3) {
						tv_order_statu.setText("已取消");
					} else if (state == 4) {
						tv_order_statu.setText("已完成");
					} else if (state == 5) {
						tv_order_statu.setText("已评论");
					} else if (state == 6) {
						tv_order_statu.setText("售后");
					}
					tv_recieve_order_number.setText(sOrderNo);
					tv_recieve_order_address.setText(sReceiveProvince
							+ sReceiveCity + sReceiveRegion + sReceiverAddress);
					tv_recieve_order_person.setText(sReceiver + " "
							+ sReceiverPhone);
					if (iDeliveryTimeFlag.equals("0")) {
						tv_order_deliver_time.setText("只限工作日");
					} else if (iDeliveryTimeFlag.equals("1")) {
						tv_order_deliver_time.setText("只限节假日");
					} else if (iDeliveryTimeFlag.equals("2")) {
						tv_order_deliver_time.setText("工作日和节假日均可");
					}
					// Codes "0" and "1" both get the same express label.
					if (iDeliveryType.equals("0")
							|| iDeliveryType.equals("1")) {
						tv_recieve_order_logistics.setText("快递");
					} else if (iDeliveryType.equals("2")) {
						tv_recieve_order_logistics.setText("上门自提");
					} else if (iDeliveryType.equals("3")) {
						tv_recieve_order_logistics.setText("送货上门");
					}
					// From state 2 onward, a non-empty carrier name replaces the delivery-type
					// label.
					if (state > 1 && !sLogisticsName.equals("")) {
						tv_recieve_order_logistics.setText(sLogisticsName);
					}
					// An empty tracking number hides both its caption and its value.
					if (sLogisticsOrderNo.equals("")) {
						tv_order_deliver_number_str.setVisibility(View.GONE);
						tv_order_deliver_number.setVisibility(View.GONE);
					} else {
						tv_order_deliver_number_str.setVisibility(View.VISIBLE);
						tv_order_deliver_number.setVisibility(View.VISIBLE);
						tv_order_deliver_number.setText(sLogisticsOrderNo);
					}
					tv_order_recieve_remark.setText(sDescribe);
					tv_recieve_order_deliver_price.setText("￥" + dLogisticsPrice);
					tv_recieve_order_goods_total_price.setText("￥"
							+ Utils.setTwocount(dTotalPrice));
					// Each pass overwrites the label, so the last line's iType decides between
					// coins gained and coins spent.
					for (int i = 0; i < orderGoods_lists.size(); i++) {
						if (orderGoods_lists.get(i).iType == 0) {
							tv_recieve_get_kb.setText("获得K币：");
						} else {
							tv_recieve_get_kb.setText("消耗K币：");
						}
					}
					kb = iKCoinAmount;
					// Shows the magnitude only; for example a kb of -30 displays 30.
					tv_recieve_get_kb_count.setText(Math.abs(kb) + "个");
					// get(0) throws for an order with no goods, which ends the branch here. For
					// example, total 100 plus shipping 10 minus paid 80 gives 30 before
					// formatting.
					if (orderGoods_lists.get(0).iType == 0) {
						tv_already_pay_price.setText("￥"
								+ Utils.setTwocount(dTotalPrice
										+ dLogisticsPrice - dPaid));
					} else if ((orderGoods_lists.get(0).iType == 1 && kb > 0)) {
						tv_already_pay_price.setText("￥"
								+ Utils.setTwocount(dTotalPrice
										+ dLogisticsPrice - dPaid));
					} else {
						tv_already_pay_price.setText("￥"
								+ Utils.setTwocount(dTotalPrice
										+ dLogisticsPrice - dPaid));
					}
					// Unlike the other amounts, dPaid is shown without two-decimal formatting.
					tv_recieve_pay_price.setText("￥" + dPaid);
					// Asks for the return record of the good at position; serviceClick asks again
					// for the tapped line before its returned goods are confirmed.
					getGoodsInfo();
				} catch (Exception e) {
				}
			}
			break;
		case RETURNGOODS_GETRETURN:
			if (UtilJSONHelper.isSuccess(result)) {
				try {
					JSONObject object = new JSONObject(result);
					// This reply uses a lowercase "item" key, unlike the order reply.
					JSONObject Item = new JSONObject(object.getString("item"));
					reGoodsID = Item.getInt("ID");
				} catch (Exception e) {
				}
			}
			break;
		case RETURNGOODS_UPDATESTATE:
			if (UtilJSONHelper.isSuccess(result)) {
				UIHelper.showToast(this, "操作成功", false);
				// btn_service was set in confirmCallback just before this request was sent.
				btn_service.setText("已确认");
			} else {
				UIHelper.showToast(this, "操作失败", false);
			}
			break;
		case ORDERS_UPDATESTATE:
			if (UtilJSONHelper.isSuccess(result)) {
				UIHelper.showToast(this, "操作成功", false);
				// The order is now shipped, so the screen closes.
				finish();
			} else {
				UIHelper.showToast(this, "操作失败", false);
			}

			break;
		case ORDERS_UPDATESTATE_OK:
			if (UtilJSONHelper.isSuccess(result)) {
				UIHelper.showToast(this, "操作已处理", false);
				// Opens the order list before finishing, so the user lands there.
				Intent intent_ok = new Intent(this, UserOrderListActivity.class);
				intent_ok.putExtra("item", item);
				startActivity(intent_ok);
				if (orderGoods_lists.get(0).iType == 0) {
					// Only when the first line's iType is 0 is the coin amount added; for example
					// 20 cached coins and a kb of 15 give 35.
					MyApplication.user.iKbi = MyApplication.user.iKbi + kb;
				}
				finish();
			} else {
				UIHelper.showToast(this, "操作失败", false);
			}
			break;
		}

	}

	/**
	 * Shows the same toast for every tab with no retry, so a failed load leaves the list empty
	 * until the next onResume.
	 */
	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		UIHelper.showToast(this, "服务器连接失败，请检查网络重试", false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. Code 0 is also Activity.RESULT_CANCELED, so
		// backing out of any screen started for a result relabels btn_service if it is set.
		switch (resultCode) {
		case 0:
			if (btn_service != null) {
				btn_service.setText("初审中");
			}
			break;
		case 1:
			if (btn_service != null) {
				btn_service.setText("等待确认");
				btn_service.setClickable(false);
			}
			break;
		case WULIUPEISONG:// 发货成功
			finish();
			break;
		}
	}

	/**
	 * The adapter tags each service button with its row index. The buyer branches (user iType 1)
	 * exclude one another. The seller branches (user iType 2, or 3 for adding time) are separate
	 * ifs, each checked in turn.
	 */
	@Override
	public void serviceClick(View v) {
		// Stored in the field so later requests and dialog callbacks read the same line.
		position = (Integer) v.getTag();
		// For a buyer with line state 0, opens the return form with request code 0; its results
		// are handled in onActivityResult.
		if (orderGoods_lists.get(position).iState == 0
				&& MyApplication.user.iType == 1) {
			Intent intent = new Intent(this, ReturnGoodsActivity.class);
			intent.putExtra("orderGoods_lists",
					(Serializable) orderGoods_lists);
			intent.putExtra("position", position);
			startActivityForResult(intent, 0);
			// Stored after starting the screen so onActivityResult can relabel this button.
			btn_service = (Button) v;
		} else if (orderGoods_lists.get(position).iState == 1
				&& MyApplication.user.iType == 1) {
			UIHelper.showToast(this, "商品正在审核中", false);
		} else if (orderGoods_lists.get(position).iState == 2
				&& MyApplication.user.iType == 1) {
			Intent intent = new Intent(this, InServiceActivity.class);
			intent.putExtra("orderGoods_lists",
					(Serializable) orderGoods_lists);
			intent.putExtra("position", position);
			startActivityForResult(intent, 1);
			btn_service = (Button) v;
		} else if (orderGoods_lists.get(position).iState == 3
				&& MyApplication.user.iType == 1) {
			UIHelper.showToast(this, "商品正在售后中", false);
			btn_service = (Button) v;
		}
		// For a seller with line state 1, opens the review screen without waiting for a result;
		// onResume reloads on return.
		if (orderGoods_lists.get(position).iState == 1
				&& MyApplication.user.iType == 2) {
			Intent intent = new Intent(this, TuiHuanHuoActivity.class);
			intent.putExtra("iOrderID", orderGoods_lists.get(position).iOrderID);
			intent.putExtra("iStandardId",
					orderGoods_lists.get(position).iGoodStandID);
			intent.putExtra("dTotalPrice",
					orderGoods_lists.get(position).dTotalPrice);
			startActivity(intent);
		}
		// Also requires the last loaded order to be in state 1.
		if (orderGoods_lists.get(position).iState == 0
				&& (MyApplication.user.iType == 2 || MyApplication.user.iType == 3)
				&& state == 1) {
			Intent intent = new Intent(this, AddTimeActivity.class);
			intent.putExtra("iOrderID", orderGoods_lists.get(position).iOrderID);
			startActivity(intent);
		}
		if (orderGoods_lists.get(position).iState == 2
				&& MyApplication.user.iType == 2) {
			UIHelper.showToast(this, "等待买家退货", false);
		}
		// Resets reGoodsID and requests this line's return record before the prompt, so the reply
		// can arrive while the user reads it.
		if (orderGoods_lists.get(position).iState == 3
				&& MyApplication.user.iType == 2) {
			reGoodsID = 0;
			getGoodsInfo();// 取这一行的退货记录
			UtilCustomDialog dialog = new UtilCustomDialog(this,
					new UtilCustomDialog.CustomDialogCallback() {
						@Override
						public void confirmCallback() {
							// Set on confirm so the RETURNGOODS_UPDATESTATE reply relabels the
							// tapped button.
							btn_service = (Button) v;
							ReturnGoods_UpdateState();
							// The local line state moves to 4 only if the button still carries
							// this label when the request is sent; the reply relabels it
							// afterwards.
							if (btn_service.getText().equals("待确认")) {
								orderGoods_lists.get(position).iState = 4;
							}
						}

						@Override
						public void cancelCallback() {
						}
					});
			dialog.showCustomDialog("温馨提示！",
					"亲，您确定收到买家退的货了吗？", "确定", "取消");
		}
	}
}
