/*
 * Shows a flash-sale web page in a WebView under a title bar. The page URL comes from the Intent's
 * "url" extra, with "&source=android" appended. Link taps are intercepted: a URL containing
 * "Mobile/Category" opens DepartmentStoreDescriptionActivity with IDs cut out of the URL, and any
 * other URL is loaded in the same WebView. Both the hardware back key and the title-bar back icon
 * step back through the WebView history before closing the screen.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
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
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SeckillListActivity extends BaseActivity {

	/**
	 * The annotated fields stay null until ViewUtils.inject runs in inintView.
	 */
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	
	@ViewInject(R.id.tv_title_name)
	private TextView tvName;
	
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	
	@ViewInject(R.id.wv_tribe)
	private WebView webView;
	
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	
	/**
	 * Bound to the same view id as llLayout.
	 */
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llMemu;
	
	private String url="";
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_tribe);
		MyApplication.addActivity(this);
		// If the extra is missing this is null, and the concatenation below yields
		// "null&source=android"; the leading "&" expects the URL to already carry a query string.
		url=getIntent().getStringExtra("url");
		inintView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void inintView(){
		ViewUtils.inject(this);
		
		llMemu.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		tvName.setText("秒杀活动");
		
		WebViewUtils.initWebView(webView, url+"&source=android", this, progressBar);
		
		// Set after initWebView, so this client is the one in effect for the WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("ixsario", "-------->>url="+url);
				if(url.contains("Mobile/Category")){
					intent = new Intent(SeckillListActivity.this,DepartmentStoreDescriptionActivity.class);
					// Takes the ten characters right after "Category/", from its index+9 to
					// index+19. For example ".../Category/ABCDEFGHIJKL?id=7" yields "ABCDEFGHIJ";
					// a shorter tail throws StringIndexOutOfBoundsException.
					String dInsertTime = url.substring(url.indexOf("Category/")+9,url.indexOf("Category/")+19);
					// Everything after the last "?id=", so "...?id=42" gives "42"; without "?id=",
					// lastIndexOf returns -1 and the substring starts at index 3.
					String goodsID = url.substring(url.lastIndexOf("?id=")+4);
					intent.putExtra("goodsID", goodsID);
					intent.putExtra("goodName",  "");
					intent.putExtra("dInsertTime", dInsertTime);
					startActivity(intent);
				}else{
					view.loadUrl(url);
				}
				// Returning true in both branches stops the WebView's own navigation; the else
				// branch loads the URL explicitly instead.
				return true;
			}
	
			@Override
			public void onPageFinished(WebView view, String url) {
				// Lets network images load once the page has finished.
				view.getSettings().setBlockNetworkImage(false);//取消图片限制
				super.onPageFinished(view, url);
			}
			
		});
	}
	
	/**
	 * Mirrors onKeyDown: it walks back through the WebView history and closes only when there is
	 * none.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			if(webView.canGoBack()){
				webView.goBack();
			}else {
				finish();
			}
			
			break;
			
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(SeckillListActivity.this,llLayout);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key is consumed; other keys fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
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
