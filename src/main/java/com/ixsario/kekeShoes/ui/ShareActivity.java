/*
 * Shares a web page to WeChat, either to a chat session or to the timeline. The link is chosen in
 * this order: the title and url intent extras, then the cached MyApplication.shareUrl, then a
 * server request through HttpUtilHelper, whose successCallback caches the link and shares it. The
 * field what keeps the tapped target, so the asynchronous reply shares to the same scene. onCreate
 * registers the WeChat api before any click can reach wechatShare.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback {
	/*-----------------------公共控件------------------------*/
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	/*-----------------------------------------------*/
	private ImageView img_titlebar_back;
	private TextView tv_title;
	private LinearLayout ll_share_wechat;
	private LinearLayout ll_share_wechatfriend;
	private UtilProgressDialog progressDialog;
	private HttpUtilHelper httpUtilHelper;
	public static final int GET_SHARE = 0x00;
	private IWXAPI api;
	private String APP_ID;
	private static final String KEWAI_CONTENT = "我在用克女郎，免费拿K币抵现金您也来拿吧！";
	private String title;
	private String url_share;
	private int what = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		MyApplication.addActivity(this);
		APP_ID = "YOUR_WECHAT_APP_ID";
		// The api is created and registered here, once, before initView wires the click handlers
		// that end in api.sendReq.
		api = WXAPIFactory.createWXAPI(getApplicationContext(), APP_ID, true);
		api.registerApp(APP_ID);
		initView();
		Intent intent = getIntent();
		// Both extras may be absent. shareWebChat then falls back to the cached or fetched link.
		title = intent.getStringExtra("title");
		url_share = intent.getStringExtra("url");
	}

	private void initView() {
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title_name);
		img_titlebar_back = (ImageView) findViewById(R.id.img_titlebar_back);
		tv_title.setText("分享送现金");
		img_titlebar_back.setVisibility(View.VISIBLE);
		ll_share_wechat = (LinearLayout) findViewById(R.id.ll_share_wechat);
		ll_share_wechatfriend = (LinearLayout) findViewById(R.id.ll_share_wechatfriend);
		img_titlebar_back.setOnClickListener(this);
		ll_share_wechat.setOnClickListener(this);
		ll_share_wechatfriend.setOnClickListener(this);
		httpUtilHelper = new HttpUtilHelper(this, this);
		progressDialog = new UtilProgressDialog(this, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			this.finish();
			break;
		case R.id.ll_share_wechatfriend:
			// 分享到朋友圈
			what = 1;
			shareWebChat(what);

			break;
		case R.id.ll_share_wechat:
			// 分享到好友
			what = 0;
			shareWebChat(what);
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		default:
			break;
		}
	}

	private void shareWebChat(int what) {
		// Both extras are needed. For example, a url with a null title skips to the cached link
		// with the fixed KEWAI_CONTENT text.
		if (!TextUtils.isEmpty(url_share) && !TextUtils.isEmpty(title)) {
			wechatShare(what, title, "", url_share);
		} else {
			if (Utils.isNotEmpty(MyApplication.shareUrl)) {
				wechatShare(what, KEWAI_CONTENT, "", MyApplication.shareUrl);
			} else {
				getShareUrl();
			}
		}
	}

	private void getShareUrl() {
		// Without a logged-in user no request is sent. The login screen opens with flag 1 and this
		// screen finishes.
		if (MyApplication.user == null) {
			UIHelper.showToast(this, "请先登录", false);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			finish();
		} else {
			// 获取分享地址
			String sInput = "{\"iClientID\":\"" + MyApplication.user.ID + "\"}";
			httpUtilHelper.webServiceHttp(sInput, ConfigUrl.GetShare,
					GET_SHARE);
			// Either successCallback or errorCallback closes this dialog.
			progressDialog.showDialog();
		}
	}

	/**
	 * 分享网页到微信朋友圈 或 朋友
	 * 
	 * @param url
	 *            网页地址
	 * @param description
	 *            网页描述
	 */
	private void wechatShare(int flag, String title, String description,
			String url) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_icon);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// Flag 0 picks a chat session and any other value picks the timeline. onClick only passes
		// 0 (friend) or 1 (timeline).
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req); // 发送请求到微信
	}

	@Override
	public void successCallback(int tab, String result) {
		progressDialog.closeDialog();
		// A reply without sShareUrl makes getString throw, and the catch shows the same failure
		// toast as an unsuccessful reply.
		if (UtilJSONHelper.isSuccess(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				String sShareUrl = mJsonObject.getString("sShareUrl");
				// Caching the link means later taps in this run share directly without a request.
				MyApplication.shareUrl = sShareUrl;
				wechatShare(what, "克女郎", "", sShareUrl);
			} catch (Exception e) {
				UIHelper.showToast(this, "获取分享地址失败，请稍后重试", false);
			}
		} else {
			UIHelper.showToast(this, "获取分享地址失败，请稍后重试", false);
		}
	}

	@Override
	public void errorCallback(int tab) {
		progressDialog.closeDialog();
		UIHelper.showToast(this, "服务器连接失败，请稍后重试", false);

	}

}
