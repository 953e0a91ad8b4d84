/*
 * Start screen that shows the category web page under a search title bar, with pull-to-refresh.
 * initView injects the views, takes the WebView out of the PullToRefreshWebView and loads the
 * category address through WebViewUtils.pullWebView, then installs a client that turns matching
 * links into list screens. onPageFinished ends the refresh, so each pull completes only when a
 * page finishes loading. The back key needs two presses within two seconds to exit the whole app.
 */
package com.ixsario.kekeShoes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.PullToRefreshWebView;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.ixsario.kekeShoes.widget.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ClassifyActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.cet_search_titlebar)
	private ClearEditText cet;
	@ViewInject(R.id.tv_search_titlebar)
	private TextView tv_name;
	@ViewInject(R.id.iv_search_titlebar_log)
	private ImageView img_back;
	@ViewInject(R.id.refresh)
	private PullToRefreshWebView refresh;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	private WebView webView;
	/**
	 * Time of the last back press that showed the exit hint; 0 means no press yet.
	 */
	private long exitTime = 0;
	/** 关键字 */
	private String sKeywords;
	private String url_classify = ConfigUrl.URL_Classify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);// 启用硬件加速
		setContentView(R.layout.activity_classify);
		MyApplication.addActivity(this);
		initView();
	}

	@Override
	protected void onResume() {
		// Clears leftover search text each time the screen returns to the front.
		cet.setText("");// 清空搜索内容
		super.onResume();
	}

	/**
	 * 
	 * 功能描述：初始化页面并加载分类网页
	 */
	private void initView() {
		ViewUtils.inject(this);
		webView = refresh.getRefreshableView();
		WebViewUtils.pullWebView(this, refresh, webView, url_classify,
				progressBar);
		tv_name.setText("分类");
		img_back.setVisibility(View.GONE);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("ClassifyActivity", url);
				// The two checks are independent. The category address itself is reloaded, and any
				// link containing "all", "shoe" or "good.html" opens DepartmentStoreListActivty
				// with the whole URL as iCategoryID and empty keywords. Links matching neither
				// check are dropped, because true is returned without loading them.
				if (url.equals(url_classify)) {
					view.loadUrl(url_classify);
				}
				if (url.contains("all") || url.contains("shoe")
						|| url.contains("good.html")) {
					Intent intent = new Intent(ClassifyActivity.this,
							DepartmentStoreListActivty.class);
					intent.putExtra("iCategoryID", url);
					intent.putExtra("sKeywords", "");
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {// 加载完成后显示网络图片并结束刷新
				webView.getSettings().setBlockNetworkImage(false);
				refresh.onRefreshComplete();
				super.onPageFinished(webView, url);
			}
		});
	}

	/**
	 * 
	 * 功能描述：拦截手机键盘的BACK按钮，两秒内连按两次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first press always shows the hint. Example: the hint
			// shows at 10,000 ms; a press at 11,500 ms is 1,500 ms later and exits, while a press
			// at 12,500 ms is 2,500 ms later, so the hint shows again and the two-second window
			// restarts.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				UIHelper.showToast(ClassifyActivity.this, "再按一次退出程序", false);
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.AppExit();// 调用应用退出方法
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 功能描述：设置控件点击事件
	 * 
	 * @param v
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the keyword field and the edit box to Utils.searchIntent along with the classify
		// search address.
		case R.id.btn_search_titlebar:
			Utils.searchIntent(ConfigUrl.URL_SearchClassfily, sKeywords, cet,
					ClassifyActivity.this);
			break;
		}

	}
}
