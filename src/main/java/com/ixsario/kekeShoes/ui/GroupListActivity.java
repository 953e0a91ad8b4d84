/*
 * Shows a group-buy web page in a WebView, loading the URL from the intent extra "url" with
 * "&source=android" appended. Links that contain "Mobile/Category" open
 * DepartmentStoreDescriptionActivity with values cut from the link. Every other link loads in the
 * same WebView. The back icon and the hardware back key both step back through the WebView's
 * history, and they finish the activity only when no history is left.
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

public class GroupListActivity extends BaseActivity {

	private String url = "";
	
	private Intent intent;

	@ViewInject(R.id.tv_title_name)
	private TextView tvName;
	
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;

	@ViewInject(R.id.ll_title_set)
	private LinearLayout llMemu;

	@ViewInject(R.id.wv_tribe)
	private WebView webView;
	
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;

	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_tribe);
		
		MyApplication.addActivity(this);
		url = getIntent().getStringExtra("url");
		
		inintView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void inintView(){
		ViewUtils.inject(this);
		llMemu.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		tvName.setText("团购活动");
		
		// The suffix starts with "&", so the passed URL is expected to already hold a query part.
		WebViewUtils.initWebView(webView, url + "&source=android", this,progressBar);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("ixsario", "-------->>url=" + url);
				if (url.contains("Mobile/Category"))
				{
					intent = new Intent(GroupListActivity.this,DepartmentStoreDescriptionActivity.class);
					// Takes the ten characters right after "Category/". That text is nine
					// characters long, hence +9 and +19, so the link must hold at least ten more
					// characters at that point.
					String dInsertTime = url.substring(url.indexOf("Category/")+9, url.indexOf("Category/")+19);
					// Everything after the last "?id=" (four characters, hence +4) becomes the
					// goods ID.
					String goodsID = url.substring(url.lastIndexOf("?id=")+4);
					intent.putExtra("goodsID", goodsID);
					intent.putExtra("goodName", "");
					intent.putExtra("dInsertTime", dInsertTime);
					GroupListActivity.this.startActivity(intent);
				
				}
				else {
					// Loads the link here and then returns true, so no link ever leaves this
					// WebView.
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Allows network images once the page has loaded, lifting any image block set
				// while it was loading.
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			if(webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				finish();
			}
			break;
		case R.id.ll_title_set:
	    case R.id.img_titlebar_function:
	        Utils.showPopWindow(this,llLayout);
	        break;	
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  boolean ret = false;
	  // Only the back key's down event is handled and consumed; every other key goes to the
	  // default handling.
	  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	   {
	    if (webView.canGoBack())
	    {
	    	webView.goBack();
	    }
	    else
	    {
	    	GroupListActivity.this.finish();
	    }
	    ret = true;
	   }
	  else {
		  ret = super.onKeyDown(keyCode, event);
	  }
	  return ret;
	}

}
