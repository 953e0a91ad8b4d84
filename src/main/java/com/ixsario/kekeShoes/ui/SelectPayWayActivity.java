/*
 * Lets the user choose how to pay dPrice, either from earnings (iMethod 5, which needs the pay
 * password) or by Alipay or WeChat Pay, as a balance top-up or, when KBCount is positive, a
 * purchase of K coins. onCreate reads the amount and count from the Intent, and inintView injects
 * views and records the purchase mode in MyApplication. onClick keeps sMethod, iMethod and the row
 * icons in step, and on submit posts a JSON order to CreateRecharge or CreateBuyKCoin through
 * HttpUtilHelper. successCallback either settles an earnings payment locally or passes the
 * returned sNumber to payMoney to start the payment SDK. onActivityResult publishes the outcome in
 * MyApplication flags and may open WXPayEntryActivity.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.alipay.MyAlipay;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.MD5Utils;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.ClearEditText;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;
import com.ixsario.kekeShoes.wxpay.WXPay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类 名: SelectPayWayActivity 
 * 类功能说明: 选择充值方式
 *
 */
public class SelectPayWayActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback{
	
	@ViewInject(R.id.img_titlebar_function)
	private ImageView ivRight;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.rb_select_payway_alipay)
	private TextView tvPayAlipay;
	@ViewInject(R.id.rb_select_payway_wx)
	private TextView tvPayWx;
	@ViewInject(R.id.rb_select_payway_yl)
	private TextView tvPayYl;
	@ViewInject(R.id.tv_select_payway_shouyi)
	private TextView tvShouYi;
	@ViewInject(R.id.tv_select_payway_money)
	private TextView paywayMoney;
	@ViewInject(R.id.cet_select_payway_paypwd)
	private ClearEditText etPayPwd;
	
	private HttpUtilHelper helper;
	private UtilProgressDialog dialog;
	
	/**
	 * Earnings payment is the starting choice; sMethod is only copied into the request text, while
	 * iMethod drives every branch below.
	 */
	private String sMethod = "收益支付";
	private int iMethod = 5;
	private double dPrice = 0;
	private String message;
	/**
	 * Order number from the server reply, kept so payMoney and onActivityResult can publish it in
	 * MyApplication.
	 */
	private String sNumber;
	/**
	 * Zero means a plain recharge; any positive value switches requests, payment references and
	 * local updates to the K-coin path.
	 */
	private int KBCount;
	
	private Drawable drawable_select,drawable_unselect;
	
	private static final int CREATERECHARGE = 0;//充值
	private static final int CREATEBUYKCOIN = 1;//购买Kb
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_payway);
		
		// The caller must pass dPrice as a numeric string; Double.parseDouble throws on null or
		// non-numeric text.
		dPrice = Double.parseDouble(getIntent().getStringExtra("dPrice"));
		// KBCount stays 0 when the extra is absent or empty.
		if (Utils.isNotEmpty(getIntent().getStringExtra("KBCount"))) {
			KBCount = Integer.parseInt(getIntent().getStringExtra("KBCount"));
		}
		
		MyApplication.addActivity(this);
		
		inintView();
	}
	
	private void inintView(){
		// Must run before any injected view field is used, since the fields are null until then.
		ViewUtils.inject(this);
		helper = new HttpUtilHelper(SelectPayWayActivity.this,this);
		dialog = new UtilProgressDialog(SelectPayWayActivity.this, false);
		tvTitle.setText("选择充值方式");
		ivRight.setBackgroundResource(R.drawable.img_close);
		
		// Spendable earnings are the salary minus all blocked amounts, e.g. 100 - 10 - (5 + 5) =
		// 80, formatted by Utils.setTwocount; the submit check later parses this text back.
		paywayMoney.setText(Utils.setTwocount(MyApplication.user.dSalary - MyApplication.user.dBlockSalaryCashAdv - (MyApplication.user.dBlockOrderSalary + MyApplication.user.dBlockSalary)));
		
		drawable_select = getResources().getDrawable(R.drawable.img_select);
		drawable_unselect = getResources().getDrawable(R.drawable.img_unselect);
		// setCompoundDrawables draws with the drawable's own bounds, so without these calls the
		// row icons would not show.
		drawable_select.setBounds(0, 0, drawable_select.getMinimumWidth(), drawable_select.getMinimumHeight());
		drawable_unselect.setBounds(0, 0, drawable_unselect.getMinimumWidth(), drawable_unselect.getMinimumHeight());
		
		// Records in MyApplication whether this screen buys K coins and how many.
		if (KBCount > 0) {
			MyApplication.isChongZhiKB = true;
			MyApplication.czKBnum= KBCount; 
		} else {
			MyApplication.isChongZhiKB = false;
		}
		
	}
	
	/**
	 * Each payment row click sets the icon and both sMethod and iMethod together; the UnionPay row
	 * only shows a toast and leaves the current choice unchanged.
	 */
	public void onClick(View v){
		
		switch (v.getId()) {
		case R.id.tv_select_payway_shouyi:
			setTextviewDrawa(R.id.tv_select_payway_shouyi);
			sMethod = "收益支付";
			iMethod = 5;
			break;
		case R.id.rb_select_payway_wx:
			setTextviewDrawa(R.id.rb_select_payway_wx);
			sMethod = "微信支付";
			iMethod = 2;
			break;
		case R.id.rb_select_payway_yl:
			UIHelper.showToast(SelectPayWayActivity.this, "暂不支持银联支付", false);
			break;
		case R.id.rb_select_payway_alipay:
			setTextviewDrawa(R.id.rb_select_payway_alipay);
			sMethod = "支付宝";
			iMethod = 1;
			break;
		case R.id.btn_select_payway_commint:
			String pwd = etPayPwd.getText().toString().trim();
			
			// For earnings payment the checks run in order: no stored pay password, empty input,
			// wrong MD5 digest, then too little balance; each failure shows a toast and sends
			// nothing.
			if (iMethod == 5 && !Utils.isNotEmpty(MyApplication.user.sPayPassWord)) {
				UIHelper.showToast(SelectPayWayActivity.this, "亲，您还没设置支付密码！", false);
			} else if (iMethod == 5 && !Utils.isNotEmpty(pwd)) {
				UIHelper.showToast(SelectPayWayActivity.this, "请收入支付密码", false);
			} else if (iMethod == 5 && Utils.isNotEmpty(pwd)) {
				if (!MD5Utils.MD5(pwd).equals(MyApplication.user.sPayPassWord)) {
					UIHelper.showToast(SelectPayWayActivity.this, "支付密码不正确", false);
					return;
				}
				// Example: shown balance 80.00 and dPrice 100 gives the "not enough earnings"
				// toast and no request.
				if (dPrice > Double.parseDouble(paywayMoney.getText().toString().trim())) {
	    			UIHelper.showToast(SelectPayWayActivity.this, "亲，您的收益不足！",false);
				} else {
					if (KBCount == 0) {
						chongZhi(pwd, "1");
					} else {
						chongZhiKB(pwd, "2");
					}
				}
			} else {
				// Alipay and WeChat skip the password checks and send empty password and type; the
				// builders still hash the empty string.
				if (KBCount == 0) {
					chongZhi("", "");
				} else {
					chongZhiKB("", "");
				}
			}
			
			
			break;
		case R.id.img_titlebar_function:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 
	 * 充值
	 * @param sPayPassWord 支付密码
	 * @param iType 类型
	 */
	public void chongZhi(String sPayPassWord,String iType){
		dialog.showDialog();
		
		// iSource is fixed at 3 and the password travels only as its MD5 digest; the
		// CREATERECHARGE tag routes the reply in successCallback.
		String sInput = "{\"iClientID\":\""+MyApplication.user.ID+"\",\"sMethod\":\""+sMethod+"\",\"dPrice\":\""+dPrice+"\",\"iMethod\":\""+iMethod+"\",\"iSource\":\"3\",\"sPayPassWord\":\""+MD5Utils.MD5(sPayPassWord)+"\",\"iType\":\""+iType+"\"}";
		
		helper.webServiceHttp(sInput,ConfigUrl.CreateRecharge, CREATERECHARGE);
	}
	/**
	 * 
	 * 充值K币
	 * @param sPayPassWord 支付密码
	 * @param iType 类型
	 */
	public void chongZhiKB(String sPayPassWord,String iType){
		dialog.showDialog();
		
		// Same fields as the recharge request plus iCount, tagged CREATEBUYKCOIN.
		String sInput = "{\"iClientID\":\""+MyApplication.user.ID+"\",\"sMethod\":\""+sMethod+"\",\"dPrice\":\""+dPrice+"\",\"iCount\":\""+KBCount+"\",\"iMethod\":\""+iMethod+"\",\"iSource\":\"3\",\"sPayPassWord\":\""+MD5Utils.MD5(sPayPassWord)+"\",\"iType\":\""+iType+"\"}";
		
		helper.webServiceHttp(sInput,ConfigUrl.CreateBuyKCoin, CREATEBUYKCOIN);
	}
	
	/**
	 * 选择充值方式时图标改变
	 * @param id
	 */
	private void setTextviewDrawa(int id){
		// Each case marks exactly one row as selected and the other three as unselected; unknown
		// ids change nothing.
		switch (id) {
		case R.id.tv_select_payway_shouyi:
			tvShouYi.setCompoundDrawables(drawable_select, null, null, null);
			tvPayWx.setCompoundDrawables(drawable_unselect, null, null, null);
			tvPayYl.setCompoundDrawables(drawable_unselect, null, null, null);
			tvPayAlipay.setCompoundDrawables(drawable_unselect, null, null, null);
			break;
		case R.id.rb_select_payway_wx:
			tvShouYi.setCompoundDrawables(drawable_unselect, null, null, null);
			tvPayWx.setCompoundDrawables(drawable_select, null, null, null);
			tvPayYl.setCompoundDrawables(drawable_unselect, null, null, null);
			tvPayAlipay.setCompoundDrawables(drawable_unselect, null, null, null);
			break;
		case R.id.rb_select_payway_yl:
			tvShouYi.setCompoundDrawables(drawable_unselect, null, null, null);
			tvPayWx.setCompoundDrawables(drawable_unselect, null, null, null);
			tvPayYl.setCompoundDrawables(drawable_select, null, null, null);
			tvPayAlipay.setCompoundDrawables(drawable_unselect, null, null, null);
			break;
		case R.id.rb_select_payway_alipay:
			tvShouYi.setCompoundDrawables(drawable_unselect, null, null, null);
			tvPayWx.setCompoundDrawables(drawable_unselect, null, null, null);
			tvPayYl.setCompoundDrawables(drawable_unselect, null, null, null);
			tvPayAlipay.setCompoundDrawables(drawable_select, null, null, null);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 调起支付
	 * payMoney
	 */
	public void payMoney(String sNumber,String message){
		// Only iMethod 1 and 2 start a payment; the reference passed to the SDK is the order
		// number with a prefix that depends on the method and on whether K coins are bought.
		if (iMethod == 1) {
			MyAlipay pay = new MyAlipay(SelectPayWayActivity.this);
			if (KBCount == 0) {
				pay.pay("克女郎充值订单:"+sNumber, "1|"+sNumber , dPrice+"", ConfigUrl.alipay_balance_url);
			} else {
				pay.pay("克女郎购买K币订单:"+sNumber, "2|"+sNumber , dPrice+"", ConfigUrl.alipay_balance_url);
				MyApplication.isChongZhiKB = true;
			}
			// The shared flags, amount and order number are set after the SDK call is made.
			MyApplication.isChongZhi = true;
			MyApplication.money = dPrice+"";
			MyApplication.orderNum = sNumber;
		} else if (iMethod == 2) {
			WXPay wxPay;
			if (KBCount == 0) {
				wxPay = new WXPay("克女郎充值订单", dPrice+"", "2|"+sNumber,ConfigUrl.ten_url, SelectPayWayActivity.this);
			} else {
				wxPay = new WXPay("克女郎购买K币订单", dPrice+"", "3|"+sNumber,ConfigUrl.ten_url, SelectPayWayActivity.this);
				MyApplication.isChongZhiKB = true;
			}
			wxPay.tenPay();
			MyApplication.isChongZhi = true;
			MyApplication.money = dPrice+"";
			MyApplication.orderNum = sNumber;
		} else if (iMethod == 3) {
			UIHelper.showToast(SelectPayWayActivity.this, "亲，银联支付暂未开通", false);
		}
	}

	@Override
	public void successCallback(int tab,String result) {
		// The progress dialog is closed first, whatever the tag or result.
		dialog.closeDialog();
		switch (tab) {
		case CREATERECHARGE://充值
			if (UtilJSONHelper.isSuccess(result)) {
				
				try {
					JSONObject object = new JSONObject(result);
					// getString throws JSONException when a key is missing; it is only printed, so
					// the screen stays open with no toast.
					message = object.getString("message");
					sNumber = object.getString("sNumber");
					
					// Earnings payment is already settled by the server, so the cached user is
					// updated locally, e.g. dSalary 200 and dPrice 50 leave 150 and add 50 to
					// dPrice.
					if (iMethod == 5) {
						UIHelper.showToast(SelectPayWayActivity.this, "操作成功", false);
						MyApplication.user.dPrice+=dPrice;
						MyApplication.user.dSalary -= dPrice;
						finish();
					} else {
						payMoney(sNumber,message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			break;
			
		case CREATEBUYKCOIN://充值金币
			if (UtilJSONHelper.isSuccess(result)) {
				try {
					// Earnings purchase of K coins: dPrice leaves dSalary and KBCount is added to
					// iKbi, then the screen closes.
					if (iMethod == 5) {// 收益支付K币
						if (UtilJSONHelper.isSuccess(result)) {
							UIHelper.showToast(SelectPayWayActivity.this, "余额充值K币成功", false);
							MyApplication.user.dSalary -= dPrice;
							MyApplication.user.iKbi += KBCount;
							finish();
						} else{
							UIHelper.showToast(SelectPayWayActivity.this, "余额充值K币失败", false);
						}
					} else {// 其他方式支付K币
						// Other methods need the server's order number before the payment SDK can
						// be started.
						JSONObject object = new JSONObject(result);
						message = object.getString("message");
						sNumber = object.getString("sNumber");
						
						payMoney(sNumber, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A failed K-coin order shows a toast and closes the screen, unlike a failed
				// recharge, which does nothing visible.
				UIHelper.showToast(SelectPayWayActivity.this, "余额充值K币失败", false);
				finish();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		// Network errors only close the dialog; no message is shown and the user can submit again.
		dialog.closeDialog();
		
	}
	
	/**
	 * 获取支付宝、微信支付返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		/**
		 * data : 返回 success=支付成功，fail=支付失败，cancel=用户取消
		 */
		if (data != null) {
			// Expects an extras bundle holding "pay_result"; a null data intent skips all
			// handling.
			String payResult = data.getExtras().getString("pay_result");
			
			// The shared order state is set for every result, cancel included, before the branches
			// run.
			Intent intent = new Intent(SelectPayWayActivity.this, WXPayEntryActivity.class);
			MyApplication.isChongZhi = true;
			MyApplication.orderNum = sNumber;
			MyApplication.money = dPrice+"";

			// Success and fail both open WXPayEntryActivity with isPaySuccess set to match; cancel
			// opens nothing.
			if (payResult.equalsIgnoreCase("success")) {
				MyApplication.isPaySuccess = true;
				startActivity(intent);
				finish();
			} else if (payResult.equalsIgnoreCase("fail")) {
				MyApplication.isPaySuccess = false;
				startActivity(intent);
			} else if (payResult.equalsIgnoreCase("cancel")) {
				MyApplication.isPaySuccess = false;
			}
			// Every non-null result, including an unknown value, closes this screen.
			finish();
		}
	}
	
}
