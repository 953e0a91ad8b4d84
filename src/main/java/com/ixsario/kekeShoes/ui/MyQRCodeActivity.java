/*
 * Shows the logged-in user's QR code page in a WebView. The URL is ConfigUrl.URL_MyQR followed by
 * the user ID and "&source=android", and it is loaded only when a user is set. The title bar and
 * the WebViewClient are set up either way. The client keeps the page from navigating and clears
 * the network image block when a page finishes.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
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

public class MyQRCodeActivity extends BaseActivity {

	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	@ViewInject(R.id.wv_tribe)
	private WebView webView;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_tribe);
		inintView();
	}

	private void inintView() {
		ViewUtils.inject(this);
		ivBack.setVisibility(View.VISIBLE);
		llLayout.setVisibility(View.VISIBLE);
		tvTitle.setText("我的二维码");
		if(MyApplication.user!=null){
			WebViewUtils.initWebView(webView, ConfigUrl.URL_MyQR+MyApplication.user.ID+"&source=android", this, progressBar);
		}
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not load the tapped URL and nothing here
				// handles it, so links in the page do nothing.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Clears any block on network images once the page is done, so images load after
				// the page itself.
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(this, llLayout);
			break;
		}
	}
	
	
}
