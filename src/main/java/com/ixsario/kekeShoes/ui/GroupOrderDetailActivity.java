/*
 * Shows one order's detail page in a WebView, built from an order ID in the launching intent and
 * the logged-in user's ID. onCreate sets up the layout and reads the ID, then inintView injects
 * the annotated views, builds the URL and hands the WebView to WebViewUtils before installing a
 * client that keeps every link inside the same WebView. The title-bar back icon and the hardware
 * back key both step back through the WebView's history first and close the activity only when no
 * history remains.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GroupOrderDetailActivity extends BaseActivity {
	@ViewInject(R.id.wv_tribe)
	private WebView webView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_title_name)
	private TextView tvName;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llMemu;
	/**
	 * Bound to the same view id as llMemu, so both fields refer to one layout; this one is the
	 * anchor for the popup menu.
	 */
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	private String url = "";
	private String  orderID="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_tribe);
		MyApplication.addActivity(this);
		// getStringExtra gives null when the extra is absent, and string concatenation then puts
		// the text "null" into the URL.
		orderID=getIntent().getStringExtra("orderID");
		inintView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void inintView() {
		ViewUtils.inject(this);
		llMemu.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		tvName.setText("订单详情");
		// The order ID becomes a path segment followed by the source and client query parameters;
		// MyApplication.user is dereferenced, so a user must be logged in before this screen
		// opens.
		url=ConfigUrl.url_OrderDetail+orderID
				+ "?source=android&iClientID="
				+ MyApplication.user.ID;
		WebViewUtils.initWebView(webView, url, this, progressBar);
		// Set after initWebView, so this client replaces any client set on the WebView earlier.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				Log.d("ixsario","-------->>url="+url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {		
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});

	}

	/**
	 * The ll_title_set and img_titlebar_function cases share the popup-menu branch.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			if (webView.canGoBack()) {					
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key press is consumed; every other key falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
