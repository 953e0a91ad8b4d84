/*
 * Shows the phone-and-password login form and sends a check-login command through HttpUtilHelper,
 * which answers through successCallback or errorCallback tagged with one of four tab constants. A
 * successful login stores the parsed User in MyApplication, resumes push and sets its alias, and
 * may save the user ID to the "kkShoes" preferences. It then sends three follow-up requests for
 * the share URL, cart goods count and unread message count, which fill static fields elsewhere.
 * The screen then finishes, returning a result when started with a requestCode, otherwise opening
 * ShareActivity when flag is 1 or MainActivity.
 */
package com.ixsario.kekeShoes.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.User;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.MD5Utils;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面 login
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;

	@ViewInject(R.id.cle_loging_username)
	private ClearEditText CetUserName;
	@ViewInject(R.id.cle_loging_pwd)
	private ClearEditText cetPwd;
	@ViewInject(R.id.cb_remenber_password)
	private CheckBox cb_remenber_password;
	@ViewInject(R.id.tv_login_forget_pwd)
	private TextView tvForgetPwd;
	@ViewInject(R.id.btn_login)
	private Button btnLogin;
	@ViewInject(R.id.tv_login_register)
	private TextView tvRegister;

	// 属性
	private String strPhone;
	private String strPwd;

	// 服务
	private HttpUtilHelper utilHelper;
	
	private UtilProgressDialog progressDialog;

	/**
	 * Tab values sent with each request and handed back to successCallback, which switches on them
	 * to tell the responses apart.
	 */
	private static final int CLIENT_CHECKLOGIN = 0;
	private static final int GET_SHARE = 1;
	private static final int GET_GOODS_COUNT = 2;
	private static final int GETMSGCOUNT = 3;
	
	/**
	 * Holds -1 when the starting intent has no requestCode; any other value makes a successful
	 * login return that value as the result code instead of opening another screen.
	 */
	private int requestCode;
	/**
	 * Defaults to 0; only 1 sends a successful login on to ShareActivity.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		
		MyApplication.addActivity(LoginActivity.this);
		requestCode = this.getIntent().getIntExtra("requestCode", -1);
		flag =this.getIntent().getIntExtra("flag", 0);
		inintView();
	}

	/**
	 * 初始化控件
	 */
	public void inintView() {
		// Fills every @ViewInject field, so it must run before any of the view references below
		// are used.
		ViewUtils.inject(this);
		
		progressDialog = new UtilProgressDialog(LoginActivity.this, false);
		// This activity is given as both context and callback, so every response comes back to
		// successCallback or errorCallback.
		utilHelper = new HttpUtilHelper(this, this);
		
		tvForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tvForgetPwd.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("登录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_forget_pwd:
			// 忘记密码
			UIHelper.startIntent(this, GetBackPasswordActivity.class);
			break;
		case R.id.tv_login_register:
			// 新用户注册
			UIHelper.startIntent(this, RegisterActivity.class);
			break;
		case R.id.btn_login:
			// 验证手机号码输入格式
			strPhone = CetUserName.getText().toString().trim();
			strPwd = cetPwd.getText().toString().trim();

			// Each failed check shows a toast and breaks out before any request is sent, so the
			// dialog is only shown for a request that actually goes out.
			if (!Utils.isNotEmpty(strPhone)) {
				UIHelper.showToast(LoginActivity.this, "请输入手机号码", false);
				break;
			}
			if (!Utils.isNotEmpty(strPwd)) {
				UIHelper.showToast(LoginActivity.this, "请输入密码", false);
				break;
			}

			if (strPwd.length() < 1) {
				UIHelper.showToast(LoginActivity.this,
						"密码格式不对，密码由6位字符组成", false);
				break;
			}

			// The password is sent only as its MD5 hash, alongside this value from Utils.getPhone
			// as sNO and a fixed iType of 2.
			String sNO = Utils.getPhone(this);

			// 登录名经转义后写入，避免输入中的引号破坏请求结构
			String sInput = "{\"sNO\":\"" + sNO + "\",\"iType\":2,\"sLoginName\":"
					+ JSONObject.quote(strPhone) + ",\"sPassWord\":\"" + MD5Utils.MD5(strPwd) + "\"}";
			
			utilHelper.doCommandHttp(ConfigUrl.Client_CheckLogin, sInput, ConfigUrl.DoCommand, CLIENT_CHECKLOGIN);
			// The dialog opened here is closed by whichever callback arrives first.
			progressDialog.showDialog();
			break;
		case R.id.img_titlebar_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getShareUrl(int id){
		String sInput = "{\"iClientID\":\"" + id + "\"}";
		utilHelper.webServiceHttp(sInput, ConfigUrl.GetShare, GET_SHARE);
	}
	
	private void getGoodCount(String iClientID){
		String sInput = "{\"iClientID\":\"" + iClientID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.GoodsPurchaseOrder_GetGoodsCount, sInput, ConfigUrl.DoCommand, GET_GOODS_COUNT);
	}
	
	private void getNotReadMsgCount(){
		String sInput = "{\"iClientID\":\"" + MyApplication.user.ID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.MessageCenter_GetUnReadCount, sInput, ConfigUrl.DoCommand, GETMSGCOUNT);
	}

	/**
	 * 网络请求成功后的回调
	 */
	@Override
	public void successCallback(int tab, String result) {
		// Closed for every tab, including the follow-up requests that never opened it.
		progressDialog.closeDialog();
		switch (tab) {
		case CLIENT_CHECKLOGIN:

			if (UtilJSONHelper.isSuccess(result)) {

				try {
					// The user object comes from the Item field; once stored here, the alias,
					// saved ID and follow-up requests all read its ID.
					MyApplication.user = UtilJSONHelper.getSingleBean(new JSONObject(result)
							.getString("Item"), User.class);
					// 开启自动推送消息
					JPushInterface.resumePush(getApplicationContext());
					// 设置别名
					MyApplication.jpushUtil.setAlias(MyApplication.user.iType
							+ "_" + MyApplication.user.ID);

					// Only the user ID is saved, as a string under key ID; nothing is written when
					// the box is unchecked.
					if (cb_remenber_password.isChecked()) {// 记住登录用户
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"kkShoes", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						editor.putString("ID", MyApplication.user.ID + "");
						editor.commit();
					}
					
					// These three requests go out before the finish calls below; their responses
					// update MyApplication and MainActivity statics rather than this screen.
					getShareUrl(MyApplication.user.ID);
					getGoodCount(MyApplication.user.ID + "");
					getNotReadMsgCount();

					// The caller's requestCode is passed back as the result code with an empty
					// intent.
					if (requestCode != -1) {
						Intent intent = new Intent();
						setResult(requestCode, intent);
						finish();
					} else {
						if(flag == 1){
							startActivity(new Intent(LoginActivity.this, ShareActivity.class));
							finish();
						}else{
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// On failure the server's message field is shown as a toast; a body without one is
				// only logged.
				try {
					String message = new JSONObject(result).getString("message");
					UIHelper.showToast(LoginActivity.this, message, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case GET_SHARE:
			if (UtilJSONHelper.isSuccess(result)) {

				try {
					JSONObject json = new JSONObject(result);
					String sShareUrl = json.getString("sShareUrl");
					// Any parse error is swallowed, leaving the previous share URL in place.
					MyApplication.shareUrl = sShareUrl;
				} catch (Exception e) {
					
				}
			}
			break;
		case GET_GOODS_COUNT:
			if (UtilJSONHelper.isSuccess(result)) {

				try {
					JSONObject json = new JSONObject(result);
					// The goods count arrives in the message field; for example "3" shows the
					// badge with 3, while "0" sets the text but hides the badge. Any exception,
					// such as a non-numeric value, is swallowed and leaves the badge unchanged.
					MainActivity.goodsCount = json.getString("message");
					if(Integer.parseInt(MainActivity.goodsCount) > 0){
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
		case GETMSGCOUNT:
			// An empty or "{}" body, or a count of "0", returns without touching
			// MainActivity.messageCount, so an earlier count stays.
			if (!Utils.isNotEmpty(result) || result.equals("{}")) {
				return;
			}

			try {
				JSONObject json = new JSONObject(result);
				String count = json.getString("count");

				if(count.equals("0")){
					return;
				}

				MainActivity.messageCount = count;

			} catch (Exception e) {

			}
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		// Runs for any failed request, including the background follow-ups, so a network-error
		// toast can appear after login has already moved on.
		progressDialog.closeDialog();
	    UIHelper.showToast(LoginActivity.this, getResources().getString(R.string.str_network_error), false);
	}

}
