/*
 * Shows a web page in a WebView and turns taps on article links into separate
 * ArticalDetailActivity screens. Setup matches the detail screen. After it, a custom WebViewClient
 * takes over every navigation: a link whose URL contains "ArticleDetial" opens the detail activity
 * with source=android added to its query, and any other link is dropped, so a tap never moves this
 * WebView off its page.
 */
package com.ixsario.kekeShoes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ArticleActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.tv_title_name)
	private TextView tv_name;// 页面名称
	@ViewInject(R.id.img_titlebar_back)
	private ImageView img_back;// 返回按钮
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.wv_tribe)
	private WebView webView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	private Intent intent;
	private String url;// 要加载的链接

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_tribe);
		MyApplication.addActivity(this);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		ViewUtils.inject(this);
		intent = getIntent();
		url = intent.getStringExtra("url");
		tv_name.setText("文章");
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		llLayout.setVisibility(View.VISIBLE);

		WebViewUtils.initWebView(webView, url, this, progressBar);
		Log.i("ArticleActivity", url);
		// Set after initWebView, so this client is the one in effect for the view.
		webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // 此方法内做url拦截
                if (url.contains("ArticleDetial")) {// 判断url地址是否有此参数 从而实现拦截
                	Intent intent = new Intent(ArticleActivity.this,ArticalDetailActivity.class);
                	//添加地址参数
                	intent.putExtra("url", url + (url.contains("?") ? "&" : "?") + "source=android");
                	startActivity(intent);
                } 
                // Returning true for every URL means the WebView itself never loads the tapped
                // link, whether it matched or not.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
            	//启用加载网页图片
                webView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(webView, s);
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
			Utils.showPopWindow(ArticleActivity.this, llLayout);
			break;
		}

	}
}
