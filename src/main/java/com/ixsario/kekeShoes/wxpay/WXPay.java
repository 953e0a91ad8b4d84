/*
 * Builds a WeChat pay request from the constructor's values and hands it to the WeChat app through
 * the SDK; nothing comes back to this class. body, totalFee and notifyUrl only reach a log line,
 * while attach goes into the request.
 */
package com.ixsario.kekeShoes.wxpay;

import android.app.Activity;

import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：组装 PayReq 交给微信，结果由微信回到 wxapi.WXPayEntryActivity.onResp。
 * 预支付单（prepay_id）和签名要商户服务器用商户密钥向微信统一下单取得，应用里没有这一服务，
 * 这里用附加信息（"类型|订单ID"）标识这笔支付。
 */
public class WXPay {
	/**
	 * Used both to create the API object and as the request's appId.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

	private String body, totalFee, attach, notifyUrl;
	private Activity activity;

	/**
	 * @param body 商品描述
	 * @param totalFee 金额（元）
	 * @param attach 附加信息：1|订单ID[|订单号] 订单，2|单号 充值，3|单号 购买K币
	 * @param notifyUrl 微信服务器通知地址
	 */
	public WXPay(String body, String totalFee, String attach, String notifyUrl, Activity activity) {
		this.body = body;
		this.totalFee = totalFee;
		this.attach = attach;
		this.notifyUrl = notifyUrl;
		this.activity = activity;
	}

	public void tenPay() {
		// 统一下单参数（由商户服务器提交给微信）
		Utils.systemMessage("WXPay", "body=" + body + "&attach=" + attach + "&total_fee=" + totalFee + "&notify_url="
				+ notifyUrl);
		// The API object is created and registered anew on each call.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = attach;
		// A random UUID without its hyphens gives a 32-character nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Seconds since the epoch.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.transaction = attach;
		// When the SDK does not accept the request, the user is told to install WeChat.
		if (!api.sendReq(req)) {
			UIHelper.showToast(activity, "请先安装微信", false);
		}
	}
}
