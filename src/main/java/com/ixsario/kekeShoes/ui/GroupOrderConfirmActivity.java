/*
 * Shows a group-buy prepayment page in a WebView and turns two kinds of link from it into native
 * screens. The page URL comes from the intent extra "url", with the user's client ID and
 * "&source=android" appended. A link reporting a completed payment opens WXPayEntryActivity, and a
 * link to the order payment page opens SelectPaymentActivity. In both cases the order ID is cut
 * from the link, Base64-decoded and passed on, and this activity then finishes.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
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
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GroupOrderConfirmActivity extends BaseActivity {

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
	
	private UtilProgressDialog progressDialog;
	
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
		progressDialog = new UtilProgressDialog(this, false);
		tvName.setText("团购预付");
		
		// MyApplication.user must be set before this screen opens, because its ID is read here.
		WebViewUtils.initWebView(webView, url+ "&iClientID=" + MyApplication.user.ID+ "&source=android", this,progressBar);
		Log.i("GroupOrderConfirm", url+ "&source=android");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("ixsario", "-------->>url=" + url);
				// This case is tested before the payment-page case, so a completed-payment link
				// goes to the result screen even if it also matches that pattern.
				if (url.contains("PaySuccess") && url.contains("bIsComplete=true"))
				{
					intent = new Intent(GroupOrderConfirmActivity.this,WXPayEntryActivity.class);
					// The encoded ID runs from just after "OrderID=" (eight characters) up to the
					// last "&", so the link needs an "&" after the ID.
					String strOrderID = url.substring(url.indexOf("OrderID=")+8, url.lastIndexOf("&"));
					String orderID = new String(Base64.decode(strOrderID, Base64.DEFAULT));
					intent.putExtra("orderID", orderID);
					MyApplication.isPaySuccess=true;
					MyApplication.isSendChouJiang=false;
					GroupOrderConfirmActivity.this.startActivity(intent);
					GroupOrderConfirmActivity.this.finish();
				}
				else if (url.contains("Mobile/Order/Pay"))
				{
					intent = new Intent(GroupOrderConfirmActivity.this,SelectPaymentActivity.class);
					// Everything after the last "Pay/" is the Base64 order ID. Unlike the case
					// above, it is wrapped in a Bundle under "bundle" rather than put straight on
					// the intent.
					String strOrderID = url.substring(url.lastIndexOf("Pay/")+4);
					String orderID = new String(Base64.decode(strOrderID, Base64.DEFAULT));
					Bundle bundle = new Bundle();
					bundle.putString("orderID", orderID);
					intent.putExtra("bundle", bundle);
					GroupOrderConfirmActivity.this.startActivity(intent);
					GroupOrderConfirmActivity.this.finish();
				
				}
				else
				{
					// The WebView loads any other link or form itself.
					return false;
				}
				// Both native branches consume the link so that the WebView does not also load it.
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Lets network images load once the page has finished.
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			GroupOrderConfirmActivity.this.finish();
			break;
		case R.id.ll_title_set:
	    case R.id.img_titlebar_function:
	        Utils.showPopWindow(this,llLayout);
	        break;	
		}
	}
    @Override
    protected void onDestroy() {
		super.onDestroy();
	}
}
