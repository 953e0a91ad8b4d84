/*
 * Shows a post's detail page in a WebView, loading the URL given in the "url" intent extra, and
 * turns page navigations into app actions. A "Client/Oauth" link opens the login screen, and a
 * "StickShare" link opens ShareActivity with a URL and a decoded title taken from the link. A
 * "Stick/Index" link closes the activity, and a "Stick/Detail" link is reloaded in the same view.
 * When a user is signed in, the incoming URL is cut at its first "&" and the user ID and source
 * are appended.
 */
package com.ixsario.kekeShoes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PostDetailActivity extends Activity implements View.OnClickListener  {
	@ViewInject(R.id.wv_tribe)
    private WebView webView;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_name;
    @ViewInject(R.id.img_titlebar_back)
    private ImageView img_back;
    @ViewInject(R.id.ll_title_set)
    private LinearLayout llLayout;
    private String url_post;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_tribe);
		MyApplication.addActivity(this);
		init();
	}
	
	 @Override
    protected void onResume() {
        super.onResume();
    }

	@SuppressWarnings("deprecation")
	private void init() {
		ViewUtils.inject(this);
		tv_name.setText("详情");
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		llLayout.setVisibility(View.VISIBLE);
		url_post = getIntent().getStringExtra("url");
		Log.i("PostDetailActivity", "url_post-->" + url_post);
		// With a missing or empty extra nothing is loaded, though the WebView client below is
		// still installed.
		if (!TextUtils.isEmpty(url_post)) {
			
			if (MyApplication.user != null) {
				// Only the text before the first "&" is kept. For example, "d?id=7&source=ios"
				// with user ID 42 becomes "d?id=7&iClientID=42&source=android".
				String[] split = url_post.split("&");
				url_post = split[0] + "&iClientID=" + MyApplication.user.ID + "&source=android";
			}			
			WebViewUtils.initWebView(webView, url_post, this, progressBar);
		}		
		Log.i("PostDetailActivity", "url_post-->" + url_post);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("PostDetailActivity", "url--->" + url);
				// The checks run in order, so the first matching substring decides the action.
				if (url.contains("Client/Oauth")) {
					UIHelper.startIntent(PostDetailActivity.this, LoginActivity.class);
				} else if (url.contains("StickShare")) {
					Log.i("PostDetailActivity", "分享标签url--->" + url);
					// The share URL is everything after the last "url=" in the link.
					String[] url_split = url.split("url=");
					String url_share = url_split[url_split.length - 1];
					Log.i("PostDetailActivity", "要分享的url地址-->" + url_share);
					int title_index = url.indexOf("title");
					int url_index = url.indexOf("url");
					// The title runs from just past "title=" (6 characters) to the character
					// before "url". For example, in "...?title=Hi&url=x", the +6 skips "title="
					// and url_index - 1 drops the "&", giving "Hi".
					String url_title = url.substring(title_index + 6, url_index - 1);
					Log.i("PostDetailActivity", "要分享的title内容-->" + url_title);				
					try {
						// Percent-decodes the title as UTF-8. If the decode throws, the raw text
						// is shared.
						url_title = URLDecoder.decode(url_title, "utf-8");
						Log.i("PostDetailActivity", "要分享的title内容 -->" + url_title);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}	
					Intent intent = new Intent(PostDetailActivity.this, ShareActivity.class);
					intent.putExtra("url", url_share);
					intent.putExtra("title",url_title);
					startActivity(intent);
				} else if (url.contains("Stick/Index")) {
					Log.i("PostDetailActivity", "部落页面url--->" + url);
					finish();
				} else if (url.contains("Stick/Detail")) {	
					Log.i("PostDetailActivity", "帖子详情url--->" + url);						
					// Also updates url_post, so the field holds the last detail page loaded.
					url_post = url + "&source=android";
					webView.loadUrl(url_post);					
				}
				// Returning true for every URL means links matching none of the four patterns are
				// ignored, not loaded.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});

	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		}
	}
}
