/*
 * Shows one order's number and amount, lets the user pick WeChat Pay or Alipay, then hands the
 * order to that payment SDK. onCreate reads the order ID and requests the order through
 * HttpUtilHelper. successCallback fills the order number, the prices, dPaid and the group-purchase
 * flags that payMoney later reads, so the pay button needs that reply first. The chosen method
 * lives in payMent, whose string "null" means no choice yet. Before or after each hand-off, the
 * order ID, amount and number are copied into static MyApplication fields; onActivityResult does
 * the same for a UnionPay plug-in result, then opens WXPayEntryActivity.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.alipay.MyAlipay;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilCustomDialog;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;
import com.ixsario.kekeShoes.wxpay.WXPay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式界面
 */
public class SelectPaymentActivity extends BaseActivity implements
		View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Order number from the server; for a first-step group purchase successCallback appends "-1"
	 * to it.
	 */
	private String sOrderNo;
	private String str_orderID;
	public static final int GET_ORDER_INFO = 0;
	private ImageView wechat_payment;
	private ImageView unionpay_payment;
	private ImageView alipay_payment;
	private HttpUtilHelper utilHelper;
	private UtilProgressDialog dialog;
	private double dTotalPrice;
	private double dLogisticsPrice;
	/**
	 * Amount to pay, kept as the server's string and passed unchanged to the payment SDKs and the
	 * price label.
	 */
	private String dPaid;
	private int iGroupPurchase;
	private int iFirstStepState;
	/**
	 * The string "null" is the no-choice sentinel checked by onClick and payMoney; onClick only
	 * ever sets "wechat" or "alipay".
	 */
	private String payMent = "null";
	private Bundle bundle;
	private Button btn_submit_order_pay;
	private TextView tv_submit_order_number;
	private TextView tv_submit_order_price;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	/**
	 * Request tag for the UnionPay transaction request, distinct from GET_ORDER_INFO (0) so both
	 * callbacks can dispatch on tab.
	 */
	private static final int CREATEORDERQUERYID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_payment);
		MyApplication.addActivity(this);
		// The starting Intent must carry a Bundle under "bundle" holding "orderID"; onCreate reads
		// it before any view exists.
		bundle = getIntent().getBundleExtra("bundle");
		str_orderID = bundle.getString("orderID");
		// initView must run first because getOrderInfo uses utilHelper and dialog, which initView
		// creates.
		initView();
		getOrderInfo(str_orderID);
	}

	private void initView() {
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("支付");
		dialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		tv_submit_order_number = (TextView) findViewById(R.id.tv_submit_order_number);
		tv_submit_order_price = (TextView) findViewById(R.id.tv_submit_order_price);
		wechat_payment = (ImageView) findViewById(R.id.wechat_payment);
		unionpay_payment = (ImageView) findViewById(R.id.unionpay_payment);
		alipay_payment = (ImageView) findViewById(R.id.alipay_payment);
		btn_submit_order_pay = (Button) findViewById(R.id.btn_submit_order_pay);
		wechat_payment.setOnClickListener(this);
		unionpay_payment.setOnClickListener(this);
		alipay_payment.setOnClickListener(this);
		btn_submit_order_pay.setOnClickListener(this);
	}

	private void getOrderInfo(String orderID) {
		// For order ID 42 the body becomes {"ID": "42"}.
		String sInput = "{\"ID\": \"" + orderID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_Get, sInput,
				ConfigUrl.DoCommand, GET_ORDER_INFO);
		// The progress dialog is closed by whichever of successCallback or errorCallback answers.
		dialog.showDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(SelectPaymentActivity.this, llLayout);
			break;
		case R.id.wechat_payment: // 微信支付
			payMent = "wechat";
			// Opaque red marks the chosen icon; 0 is fully transparent and clears the highlight
			// from the others.
			wechat_payment.setBackgroundColor(0XFFFF0000);
			unionpay_payment.setBackgroundColor(0X0000);
			alipay_payment.setBackgroundColor(0X0000);
			break;
		case R.id.unionpay_payment: // 银联支付
			// Tapping UnionPay only shows a toast and leaves payMent as it was.
			UIHelper.showToast(SelectPaymentActivity.this, "暂不支持银联支付", false);
			break;
		case R.id.alipay_payment: // 支付宝支付
			payMent = "alipay";
			alipay_payment.setBackgroundColor(0XFFFF0000);
			unionpay_payment.setBackgroundColor(0X0000);
			wechat_payment.setBackgroundColor(0X0000);
			break;
		case R.id.btn_submit_order_pay: // 提交支付信息
			if (payMent.equals("null")) {
				UIHelper.showToast(SelectPaymentActivity.this, "请选择支付方式", false);
			} else {
				// Passes the fields filled by the GET_ORDER_INFO reply; before that reply arrives
				// sOrderNo and dPaid are still null.
				payMoney(sOrderNo, str_orderID, dPaid);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void successCallback(int tab, String result) {
		Log.i("Select", result);
		dialog.closeDialog();
		switch (tab) {
		case GET_ORDER_INFO:
			// An empty body or "{}" counts as failure and shows the failure text in red instead of
			// order data.
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					JSONObject object = new JSONObject(result);
					// "Item" is read as a string and parsed again, so it works whether the server
					// nests an object or a JSON-encoded string.
					String item = object.getString("Item");
					JSONObject order = new JSONObject(item);
					sOrderNo = order.getString("sOrderNo");
					dTotalPrice = order.getDouble("dTotalPrice");
					dLogisticsPrice = order.getDouble("dLogisticsPrice");
					dPaid = order.getString("dPaid");
					iGroupPurchase = order.getInt("iGroupPurchase");
					iFirstStepState = order.getInt("iFirstStepState");
					// A group purchase in its first step gets a suffixed number, e.g. "A100"
					// becomes "A100-1", and clears isSendChouJiang; every other order sets it
					// true.
					if (iGroupPurchase == 1 && iFirstStepState == 0) {
						sOrderNo = sOrderNo + "-" + "1";
						MyApplication.isSendChouJiang = false;
					} else {
						MyApplication.isSendChouJiang = true;
					}
					tv_submit_order_number.setText("订单编号:" + sOrderNo);
					tv_submit_order_price.setText("支付金额:￥" + dPaid);
					// Index 5 is just past the five-character prefix "支付金额:", so the span from the
					// ￥ sign to the end of the text is passed with red.
					UIHelper.doubleColorText(SelectPaymentActivity.this,
							tv_submit_order_price,
							tv_submit_order_price.getText().toString(),
							R.color.red, 5, tv_submit_order_price.getText()
									.toString().length());
				} catch (Exception e) {
					// On a parse error the labels keep their layout text and fields read so far
					// stay set.
					e.printStackTrace();
				}
			} else {
				tv_submit_order_number.setText("订单编号:订单编号获取失败");
				tv_submit_order_price.setText("支付金额:订单金额获取失败");
				tv_submit_order_number.setTextColor(0XFFFF0000);
				tv_submit_order_price.setTextColor(0XFFFF0000);
			}
			break;
		case CREATEORDERQUERYID:
			// 调用银联
			try {
				// A successful reply carries the UnionPay transaction number in "message", which
				// startPay receives; its result comes back through onActivityResult.
				JSONObject jsonObject = new JSONObject(result);
				if (UtilJSONHelper.isSuccess(result)) {
					String message = jsonObject.getString("message");
					String mode = "00";
					int ret = UPPayAssistEx.startPay(SelectPaymentActivity.this,
							null, null, message, mode);
					// When the UnionPay plug-in is missing, the user is sent to install it
					// instead.
					if (ret == UPPayAssistEx.PLUGIN_NOT_FOUND) {
						// 银联支付插件未安装
						UPPayAssistEx.installUPPayPlugin(SelectPaymentActivity.this);
					}
				} else {
					UIHelper.showToast(SelectPaymentActivity.this, "支付失败",
							false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		switch (tab) {
		case GET_ORDER_INFO:
			// A failed order request leaves only the bare label prefixes on screen.
			UIHelper.showToast(SelectPaymentActivity.this, "服务器连接失败，请检查网络重试",
					false);
			tv_submit_order_number.setText("订单编号:");
			tv_submit_order_price.setText("支付金额:");
			break;
		case CREATEORDERQUERYID:
			UIHelper.showToast(SelectPaymentActivity.this, "服务器连接失败，请检查网络重试",
					false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true is returned) and a dialog is shown instead of leaving;
		// confirmCallback does nothing, so the user stays, and only cancelCallback finishes the
		// screen.
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			new UtilCustomDialog(SelectPaymentActivity.this,
					new UtilCustomDialog.CustomDialogCallback() {

						@Override
						public void confirmCallback() {
						}

						@Override
						public void cancelCallback() {
							SelectPaymentActivity.this.finish();
						}
					}).showCustomDialog("温馨提示",
					"订单已提交，可以在个人中心进行查看付款", "继续付款", "取消付款");
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void payMoney(String orderNum, String sOrderID, String orderPrice) {
		// In the first-step group case WXPay receives the suffixed order number and the extra
		// string "1|42|A100-1" for order ID 42; in the other branch it receives the order ID and
		// "1|42". Alipay gets the same arguments in both branches.
		if (iGroupPurchase == 1 && iFirstStepState == 0) {
			if (payMent.equals("wechat")) { // 微信支付
				WXPay wxPay = new WXPay(orderNum, orderPrice, "1" + "|"
						+ sOrderID + "|" + orderNum, ConfigUrl.ten_url,
						SelectPaymentActivity.this);
				wxPay.tenPay();
				// These statics record the order and amount for the screens that show the payment
				// result.
				MyApplication.isChongZhi = false;
				MyApplication.orderID = sOrderID;
				MyApplication.money = "" + orderPrice;
				MyApplication.orderNum = orderNum;
			} else if (payMent.equals("unionpay")) { // 银联
				CreateOrderQueryID(sOrderID);
			} else if (payMent.equals("alipay")) { // 支付宝
				MyAlipay myAlipay = new MyAlipay(SelectPaymentActivity.this,
						orderNum, sOrderID, orderPrice);
				myAlipay.pay(orderNum, sOrderID, orderPrice, ConfigUrl.alipay_order_url);
				MyApplication.isChongZhi = false;
				MyApplication.orderID = sOrderID;
				MyApplication.money = "" + orderPrice;
				MyApplication.orderNum = orderNum;
			} else {
				UIHelper.showToast(SelectPaymentActivity.this, "请选择支付方式",
						false);
			}
		} else {
			if (payMent.equals("wechat")) { // 微信支付
				WXPay wxPay = new WXPay(sOrderID, orderPrice, "1" + "|"
						+ sOrderID, ConfigUrl.ten_url, SelectPaymentActivity.this);
				wxPay.tenPay();
				MyApplication.isChongZhi = false;
				MyApplication.orderID = sOrderID;
				MyApplication.money = "" + orderPrice;
				MyApplication.orderNum = orderNum;
			} else if (payMent.equals("unionpay")) { // 银联
				CreateOrderQueryID(sOrderID);
			} else if (payMent.equals("alipay")) { // 支付宝
				MyAlipay myAlipay = new MyAlipay(SelectPaymentActivity.this,
						orderNum, sOrderID, orderPrice);
				myAlipay.pay(orderNum, sOrderID, orderPrice, ConfigUrl.alipay_order_url);
				MyApplication.isChongZhi = false;
				MyApplication.orderID = sOrderID;
				MyApplication.money = "" + orderPrice;
				MyApplication.orderNum = orderNum;
			} else {
				UIHelper.showToast(SelectPaymentActivity.this, "请选择支付方式",
						false);
			}
		}
	}

	public void CreateOrderQueryID(String sOrderID) {
		// The body is {"sOrderID":"42"} for ID 42; the reply is handled under CREATEORDERQUERYID
		// in successCallback.
		String sInput = "{\"sOrderID\":\"" + sOrderID + "\"}";
		utilHelper.webServiceHttp(sInput, ConfigUrl.CreateOrderQueryID, CREATEORDERQUERYID);
		dialog.showDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付控件返回字符串: success、fail、cancel
		if (data != null){
			// Only the three plug-in results success, fail and cancel act; each records the amount
			// as dLogisticsPrice + dTotalPrice, e.g. 10.0 + 199.0 gives "209.0", rather than
			// dPaid, and opens WXPayEntryActivity, with isPaySuccess true only on success.
			String payResult = data.getExtras().getString("pay_result");
			Intent it = new Intent(this, WXPayEntryActivity.class);
			if (payResult.equalsIgnoreCase("success")) {
				UIHelper.showToast(SelectPaymentActivity.this, "支付成功！", false);
				MyApplication.isPaySuccess = true;
				MyApplication.isChongZhi = false;
				MyApplication.orderID = str_orderID;
				MyApplication.money = "" + (dLogisticsPrice + dTotalPrice);
				MyApplication.orderNum = sOrderNo;
				startActivity(it);
			} else if (payResult.equalsIgnoreCase("fail")) {
				UIHelper.showToast(SelectPaymentActivity.this, "支付失败！", false);
				MyApplication.isPaySuccess = false;
				MyApplication.isChongZhi = false;
				MyApplication.orderID = str_orderID;
				MyApplication.money = "" + (dLogisticsPrice + dTotalPrice);
				MyApplication.orderNum = sOrderNo;
				startActivity(it);
			} else if (payResult.equalsIgnoreCase("cancel")) {
				UIHelper.showToast(SelectPaymentActivity.this, "用户取消了支付", false);
				MyApplication.isPaySuccess = false;
				MyApplication.isChongZhi = false;
				MyApplication.orderID = str_orderID;
				MyApplication.money = "" + (dLogisticsPrice + dTotalPrice);
				MyApplication.orderNum = sOrderNo;
				startActivity(it);
			}
		}
	}
}
