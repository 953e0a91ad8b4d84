/*
 * Registers a new account by phone through three chained HttpUtilHelper requests: send a code to
 * the phone, check the code, then add the client. Each request carries one of the tag constants,
 * and successCallback dispatches on that tag, so a valid code check starts the client-add request
 * with values saved by the earlier validation. A progress dialog opens with each request and
 * closes first in both callbacks. The TimeCount timer keeps the code button unclickable during a
 * 60-second countdown after a code is sent.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.MD5Utils;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Tags passed with each request and returned to successCallback and errorCallback to identify
	 * which request finished.
	 */
	private static final int PHONE_MSG_ADD = 0;
	private static final int PHONE_MSG_CHECKCODE = 1;
	private static final int CLIENT_ADD = 2;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.cle_register_phone)
	private ClearEditText cetPhone;
	@ViewInject(R.id.cle_register_username)
	private ClearEditText cetUserName;
	@ViewInject(R.id.cle_register_pwd)
	private ClearEditText cetPWD;
	@ViewInject(R.id.cle_register_pwd_two)
	private ClearEditText cetPWDT;
	@ViewInject(R.id.et_register_code)
	private EditText cetCode;
	@ViewInject(R.id.cle_register_code)
	private ClearEditText cetYCode;
	@ViewInject(R.id.tv_register_username)
	private TextView tvUserName;
	@ViewInject(R.id.tv_register_yaoqing_code)
	private TextView tvCode;
	@ViewInject(R.id.btn_register_getcode)
	private Button btnCode;
	@ViewInject(R.id.btn_register)
	private Button btnRegister;
	private TimeCount time;
	private HttpUtilHelper utilHelper;
	private String strPhone;
	private String strUserName;
	private String strPwd;
	private String strPwd1;
	private String strCode;
	/**
	 * Starts empty and is overwritten with the invite-code field each time RegisterIsEmpty runs.
	 */
	private String strYaoQingCode="";
	private UtilProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyApplication.addActivity(this);
		ViewUtils.inject(this);
		inintView();
	}

	public void inintView() {
		dialog = new UtilProgressDialog(this, false);
		UIHelper.doubleColorText(this, tvUserName, "* 用户名", R.color.white, 0, 1);
		UIHelper.doubleColorText(this, tvCode, "* 邀请码", R.color.white, 0, 1);
		btnCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("注册");
		// 60-second countdown that ticks once per second.
		time = new TimeCount(60000, 1000);
		utilHelper = new HttpUtilHelper(this, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_register_getcode:
			// Saved in the field, although RegisterIsEmpty reads the phone field again before the
			// check-code request.
			strPhone = cetPhone.getText().toString().trim();			
			if (!Utils.isNotEmpty(strPhone)) {
				UIHelper.showToast(this, "请输入有效的手机号码", false);
				return;
			}
			if (!Utils.isValidPhoneNum(strPhone)) {
				UIHelper.showToast(this, "请输入有效的手机号码", false);
				return;
			}
			// With a validated number this builds, for example,
			// {"sPhoneNumber":"12345678901","iType":1}.
			String sInput = "{\"sPhoneNumber\":\"" + strPhone
					+ "\",\"iType\":1}";
			utilHelper.webServiceHttp(sInput, ConfigUrl.SendPhoneCode,
					PHONE_MSG_ADD);
			// Closed in successCallback or errorCallback when the request returns.
			dialog.showDialog();
			break;
		case R.id.btn_register:
			RegisterIsEmpty();
			break;
		case R.id.img_titlebar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册非空验证
	 */
	private void RegisterIsEmpty() {
		// Every field is re-read on each click. These fields are reused later by the client-add
		// request in successCallback.
		strPhone = cetPhone.getText().toString().trim();
		strUserName = cetUserName.getText().toString().trim();
		strPwd = cetPWD.getText().toString().trim();
		strPwd1 = cetPWDT.getText().toString().trim();
		strCode = cetCode.getText().toString().trim();
		strYaoQingCode = cetYCode.getText().toString().trim();

		// Only the first failing check shows a toast. The order is: phone empty, phone invalid,
		// password empty, password shorter than 6, passwords differ, code empty. The username and
		// invite code are not checked here.
		if (!Utils.isNotEmpty(strPhone)) {
			UIHelper.showToast(this, "请输入电话号码", false);
		} else if (!Utils.isValidPhoneNum(strPhone)) {
			UIHelper.showToast(this, "请输入有效的电话号码", false);
		} else if (!Utils.isNotEmpty(strPwd)) {
			UIHelper.showToast(this, "请输入密码", false);
		} else if ( strPwd.trim().length()<6) {
			UIHelper.showToast(this, "密码格式不对，密码由6位字符组成", false);
		} else if (!strPwd.equals(strPwd1)) {
			UIHelper.showToast(this, "两次输入密码不一致", false);
		} else if (!Utils.isNotEmpty(strCode)) {
			UIHelper.showToast(this, "请输入验证码", false);
		} else {
			String sInput = "{\"sPhoneNumber\":\"" + strPhone
					+ "\",\"sCheckCode\":" + JSONObject.quote(strCode) + ",\"iType\":1}";
			utilHelper.doCommandHttp(ConfigUrl.PhoneMsg_CheckCode, sInput,
					ConfigUrl.DoCommand, PHONE_MSG_CHECKCODE);
			dialog.showDialog();
		}
	}

	@Override
	public void successCallback(int tab, String result) {
		// Closed before dispatch for every tag.
		dialog.closeDialog();
		switch (tab) {
		case PHONE_MSG_ADD:
			if (UtilJSONHelper.isSuccess(result)) {
				// The countdown starts only after a successful send, which keeps the button
				// unclickable until onFinish.
				btnCode.setClickable(false);
				time.start();
				// Shows the server's "message". If parsing fails, the exception is swallowed and
				// no toast appears.
				try {
					JSONObject obj = new JSONObject(result);
					String msg = obj.getString("message");
					UIHelper.showToast(this, msg, false);
				} catch (Exception e) {
				}
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					String msg = obj.getString("message");
					UIHelper.showToast(this, msg, false);
				} catch (Exception e) {
				}
			}
			break;
		case PHONE_MSG_CHECKCODE:
			if (UtilJSONHelper.isSuccess(result)) {
				// Uses the phone, username and password saved by RegisterIsEmpty. The password is
				// sent as its MD5 hash, the username and invite code go through JSONObject.quote,
				// and iSource is the string "3".
				String sInput = "{\"sPhone\":\""
						+ strPhone
						+ "\",\"sLoginName\":"
						+ JSONObject.quote(strUserName)
						+ ",\"iSource\":\"3\",\"sPassWord\":\""
						+ MD5Utils.MD5(strPwd)
						+ "\",\"sRegPhoneCode\":\""
						+ Utils.getPhone(this) + "\",\"sInviteNO\":" + JSONObject.quote(strYaoQingCode) + "}";
				utilHelper.doCommandHttp(ConfigUrl.ClientAdd, sInput,
						ConfigUrl.DoCommand, CLIENT_ADD);
				dialog.showDialog();
			} else {
				UIHelper.showToast(this, "验证码错误，请重新输入", false);
			}
			break;
		case CLIENT_ADD:
			if (UtilJSONHelper.isSuccess(result)) {
				UIHelper.showToast(this, "注册成功", false);
				// The screen closes only when the client-add request reports success.
				finish();
			} else {
				UIHelper.showToast(this, "注册失败", false);
			}
			break;
		}
		
	}

	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		// A CLIENT_ADD failure only closes the dialog, with no toast.
		switch (tab) {
		case PHONE_MSG_ADD:
			UIHelper.showToast(this, "获取验证码失败", false);
			break;
		case PHONE_MSG_CHECKCODE:
			UIHelper.showToast(this, "验证码有误，请重新输入", false);
			break;
		}
		
	}

	// 定义一个倒计时的内部类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button label and makes the button clickable again once 60 seconds have
			// passed.
			btnCode.setText("发送验证码");
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left. For example, 59999 ms divides to 59, so the button reads
			// "59秒".
			btnCode.setClickable(false);
			btnCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
