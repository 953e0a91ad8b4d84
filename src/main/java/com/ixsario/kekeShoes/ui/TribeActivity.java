/*
 * Shows a community page in a pull-to-refresh WebView, with a title-bar button to write a post and
 * a button that scrolls back to the top. The page is loaded through WebViewUtils.pullWebView, and
 * a WebViewClient set afterwards keeps every link out of this view: the page URL is reloaded and
 * detail links open PostDetailActivity. Pressing back twice within two seconds exits the whole
 * app.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.PullToRefreshWebView;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TribeActivity extends Activity implements View.OnClickListener {
	
	@ViewInject(R.id.tv_title_name)
	private TextView tv_name;
	@ViewInject(R.id.img_titlebar_function)
	private ImageView img_edit;
	@ViewInject(R.id.refresh)
	private PullToRefreshWebView refresh;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.img_webview_scroll)
	private ImageView img_scroll;
	
	
	private WebView webView;//部落网页
	private long exitTime = 0;//点击返回键退出
	/**
	 * Built once at construction; its iClientID parameter is left empty.
	 */
	private String url_tribe = ConfigUrl.URL_Trible + "?iClientID=&source=android";//获取部落链接
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_tribe_sec);
		MyApplication.addActivity(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		tv_name.setText("部落");
		img_edit.setImageResource(R.drawable.ic_edit);
		int size = getResources().getDimensionPixelSize(R.dimen.img_add_wh);// 获取尺寸
		img_edit.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		img_edit.setOnClickListener(this);
		img_scroll.setOnClickListener(this);
		//刷新加载网页
		webView = refresh.getRefreshableView();
		Log.i("TribeActivity", url_tribe);
		WebViewUtils.pullWebView(this, refresh, webView, url_tribe, progressBar);
		
		// Set after pullWebView, so it replaces any client that call may have installed.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("TribeActivity", url);
				if(url.equals(url_tribe)){
					view.loadUrl(url_tribe);
				} else if(url.contains("Detail")){
					Intent intent = new Intent(TribeActivity.this,PostDetailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Turns network images back on once the page is done and ends the pull-to-refresh
				// animation.
				view.getSettings().setBlockNetworkImage(false);
				refresh.onRefreshComplete();
				super.onPageFinished(view, url);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_function://跳转编辑界面
			// Posting needs a logged-in user; without one the login screen opens instead.
			if (MyApplication.user != null) {
				UIHelper.startIntent(this, PostActivity.class);
			} else {
				UIHelper.startIntent(this, LoginActivity.class);
			}
			break;
		case R.id.img_webview_scroll:
			webView.scrollTo(0, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == event.ACTION_DOWN) {
			// exitTime starts at 0, so the first press always shows the toast; presses at 0 s and
			// 1.5 s exit, while presses 2.5 s apart only toast again. Back never reaches super
			// here, so it does not simply finish this screen.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				UIHelper.showToast(this, "再按一次退出程序", false);
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.AppExit();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
