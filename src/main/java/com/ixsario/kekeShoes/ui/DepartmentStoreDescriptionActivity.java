/*
 * A goods detail screen that shows a web page for one item and turns links tapped in that page
 * into native screens. The page address is built from the intent extras dInsertTime and goodsID.
 * It is rebuilt in onResume, so the client ID and type are added once the user has signed in.
 * shouldOverrideUrlLoading checks each tapped address against fixed page addresses; the first
 * match wins. Links that need a user send a guest to LoginActivity with request code 1. The static
 * getGoodCount asks for the cart count through the shared httpUtilHelper, and successCallback
 * writes the answer into MainActivity's static badge.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class DepartmentStoreDescriptionActivity extends BaseActivity implements
		View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
	private String url, goodID,dInsertTime,goodName;
	@ViewInject(R.id.wv_goods_des)
	private WebView webView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	private ImageView img_back;
	/**
	 * Static and replaced on every initView call, so getGoodCount always goes through the helper
	 * of the instance that ran initView last, and its result goes to that instance's callbacks. It
	 * is null until initView has run once.
	 */
	private static HttpUtilHelper httpUtilHelper;
	private static final int GET_GOODS_COUNT=0;
	/**
	 * Page addresses matched against tapped links: login_url and shopping_car by contains,
	 * shareUrl, messageCenterUrl and addGoodUrl by exact equality.
	 */
	private String login_url = ConfigUrl.IP_URL+ "Mobile/Client/Login";
	private String shopping_car = ConfigUrl.IP_URL+ "Mobile/Order/Index";
	private String shareUrl = ConfigUrl.IP_URL+"Mobile/Goods/Share";
	private String messageCenterUrl = ConfigUrl.IP_URL+"Mobile/MessageCenter/Index";
	private String addGoodUrl = ConfigUrl.IP_URL + "Html/Mobile/index.html";
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebViewUtils.isHardWare(this);
		setContentView(R.layout.activity_departmentstore_description);
		MyApplication.addActivity(this);
		// The keyboard starts hidden, and the window resizes when it appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dInsertTime = getIntent().getStringExtra("dInsertTime");
		goodID = getIntent().getStringExtra("goodsID");
		goodName = getIntent().getStringExtra("goodsName");
		// url is built only when Utils.isNotEmpty(dInsertTime) returns true. Example: dInsertTime "x"
		// and goodID "42" with no user give good_detail + "x/42.html?id=42&source=android". A
		// signed-in user also adds clientID and clientType.
		if(Utils.isNotEmpty(dInsertTime)){
			if (MyApplication.user != null) {
				url = ConfigUrl.good_detail + dInsertTime+"/"+ goodID
						+ ".html?id=" + goodID + "&clientID="
						+ MyApplication.user.ID + "&clientType="
						+ MyApplication.user.iType+"&source=android";
			}else{
				url = ConfigUrl.good_detail + dInsertTime+"/"+ goodID
						+ ".html?id=" + goodID +"&source=android";
			}
		}
		// Android calls onResume right after onCreate, so on first start the address is built and
		// initView runs twice.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume so a return from LoginActivity loads the page with the new user's
		// ID; with an empty dInsertTime url keeps its previous value, null at first.
		if(Utils.isNotEmpty(dInsertTime)){
			if (MyApplication.user != null) {
				url = ConfigUrl.good_detail + dInsertTime+"/"+ goodID
						+ ".html?id=" + goodID + "&clientID="
						+ MyApplication.user.ID + "&clientType="
						+ MyApplication.user.iType+"&source=android";
			}else{
				url = ConfigUrl.good_detail + dInsertTime+"/"+ goodID
						+ ".html?id=" + goodID +"&source=android";
			}
		}
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		ViewUtils.inject(this);
		// A new helper replaces the static one on each call.
		httpUtilHelper = new HttpUtilHelper(this , this);
		llLayout.setVisibility(View.VISIBLE);
		img_back = (ImageView) findViewById(R.id.img_titlebar_back);
		img_back.setOnClickListener(this);
		img_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title_name);
		// The goodsName extra becomes the title, with a fixed fallback when it is empty.
		tv_title.setText(Utils.isNotEmpty(goodName)?goodName:"商品详情" );
		WebViewUtils.initWebView(webView, url, this, progressBar);
		// Set after initWebView, so this client replaces any client that initWebView set.
		webView.setWebViewClient(new WebViewClient() {
			/**
			 * 返回的url匹配
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("ixsario", "-------->>url="+url);
				// The branches are tried in order: a link containing the login path opens
				// LoginActivity even if it also matches a later case.
				if (url.contains(login_url)) {
					Intent intent = new Intent(
							DepartmentStoreDescriptionActivity.this,
							LoginActivity.class);
					intent.putExtra("requestCode", 1);
					startActivityForResult(intent, 1);
				} else if (url.contains(shopping_car)) {
					if (MyApplication.user != null) {
						Intent intent = new Intent(
								DepartmentStoreDescriptionActivity.this, 
								SubmitOrdersActivity.class);
						intent.putExtra("sGoodsID", goodID);
						startActivity(intent);
						// Refreshes the cart badge right after opening the order screen.
						getGoodCount("" + MyApplication.user.ID);
					} else {
						Intent intent = new Intent(
								DepartmentStoreDescriptionActivity.this,
								LoginActivity.class);
						intent.putExtra("requestCode", 1);
						startActivityForResult(intent, 1);
					}
				} else if (url.equals(shareUrl)) {
					UIHelper.startIntent(DepartmentStoreDescriptionActivity.this,
							ShareActivity.class);
				} else if (url.equals(messageCenterUrl)) {
					if (MyApplication.user != null) {
						Intent intent = new Intent(
								DepartmentStoreDescriptionActivity.this,
								MessageActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(
								DepartmentStoreDescriptionActivity.this,
								LoginActivity.class);
						intent.putExtra("requestCode", 1);
						startActivityForResult(intent, 1);
					}
				} else if(url.contains("QQ")){// 客服
					UIHelper.startIntent(DepartmentStoreDescriptionActivity.this, 
							CustomerServiceActivity.class);
				} else if (url.contains("tel:")) {// 拨打电话
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					// Opens the dialer with the tapped "tel:" address and does not place the call.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if(url.equals(addGoodUrl)){
					if(MyApplication.user != null){
						// For a signed-in user the tap only refreshes the cart count; the page
						// itself is not loaded because the method still returns true.
						getGoodCount(""+MyApplication.user.ID);
					}else{
						Intent intent = new Intent(
								DepartmentStoreDescriptionActivity.this,
								LoginActivity.class);
						intent.putExtra("requestCode", 1);
						startActivityForResult(intent, 1);
					}
				} else if(url.contains("Order/GroupOrderConfirm")){
					if(MyApplication.user != null){
						Intent intent = new Intent(DepartmentStoreDescriptionActivity.this, 
								GroupOrderConfirmActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					} else {
						Intent intent = new Intent(
								DepartmentStoreDescriptionActivity.this,
								LoginActivity.class);
						intent.putExtra("requestCode", 1);
						startActivityForResult(intent, 1);
					}
				} else {
					// Any other link loads in the same view; since every branch returns true, the
					// WebView never loads a tapped link by itself.
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView webView, String url) {
				// Lets the page's network images load once the page has finished.
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(webView, url);
			}
		});
	}

	public static void getGoodCount(String iClientID) {
		// The client ID is placed into the JSON text as is.
		String sInput = "{\"iClientID\":\""+iClientID+"\"}";
		httpUtilHelper.doCommandHttp(ConfigUrl.GoodsPurchaseOrder_GetGoodsCount, 
			sInput, ConfigUrl.DoCommand, GET_GOODS_COUNT);
	}

	/**
	 * 按下键盘返回是触发事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 按下返回键关闭当前页
		if (keyCode == KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		}
	}

	@Override
	public void successCallback(int tab, String result) {
		switch (tab) {
		case GET_GOODS_COUNT://商品加入购物车数量
			// The count is read only when UtilJSONHelper.isSuccess accepts the reply.
			if(UtilJSONHelper.isSuccess(result)){
				try {
					// The "message" field carries the count as text. The badge is shown only when
					// the count is above 0 and is hidden at 0. A non-numeric value throws and
					// is ignored.
					MainActivity.goodsCount = new JSONObject(result).getString("message");
					if(Integer.parseInt(MainActivity.goodsCount)>0){
						MainActivity.tv_goods_count.setVisibility(View.VISIBLE);
						MainActivity.tv_goods_count.setText(MainActivity.goodsCount);
					}else{
						MainActivity.tv_goods_count.setVisibility(View.INVISIBLE);
						MainActivity.tv_goods_count.setText(MainActivity.goodsCount);
					}
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Failed count requests are ignored, so the badge keeps its last value.
	 */
	@Override
	public void errorCallback(int tab) {
	}

}
