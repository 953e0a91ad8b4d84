/*
 * Shows the web page at ConfigUrl.URL_FocusQRCode in a WebView under a title bar with a back icon
 * and a menu area. onCreate calls WebViewUtils.isHardWare before setting the layout. initView then
 * injects the views, makes the back icon and menu visible, and hands the WebView, URL and progress
 * bar to WebViewUtils.initWebView. The WebView client is replaced after that call, so this
 * activity's client decides how links load.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class FocusQRCodeActivity extends Activity implements OnClickListener{

	@ViewInject(R.id.img_titlebar_back)
	private ImageView img_back;
	
	@ViewInject(R.id.tv_title_name)
	private TextView tv_name;
	
	@ViewInject(R.id.wv_goods_des)
	private WebView webView;
	
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WebViewUtils.isHardWare(this);
		
		setContentView(R.layout.activity_departmentstore_description);
		
		MyApplication.addActivity(this);
		
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		ViewUtils.inject(this);
		img_back.setVisibility(View.VISIBLE);
		llLayout.setVisibility(View.VISIBLE);
		
		tv_name.setText("关注二维码");
		
		WebViewUtils.initWebView(webView,ConfigUrl.URL_FocusQRCode,this,progressBar);
		// Returning false lets the WebView load every clicked link itself instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.img_titlebar_back:
				FocusQRCodeActivity.this.finish();
				break;
			// Both the menu layout and the function icon lead to the same Utils.showPopWindow call
			// with llLayout.
			case R.id.ll_title_set:
			case R.id.img_titlebar_function:
				Utils.showPopWindow(this,llLayout);
				break;
		}
	}
	
}
