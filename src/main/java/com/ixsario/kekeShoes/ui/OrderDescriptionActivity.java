/*
 * Shows one order's detail page in a WebView. The order ID from the intent is Base64-encoded and
 * placed in the URL path. It is followed by a fixed iState=-1, the logged-in user's ID and
 * "&source=android". The activity registers itself with MyApplication.addActivity and handles its
 * own title-bar clicks.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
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

public class OrderDescriptionActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.wv_order_desc)
	private WebView webView;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_name;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView img_back;
	/**
	 * baseID stays null when orderID is missing or empty, and string concatenation then puts
	 * "null" into the URL.
	 */
	private String str_orderID,baseID;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_order_description);
		str_orderID=getIntent().getStringExtra("orderID");
		if(!TextUtils.isEmpty(str_orderID)){
			// NO_WRAP keeps the newline that DEFAULT flags add out of the URL. For example, "123"
			// encodes to "MTIz".
			baseID=Base64.encodeToString(str_orderID.getBytes(), Base64.NO_WRAP);
		}
		MyApplication.addActivity(this);
		inintView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void inintView() {
		ViewUtils.inject(this);
		img_back.setVisibility(View.VISIBLE);
		llLayout.setVisibility(View.VISIBLE);
		tv_name.setText("订单详情");
		img_back.setOnClickListener(this);
		llLayout.setOnClickListener(this);
		// Needs MyApplication.user to be set. For order "123" and user 7 the URL ends in
		// "MTIz?iState=-1&iClientID=7&source=android".
		WebViewUtils.initWebView(webView, ConfigUrl.url_OrderDetail+baseID+"?iState=-1&iClientID="+MyApplication.user.ID+"&source=android", this, progressBar);		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true blocks every navigation from inside the page, so tapped links do
				// nothing.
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
	 * ll_title_set is registered above and opens the menu like its icon.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		// Clicks on any other view that uses this listener are ignored.
		default:
			break;
		}
		
	}
}
