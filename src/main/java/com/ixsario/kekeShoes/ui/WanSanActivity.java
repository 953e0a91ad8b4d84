/*
 * Shows a web page where the user completes a group-buy order, then hands control to native
 * payment screens based on the links the page follows. The URL joins the order ID extra as
 * received, the signed-in client ID and source=android. The same ID is Base64-decoded before it is
 * passed to the native screens.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WanSanActivity extends BaseActivity {
	
	/**
	 * llMemu and llLayout are injected from the same view id, so both refer to one layout.
	 */
	@ViewInject(R.id.ll_title_set) private LinearLayout llMemu;
	@ViewInject(R.id.tv_title_name) private TextView tvName;
	@ViewInject(R.id.img_titlebar_back) private ImageView ivBack;
	@ViewInject(R.id.wv_tribe) private WebView webView;
	@ViewInject(R.id.ll_title_set) private LinearLayout llLayout;
	@ViewInject(R.id.progressBar1) private ProgressBar progressBar;
	private String url = "";
	private String orderID = "";
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(WanSanActivity.this);
		setContentView(R.layout.activity_tribe);
		MyApplication.addActivity(this);
		orderID = getIntent().getStringExtra("orderID");
		url = ConfigUrl.URL_WANSHAN_SHOUHUO_XINXI + orderID +"?iClientID="+MyApplication.user.ID+"&source="+"android";
		inintView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void inintView() {
		ViewUtils.inject(this);
		llMemu.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		tvName.setText("团购二阶段确认");
		WebViewUtils.initWebView(webView, url, WanSanActivity.this, progressBar);
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("ixsario", "-------->>url="+url);
				// A link carrying ordersuccess=true sets the isPaySuccess and isSendChouJiang
				// flags on MyApplication before the result screen opens.
				if (url.contains("ordersuccess=true")) {
					intent = new Intent(WanSanActivity.this,WXPayEntryActivity.class);
					String decodedOrderID = new String(Base64.decode(orderID.getBytes(), Base64.DEFAULT));
					intent.putExtra("orderID", decodedOrderID);
					MyApplication.isPaySuccess = true;
					MyApplication.isSendChouJiang = true;
					startActivity(intent);
					finish();
				} else if(url.contains("Mobile/Order/Pay?")){
					// A payment link opens the payment picker, with the decoded ID wrapped in a
					// Bundle under the "bundle" extra.
					intent = new Intent(WanSanActivity.this,SelectPaymentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderID", new String(Base64.decode(orderID.getBytes(), Base64.DEFAULT)));
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					finish();
				} else {
					// Any other link opens in this page.
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_titlebar_back:
			// Back steps through the page history first and closes the screen only when there is
			// none.
			if(webView.canGoBack()){
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(WanSanActivity.this, llLayout);
			break;
		default:
			break;
		}
	}

}
