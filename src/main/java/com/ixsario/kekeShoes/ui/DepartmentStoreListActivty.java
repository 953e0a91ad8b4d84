/*
 * A search and category results screen backed by a WebView. iCategoryID from the intent is the
 * base address, sKeywords an optional first search, and flag chooses how later searches are joined
 * to it. Tapped links containing "Category/" are parsed into a goods ID and dInsertTime and opened
 * in DepartmentStoreDescriptionActivity. Links containing "shoe", "good" or "all" reload in place
 * with a title taken from the address. Other links are left to the WebView. The search button
 * builds a new address from the typed text, and setName pulls the title out of an address's query.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.ixsario.kekeShoes.widget.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 类名    DepartmentStoreListActivty.java
 * 描述      搜索/商品、店名  列表界面
 */
public class DepartmentStoreListActivty extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.wv_department_storelist)
	private WebView webView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	@ViewInject(R.id.iv_search_titlebar_log)
	private ImageView img_back;
	@ViewInject(R.id.ll_search_titlebar)
	private LinearLayout ll_search;
	@ViewInject(R.id.tv_search_titlebar)
	private TextView tv_title;
	@ViewInject(R.id.cet_search_titlebar)
	private ClearEditText clearEditText;
	@ViewInject(R.id.img_webview_scroll)
	private ImageView img_scroll;
	/**
	 * Holds the launching intent first and later the last detail intent built here.
	 */
	private Intent intent;
	private String sKeywords, iCategoryID = "";
	/**
	 * 1 means a typed keyword is appended straight after iCategoryID; any other value adds
	 * "&source=android&keyword=" first.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_departmentstorelist);
		MyApplication.addActivity(this);
		// Injection has to happen before getWords, which fills clearEditText and loads webView.
		ViewUtils.inject(this);
		getWords();
		inintView();
	}

	/**
	 * 获取商品或关键字
	 */
	private void getWords() {
		intent = getIntent();
		sKeywords = intent.getStringExtra("sKeywords");
		iCategoryID = intent.getStringExtra("iCategoryID");
		flag = intent.getIntExtra("flag", 0);
		if (!TextUtils.isEmpty(sKeywords)) {
			clearEditText.setText(sKeywords);
			// The escaped keyword is added directly to iCategoryID with no separator and no source
			// parameter.
			sKeywords = encodeText(sKeywords);
			WebViewUtils.initWebView(webView, iCategoryID + sKeywords, this,
					progressBar);
		} else {
			WebViewUtils.initWebView(webView, iCategoryID + "&source=android", this, progressBar);
			Log.i("DepartmentListActivty s", iCategoryID + "&source=android");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void inintView() {
		ViewUtils.inject(this);
		img_back.setOnClickListener(this);
		img_scroll.setOnClickListener(this);
		setName(iCategoryID);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("DepartmentListActivty l", url);
				boolean falg = true;
				// Example: "…/Category/abc/7.html?id=7" gives goodsID "7" (after the last "id=")
				// and dInsertTime "abc" (from 9 characters past "Category/", the length of that
				// word, up to the last "/"). Those are the pieces the detail screen joins back
				// into its page address.
				if (url.contains("Category/")) {
					intent = new Intent(DepartmentStoreListActivty.this,
							DepartmentStoreDescriptionActivity.class);
					intent.putExtra("goodsID",
							url.substring(url.lastIndexOf("id=") + 3));
					intent.putExtra("goodsName", "商品详情");
					intent.putExtra("dInsertTime", url.substring(url.indexOf("Category/") + 9, url.lastIndexOf("/")));
					startActivity(intent);
				} else if (url.contains("shoe") || url.contains("good")
						|| url.contains("all")) {
					setName(url);
					// Every in-place reload has "&source=android" added to the end of the tapped
					// link.
					webView.loadUrl(url+"&source=android");
				} else {
					// Returning false hands the link back to the WebView to load normally.
					falg = false;
				}
				return falg;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(webView, url);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back steps back through page history while there is some; other keys do their own work.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			webView.goBack();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_webview_scroll://返回顶部
			webView.scrollTo(0, 0);
			break;
		case R.id.iv_search_titlebar_log:
			finish();
			break;
		case R.id.btn_search_titlebar:
			sKeywords = clearEditText.getText().toString();
			if (!TextUtils.isEmpty(sKeywords)) {
				// Example with flag 1: base "…?k=" and word "boot" load "…?k=" plus the escaped
				// word; with flag 0 the same input loads "…?k=&source=android&keyword=" plus the
				// escaped word.
				if (flag == 1) {
					webView.loadUrl(iCategoryID + encodeText(sKeywords));
					Log.i("DepartmentListActivty 1", iCategoryID + encodeText(sKeywords));
				} else {
					webView.loadUrl(iCategoryID + "&source=android&keyword=" + encodeText(sKeywords));
					Log.i("DepartmentListActivty 0", iCategoryID + "&source=android&keyword=" + encodeText(sKeywords));
				}
			} else {
				// Empty input only shows a toast and loads nothing.
				UIHelper.showToast(this, "输入内容不能为空", false);
			}
			break;
		}
	}

	/**
	 * 对关键字进行转义编码
	 */
	private String encodeText(String s) {
		return Utils.escape(s);
	}

	/**
	 * 从url中截取标题名称
	 */
	private void setName(String titleName) {
		// Takes the text between the first "=" and the last "&" and unescapes it. Example:
		// "list?name=abc&source=android" gives "abc". Both marks must be found past position 0,
		// and the first "=" must come before the last "&".
		int start = titleName.indexOf("=");
		int end = titleName.lastIndexOf("&");
		if (start > 0 && end > 0) {
			String name = titleName.substring(start+1, end);
			Log.i("DepartmentListActivty n", name);
			titleName = Utils.unescape(name);
			// A value of "android" (from a leading source=android) is skipped and leaves the title
			// unchanged.
			if(!"android".equals(titleName)){
				tv_title.setText(titleName);
			}
		}
	}

}
