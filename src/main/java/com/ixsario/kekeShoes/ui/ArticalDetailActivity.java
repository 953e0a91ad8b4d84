/*
 * Extends plain Activity, so BaseActivity's class-name log is not written here. init binds the
 * annotated views, reads the url extra, shows the back arrow and title bar area, then passes the
 * WebView, url and progress bar to WebViewUtils.initWebView for setup. The url is also written to
 * the log.
 */
package com.ixsario.kekeShoes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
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

//文章详情
public class ArticalDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Shows one article in a WebView. ArticleActivity opens it with a "url" extra that has
	 * source=android appended to its query.
	 */
	@ViewInject(R.id.tv_title_name)
	private TextView tv_name;// 页面名称
	@ViewInject(R.id.img_titlebar_back)
	private ImageView img_back;//返回按钮
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.wv_tribe)
	private WebView webView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	private Intent intent;
   	private String url;// 要加载的文章链接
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
		// Must come after setContentView, since it fills the annotated fields from the inflated
		// layout.
		ViewUtils.inject(this);
		intent = getIntent();
		url = intent.getStringExtra("url");
		tv_name.setText("文章详情");
		img_back.setVisibility(View.VISIBLE);
		// The back arrow finishes the activity through onClick.
		img_back.setOnClickListener(this);
		llLayout.setVisibility(View.VISIBLE);
		
		WebViewUtils.initWebView(webView, url, this, progressBar);
		Log.i("ArticalDetailActivity", url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		// Opens the shared popup anchored on the title bar layout.
		case R.id.img_titlebar_function:
			Utils.showPopWindow(ArticalDetailActivity.this, llLayout);
			break;
		}

	}

}
