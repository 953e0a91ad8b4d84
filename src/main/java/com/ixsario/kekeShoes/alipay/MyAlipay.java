/*
 * Runs an Alipay payment. The code builds a quoted key=value order-info string, hands it to
 * PayTask on a worker thread and posts the raw result back to the UI thread. There onResult parses
 * resultStatus, records the outcome in MyApplication's static fields, shows a toast and opens
 * WXPayEntryActivity as the result page. The two constructors select the mode: with orderNum set,
 * that is the trade number and the order fields are published; otherwise the trade number is cut
 * from body.
 */
package com.ixsario.kekeShoes.alipay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;

/**
 * 支付宝支付：拼订单信息交给支付宝 SDK，按返回的 resultStatus 显示结果。
 * 订单签名要用商户私钥，应用里没有密钥，由商户服务器负责。
 */
public class MyAlipay {
	/**
	 * Sent as the partner and seller_id fields of every order-info string.
	 */
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	/**
	 * Used to create PayTask, to post back to the UI thread, for toasts and for navigation.
	 */
	private Activity activity;
	/** 订单支付时的订单号、订单ID、金额；充值时为 null */
	private String orderNum, orderID, price;

	/** 充值、购买K币 */
	public MyAlipay(Activity activity) {
		this.activity = activity;
	}

	/** 订单支付 */
	public MyAlipay(Activity activity, String orderNum, String orderID, String price) {
		this.activity = activity;
		this.orderNum = orderNum;
		this.orderID = orderID;
		this.price = price;
	}

	/**
	 * 发起支付
	 * @param subject 商品名称
	 * @param body 商品详情（充值为"类型|单号"，订单为订单ID）
	 * @param totalFee 金额（元）
	 * @param notifyUrl 支付宝服务器通知地址
	 */
	public void pay(String subject, String body, String totalFee, String notifyUrl) {
		// 充值单号在 body 的"类型|单号"里
		String tradeNo = orderNum != null ? orderNum : body.substring(body.lastIndexOf('|') + 1);
		// For recharge, tradeNo is the text after the last '|' in body, e.g. "R|A123" gives
		// "A123"; a body with no '|' gives index -1 + 1 = 0, so the whole body is used.
		final String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + tradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + totalFee
				+ "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// PayTask.pay 会阻塞，放到子线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocks this worker thread until the Alipay flow returns its result string.
				final String result = new PayTask(activity).pay(orderInfo, true);
				// onResult shows toasts and starts an activity, so it must run on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onResult(result);
					}
				});
			}
		}).start();
	}

	/** 9000 成功，6001 用户取消（留在本页可换方式），其他为失败 */
	private void onResult(String result) {
		// A missing or malformed status comes back as "" and is treated as a failure below.
		String status = resultStatus(result);
		if ("6001".equals(status)) {
			// Cancel returns early with no navigation and no finish, so the user stays on this
			// page.
			MyApplication.isPaySuccess = false;
			UIHelper.showToast(activity, "取消支付", false);
			return;
		}
		// Anything other than "9000" and "6001", including "", counts as failure.
		boolean paid = "9000".equals(status);
		MyApplication.isPaySuccess = paid;
		UIHelper.showToast(activity, paid ? "支付成功" : "支付失败", false);
		// Only order payments copy their fields; a recharge leaves whatever MyApplication held
		// before.
		if (orderID != null) {
			MyApplication.orderID = orderID;
			MyApplication.orderNum = orderNum;
			MyApplication.money = price;
		}
		// The result page opens for success and for failure, but only success finishes this
		// activity, so after a failure the user can come back here.
		activity.startActivity(new Intent(activity, WXPayEntryActivity.class));
		if (paid) {
			activity.finish();
		}
	}

	/** 从 "resultStatus={9000};memo={};result={}" 取出 9000 */
	private static String resultStatus(String result) {
		// Example: "resultStatus={9000};memo={}" starts right after "{", ends at the next '}' and
		// gives "9000"; a missing key or closing brace gives "".
		String key = "resultStatus={";
		if (result == null || result.indexOf(key) < 0) {
			return "";
		}
		int start = result.indexOf(key) + key.length();
		int end = result.indexOf('}', start);
		return end < 0 ? "" : result.substring(start, end);
	}
}
