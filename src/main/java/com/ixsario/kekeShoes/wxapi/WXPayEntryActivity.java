/*
 * Shows the outcome of a WeChat payment, either an order payment or a top-up of balance or K
 * coins. The SDK's onResp records success in the shared MyApplication.isPaySuccess flag. onCreate
 * then either fetches the order named by the "orderID" extra, whose successCallback stores the
 * order number and amount before building the view, or builds the view at once. inintView reads
 * the shared MyApplication fields (isPaySuccess, isChongZhi, isChongZhiKB, money, orderNum, user)
 * to pick layouts and texts, and onStop clears most of them. Click routing depends on the same
 * flags and on user.iType.
 */
package com.ixsario.kekeShoes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.ui.DealerSettingActivity;
import com.ixsario.kekeShoes.ui.DepartSettingActivity;
import com.ixsario.kekeShoes.ui.LookKBActivity;
import com.ixsario.kekeShoes.ui.MainActivity;
import com.ixsario.kekeShoes.ui.OrderDescriptionActivity;
import com.ixsario.kekeShoes.ui.UserCenterLookBalanceActivity;
import com.ixsario.kekeShoes.ui.UserCenterLookKBActivity;
import com.ixsario.kekeShoes.ui.UserOrderListActivity;
import com.ixsario.kekeShoes.ui.UserSettingActivity;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,
		HttpUtilHelper.HttpUtilHelperCallback {

	/**
	 * These views stay null until ViewUtils.inject runs inside inintView, so nothing may touch
	 * them before that call.
	 */
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.iv_pay_result_issuccess)
	private ImageView ivcz;
	@ViewInject(R.id.iv_pay_result_success)
	private ImageView ivPay;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.tv_pay_result_ordernum)
	private TextView tvOrderNumError;

	@ViewInject(R.id.tv_pay_result_pay_money)
	private TextView tvPayMoney;
	@ViewInject(R.id.tv_pay_result_yue)
	private TextView tvyueMoney;
	@ViewInject(R.id.tv_pay_result_money)
	private TextView tvczMoney;
	@ViewInject(R.id.tv_pay_result_tishi)
	private TextView tvTishi;
	@ViewInject(R.id.tv_pay_result_tishi_success)
	private TextView tvTishiSuccess;
	@ViewInject(R.id.tv_pay_result_success_ordernum)
	private TextView tvOrderNumSuccess;
	@ViewInject(R.id.ll_pay_result_order)
	private LinearLayout llSuccess;
	@ViewInject(R.id.ll_pay_result_erroe)
	private LinearLayout llPayError;
	@ViewInject(R.id.ll_pay_result)
	private LinearLayout llError;
	@ViewInject(R.id.ll_pay_result_success)
	private LinearLayout llPaySuccess;
	@ViewInject(R.id.tv_pay_result_success_topay)
	private TextView tvToPay;
	@ViewInject(R.id.tv_pay_result_success_tosettin)
	private TextView tvToSetting;
	@ViewInject(R.id.tv_pay_result_nowmoney)
	private TextView tvResultMoney;
	@ViewInject(R.id.tv_pay_result_name)
	private TextView tvResultName;
	@ViewInject(R.id.btn_pay_result_commint)
	private Button btnCommint;

	private IWXAPI api;
	private HttpUtilHelper utilHelper;
	private UtilProgressDialog progressDialog;
	/**
	 * Tab for the order fetch; the lottery request uses tab 0 and lands in the default branch of
	 * successCallback.
	 */
	private final static int GET_ORDER_INFO = 1;
	@ViewInject(R.id.tv_pay_result_cjcs)
	private TextView tvCjcs;
	/**
	 * Lets the lottery-count request go out once; it is set false when sent and reset to true in
	 * onStop.
	 */
	private boolean isLoading = true;
	private String orderID;
	private int iGroupPurchase;
	private boolean iGroupOver = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		MyApplication.addActivity(this);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// handleIntent is called before inintView, which is the step that reads isPaySuccess.
		api.handleIntent(getIntent(), this);
		// This activity is passed as the callback, so results return through successCallback or
		// errorCallback with the tab given per request.
		utilHelper = new HttpUtilHelper(WXPayEntryActivity.this, this);
		progressDialog = new UtilProgressDialog(WXPayEntryActivity.this, false);

		orderID = getIntent().getStringExtra("orderID");
		// With an order ID, the view is built only after the order arrives. If the fetch fails,
		// inintView never runs and the views stay uninjected.
		if (Utils.isNotEmpty(orderID)) {
			getOrderInfo(orderID);
		} else {
			inintView();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		 // These shared payment fields are reset when the screen leaves the foreground;
		 // isPaySuccess and isSendChouJiang are left as they are.
		 MyApplication.isChongZhi = false;
		 MyApplication.orderNum = "";
		 MyApplication.money = "";
		 MyApplication.orderID = "";
		 MyApplication.isChongZhiKB = false;
		
		isLoading = true;
	}

	private void inintView() {
		ViewUtils.inject(this);
		ivBack.setVisibility(View.VISIBLE);
		if (("" + MyApplication.user.dPrice).contains("￥")) {
			tvyueMoney.setText("" + MyApplication.user.dAvailablePrice);
		} else {
			tvyueMoney.setText("￥" + MyApplication.user.dAvailablePrice);

		}

		// The amount may already carry the ￥ sign; for "12.5" the label becomes "付款金额:￥12.5元".
		if (MyApplication.money.contains("￥")) {
			tvPayMoney.setText("付款金额:" + MyApplication.money + "元");
			tvczMoney.setText("" + MyApplication.money);
		} else {
			tvPayMoney.setText("付款金额:￥" + MyApplication.money + "元");
			tvczMoney.setText("￥" + MyApplication.money);

		}

		tvOrderNumError.setText(MyApplication.orderNum);
		// setFlags replaces the paint's whole flag set with the underline flag alone.
		tvOrderNumError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvOrderNumSuccess.setText(MyApplication.orderNum);
		tvOrderNumSuccess.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvToPay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvToSetting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// A successful top-up shows llPaySuccess and llError, a successful order shows llSuccess
		// only, and a failure shows llError only, with the fail icon.
		if (MyApplication.isPaySuccess) {
			ivcz.setBackgroundResource(R.drawable.success);
			ivPay.setBackgroundResource(R.drawable.success);
			if (MyApplication.isChongZhi) {
				llPaySuccess.setVisibility(View.VISIBLE);
				llSuccess.setVisibility(View.GONE);
				btnCommint.setVisibility(View.GONE);
				llError.setVisibility(View.VISIBLE);
				tvTishi.setVisibility(View.VISIBLE);
				tvTishiSuccess.setVisibility(View.VISIBLE);
				// A K-coin top-up also adds czKBnum to the in-memory user.iKbi, so later screens
				// see the new count.
				if (MyApplication.isChongZhiKB) {
					tvResultName.setText("充值K币:");
					tvResultMoney.setText("当前K币:");
					tvczMoney.setText(MyApplication.czKBnum + "个	");
					tvyueMoney.setText(MyApplication.user.iKbi+ MyApplication.czKBnum + "个");
					MyApplication.user.iKbi = MyApplication.user.iKbi+ MyApplication.czKBnum;
					tvTishi.setText("恭喜您K币充值成功！");
				} else {
					tvResultName.setText("充值金额:");
					tvResultMoney.setText("当前余额:");
					tvTishi.setText("恭喜您充值成功！");
				}
			} else {
				llPaySuccess.setVisibility(View.GONE);
				llSuccess.setVisibility(View.VISIBLE);
				llError.setVisibility(View.GONE);
				tvTishiSuccess.setText("订单提交成功！");
			}

		} else {
			llError.setVisibility(View.VISIBLE);
			llSuccess.setVisibility(View.GONE);
			llPaySuccess.setVisibility(View.GONE);
			ivcz.setBackgroundResource(R.drawable.fail);
			if (MyApplication.isChongZhi) {
				tvTishi.setText("对不起，网络不太稳定，充值失败！");
				tvTishi.setTextColor(tvTishiSuccess.getResources().getColor(R.color.order_fail));
			} else {
				tvTishiSuccess.setText("对不起，网络不太稳定，订单提交失败！");
				tvTishiSuccess.setTextColor(tvTishiSuccess.getResources().getColor(R.color.order_fail));
			}
		}

		// The button text and title depend only on isChongZhi, not on whether payment succeeded.
		if (MyApplication.isChongZhi) {
			btnCommint.setText("继续充值");
			tvTitle.setText("充值");
		} else {
			btnCommint.setText("继续支付");
			tvTitle.setText("订单提交");
		}

		// The lottery count is requested only after a successful payment while isSendChouJiang is
		// set.
		if (MyApplication.isSendChouJiang && MyApplication.isPaySuccess) {
			lotteryDrawOrderShowLotteryDrawCount();
		}

	}

	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.tv_pay_result_ordernum:
			// K-coin top-ups open the K-coin page for user type 1 or 2. Balance top-ups open the
			// balance page only for type 1. Every other case, including non-top-ups, opens the
			// order details for MyApplication.orderID.
			if (MyApplication.isChongZhi
					&& MyApplication.user.iType == 1
					&& MyApplication.isChongZhiKB) {//K币充值
				intent = new Intent(WXPayEntryActivity.this,UserCenterLookKBActivity.class);
			} else if (MyApplication.isChongZhi && MyApplication.user.iType == 2
					&& MyApplication.isChongZhiKB) {
				intent = new Intent(WXPayEntryActivity.this, LookKBActivity.class);
			} else if (MyApplication.isChongZhi
					&& MyApplication.user.iType == 1
					&& !MyApplication.isChongZhiKB) { // 余额充值

				intent = new Intent(WXPayEntryActivity.this,UserCenterLookBalanceActivity.class);
			} else {
				intent = new Intent(WXPayEntryActivity.this, OrderDescriptionActivity.class);
				intent.putExtra("orderID", MyApplication.orderID);
			}
			startActivity(intent);
			finish();
			break;
		case R.id.btn_pay_result_commint:// 继续支付
		// The continue button and the back arrow both return to MainActivity with "carlist" set to
		// 4.
		case R.id.img_titlebar_back:
			intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
			intent.putExtra("carlist", 4);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_pay_result_success_look:
			// With a known order ID, the order details open with iState "1"; otherwise the order
			// list opens.
			if (Utils.isNotEmpty(MyApplication.orderID)) {
				Intent intent2 = new Intent(WXPayEntryActivity.this, OrderDescriptionActivity.class);
				intent2.putExtra("orderID", MyApplication.orderID);
				intent2.putExtra("iState", "1");
				startActivity(intent2);
			} else {
				UIHelper.startIntent(WXPayEntryActivity.this,UserOrderListActivity.class);
			}
			finish();
			break;
		case R.id.tv_pay_result_success_topay:// 去支付
			// Unlike the other links, this one leaves the result screen open beneath the order
			// list.
			UIHelper.startIntent(WXPayEntryActivity.this, UserOrderListActivity.class);

			break;

		case R.id.tv_pay_result_success_tosettin:// 去设置
			// A user type other than 1, 2 or 3 starts nothing, but the screen still closes.
			if (MyApplication.user.iType == 1) {
				UIHelper.startIntent(WXPayEntryActivity.this, UserSettingActivity.class);
			} else if (MyApplication.user.iType == 2) {
				UIHelper.startIntent(WXPayEntryActivity.this,DealerSettingActivity.class);
			} else if (MyApplication.user.iType == 3) {
				UIHelper.startIntent(WXPayEntryActivity.this,DepartSettingActivity.class);
			}
			finish();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A payment result delivered to the running instance only updates the flag in onResp; the
		// view is not rebuilt here.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		// Only pay responses change isPaySuccess: ERR_OK sets it true, and cancel or any other
		// code sets it false.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				UIHelper.showToast(WXPayEntryActivity.this, "支付成功", false);
				MyApplication.isPaySuccess = true;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				UIHelper.showToast(WXPayEntryActivity.this, "取消支付", false);
				MyApplication.isPaySuccess = false;
				break;

			default:
				UIHelper.showToast(WXPayEntryActivity.this, "支付失败", false);
				MyApplication.isPaySuccess = false;
				break;
			}
		}

	}

	/**
	 * 抽奖次数显示
	 */
	private void lotteryDrawOrderShowLotteryDrawCount() {
		// Once isLoading is false, later calls send nothing until onStop resets it.
		if (isLoading) {
			isLoading = false;
			// The request body is an empty JSON object, and tab 0 routes the reply to the default
			// branch.
			String sInput = "{}";
			utilHelper.doCommandHttp(ConfigUrl.LotteryDraw_OrderShowLotteryDrawCount,sInput, ConfigUrl.DoCommand, 0);
			progressDialog.showDialog();
		}
	}

	/**
	 * 获取订单详情
	 * @param orderID
	 */
	private void getOrderInfo(String orderID) {
		// The ID is placed inside a quoted JSON value; for order 123 the body is {"ID": "123"}.
		String sInput = "{\"ID\": \"" + orderID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_Get, sInput, ConfigUrl.DoCommand, GET_ORDER_INFO);
		progressDialog.showDialog();
	}

	@Override
	public void successCallback(int tab, String result) {
		// The dialog is closed for every tab before the result is parsed.
		progressDialog.closeDialog();
		
		switch (tab) {
		case GET_ORDER_INFO:
			try {
				Log.i("WXPay", result);
				JSONObject obj = new JSONObject(result);
				// "Item" is read as a string and parsed again, so its value can be nested JSON
				// text or an object.
				String json_str = obj.getString("Item");
				JSONObject order = new JSONObject(json_str);
				MyApplication.orderNum = order.getString("sOrderNo");
				double firstPrice = order.getDouble("dFirstStepPrice");
				// The amount shown defaults to the first-step price, stored as a double's string
				// form such as "100.0".
				MyApplication.money = "" + firstPrice;
				iGroupPurchase = order.getInt("iGroupPurchase");
				iGroupOver = order.getBoolean("bIsGroupOver");
				// For a group purchase (iGroupPurchase 1) whose group is over, the amount becomes
				// total plus logistics minus first-step. With 300, 10 and 100 it is "210.0".
				if(iGroupPurchase==1&&iGroupOver){
					double totalPrice = order.getDouble("dTotalPrice");
					double logisticslPrice = order
							.getDouble("dLogisticsPrice");
					MyApplication.money = "" + (totalPrice + logisticslPrice - firstPrice);
				}
				
				// The view is built only after every field parsed; any missing key jumps to the
				// toast and leaves the screen unbuilt.
				inintView();
			} catch (Exception e) {
				UIHelper.showToast(WXPayEntryActivity.this, "获取信息失败", false);
			}
			break;
		default:
			try {
				JSONObject obj = new JSONObject(result);
				int iLotteryDrawCount = obj.getInt("iLotteryDrawCount");
				// A zero count hides the lottery line; any other count shows, for example,
				// "获取3次抽奖机会".
				if (iLotteryDrawCount != 0) {
					tvCjcs.setText("获取"+iLotteryDrawCount+"次抽奖机会");
					tvCjcs.setVisibility(View.VISIBLE);
				}else{
					tvCjcs.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		// Errors only close the dialog, so a failed order fetch leaves the view unbuilt and a
		// failed lottery request shows no count.
		progressDialog.closeDialog();
	}

}
