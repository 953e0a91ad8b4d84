/*
 * Hosts the app's home page in a pull-to-refresh WebView and turns taps on page links into native
 * screens instead of following them. shouldOverrideUrlLoading tests the URL against a chain of
 * substrings and starts the first matching activity, passing values cut out of the URL. It always
 * returns true, so the only page this client loads is the home URL, and only on an exact match.
 * onPageFinished ends the refresh animation, and exiting the app takes two back presses within two
 * seconds.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.PullToRefreshWebView;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HomeActivity extends BaseActivity{

	/**
	 * Time of the last back press that showed the exit toast; the initial 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	private String url_home = ConfigUrl.IP_URL+ "?source=ios";
	private WebView webView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	@ViewInject(R.id.refresh)
	private PullToRefreshWebView refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.fragment_home);
		MyApplication.addActivity(this);
		inintView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	private void inintView() {
		ViewUtils.inject(this);
		// The WebView is taken from the injected refresh container rather than injected itself.
		webView = refresh.getRefreshableView();
		WebViewUtils.pullWebView(this, refresh, webView, url_home, progressBar);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				Log.i("HomeActivity", url);
				// An exact match reloads the page but does not return, so the checks below still
				// run; a URL matching none of them opens nothing.
				if(url.equals(url_home)){
					view.loadUrl(url_home);
				}
				// Example: for a URL ending in Category/abc/x?id=42, goodsID is everything after
				// the last id= (42) and dInsertTime is the text between Category/ and the last
				// slash (abc). If id= is absent, lastIndexOf gives -1 and goodsID starts at index
				// 2.
				if (url.contains("Category/")) {
					Intent intent = new Intent(HomeActivity.this, DepartmentStoreDescriptionActivity.class);
					intent.putExtra("goodsID", url.substring(url.lastIndexOf("id=") + 3));
					intent.putExtra("goodsName", "商品详情");
					intent.putExtra("dInsertTime", url.substring(url.indexOf("Category/") + 9, url.lastIndexOf("/")));
					startActivity(intent);
				} else if (url.contains("SeckillGoods/SeckillList")) {
					Intent intent = new Intent(HomeActivity.this, SeckillListActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else if (url.contains("Group/List")) {
					Intent intent = new Intent(HomeActivity.this, GroupListActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else if (url.contains("shoe.html") || url.contains("good.html")) {
					skipIntent(url + "?source=android");
				} else if (url.contains("all.html")) {
					skipIntent(url);
				} else if (url.contains("Article")) {
					// When splitting on semicolons yields one piece, the single-article screen
					// opens with the last path segment, e.g. .../Article/7 gives
					// Mobile/Article/ArticleDetial/7?source=android. Otherwise the article list
					// opens with the full URL.
					String[] spilt = url.split(";");
					Intent intent;
					if (spilt.length == 1) {
						String[] str = url.split("/");
						intent = new Intent(HomeActivity.this, ArticalDetailActivity.class);
						intent.putExtra("url", ConfigUrl.IP_URL+ "Mobile/Article/ArticleDetial/" + str[str.length - 1] + "?source=android");
					} else {
						intent = new Intent(HomeActivity.this, ArticleActivity.class);
						intent.putExtra("url", url + "?source=android");
					}
					startActivity(intent);
				}	
				
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				// Runs after every page load, including the first, so images are unblocked and the
				// refresh indicator stops each time.
				webView.getSettings().setBlockNetworkImage(false);
				refresh.onRefreshComplete();
				super.onPageFinished(webView, s);
			}
		});
	}

	/**
	 * Opens the store list with empty keywords and flag 0, and passes the whole URL under
	 * iCategoryID.
	 */
	private void skipIntent(String url) {
		Intent intent = new Intent(HomeActivity.this, DepartmentStoreListActivty.class);
		intent.putExtra("sKeywords", "");
		intent.putExtra("flag", 0);
		intent.putExtra("iCategoryID", url);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a first press at time T shows the toast and records T. A second press
			// before T+2000 ms exits through MyApplication.AppExit, while a later one shows the
			// toast again and records its own time.
			if (System.currentTimeMillis() - exitTime > 2000) {
				UIHelper.showToast(this, "再按一次退出程序", false);
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.AppExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
