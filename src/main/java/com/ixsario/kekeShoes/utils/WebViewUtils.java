/*
 * Prepares WebViews for showing pages. It can turn on hardware acceleration on newer devices, and
 * it applies settings with JavaScript and DOM storage on and caching off. It also ties a progress
 * bar to load progress and wraps the view in pull-to-refresh that reloads the same URL.
 * pullWebView registers the refresh listener and then calls initWebView, which starts the first
 * load.
 */
package com.ixsario.kekeShoes.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixsario.kekeShoes.R;

public class WebViewUtils {

	private static String cachePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/data";

	public static void isHardWare(Activity activity) {
		// Build.VERSION.SDK holds the API level as a string; greater than 20 means API 21 or
		// later.
		if (Integer.parseInt(Build.VERSION.SDK) > 20) {
			activity.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public static void initWebView(final WebView webView, String url,
			Context context, final ProgressBar mProgressBar) {
		// A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
		mProgressBar.setMax(100);
		mProgressBar.setProgressDrawable(context.getResources()
				.getDrawable(R.drawable.color_progressbar));
		WebSettings webSetting = webView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);

		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Every load goes to the network instead of the HTTP cache.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存

		webView.loadUrl(url);
		Log.i("ArticalDetailActivity l", url);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar is visible while the page is below 100 and hidden once it reports 100.
				if (mProgressBar != null && newProgress != 100) {
					mProgressBar.setVisibility(View.VISIBLE);
				} else if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	public static void pullWebView(Context context,
			PullToRefreshWebView refresh, final WebView webView,
			final String url, final ProgressBar progressBar) {
		Log.i("WebViewUtils", url);
		refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<WebView> refreshView) {
				// Always reloads the url given at setup, not the page currently shown. The bar is
				// hidden here, and the chrome client set in initWebView shows it again as progress
				// arrives.
				webView.loadUrl(url);
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<WebView> refreshView) {
			}
		});
		initWebView(webView, url, context, progressBar);
	}

}
