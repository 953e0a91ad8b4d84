/*
 * Shows the user's lottery winnings record page in a WebView under a title bar. onCreate sets the
 * layout before inintView injects the annotated views, so those fields stay null until inintView
 * runs. inintView builds the URL from the user ID, passes it to WebViewUtils and installs a client
 * that keeps every link inside this view. The back icon and the back key both go back in web
 * history first and close the activity only when no history is left.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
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
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的中奖记录页面
 */
public class ChouJiangJiLuActivity extends BaseActivity {
	/**webview*/
	@ViewInject(R.id.wv_tribe)
	private WebView webView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	/**标题名*/
	@ViewInject(R.id.tv_title_name)
	private TextView tvName;
	/**标题栏*/
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llMemu;
	/**返回键*/
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	
	private String url ="";
	/**
	 * Same view as llMemu; used as the anchor for the title bar popup.
	 */
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);//启用硬件加速
		setContentView(R.layout.activity_tribe);
		MyApplication.addActivity(this);
		inintView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void inintView() {
		ViewUtils.inject(this);
		llMemu.setVisibility(View.VISIBLE);//开启标题栏
		ivBack.setVisibility(View.VISIBLE);//开启返回按钮
		tvName.setText("我的中奖记录");
		// MyApplication.user must be set before this activity starts, since its ID is read here;
		// an ID of 7 gives a URL ending in "7&source=android".
		url = ConfigUrl.URL_CHOUJIANG_JILU + MyApplication.user.ID + "&source=android";
		WebViewUtils.initWebView(webView,url,this,progressBar);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("shoplog", "-------->>"+"url="+url);
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {// 加载完成后显示网络图片
				// Image blocking is lifted after the load, so pictures appear once the page text
				// is in.
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});
	}
	
	/**
	 * Title bar clicks: the menu area and the function icon open the popup, and back behaves like
	 * onKeyDown.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		}
	}
	
	/**  
     * 返回键优先在网页内后退
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
            }else{
            	finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
