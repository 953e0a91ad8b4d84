/*
 * Changes the logged-in user's password in two phases, chained through one successCallback that
 * picks a handler from the tab each request was sent with. Tapping the code button first checks
 * that MyApplication.user.sPhone belongs to a known client (USER_EXIST). Only then does it ask for
 * an SMS code (SEND_MSG), after which TimeCount locks the button for sixty seconds. Submitting
 * validates the inputs and verifies the SMS code (PHONE_MSG_CHECKCODE); only if that passes does
 * it post the hashed old and new passwords (UPDATE_PWD) and move on to LoginActivity. The typed
 * strings are kept in fields between a click and the callbacks that read them, and a single
 * progress dialog is shown per request and closed at the top of each callback.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback{
	// 每次调用，标示的tab值不同
	public static final int UPDATE_PWD = 0;
	/**
	 * Together with UPDATE_PWD these tags are echoed back to successCallback to choose the
	 * handler, so the four values must stay distinct.
	 */
	private static final int USER_EXIST = 1;
	private static final int SEND_MSG = 2;
	private static final int PHONE_MSG_CHECKCODE = 3;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.cet_updatepwd_newpwd)
	private ClearEditText cetNewpwd;
	@ViewInject(R.id.cet_updatepwd_oldpwd)
	private ClearEditText cetOldpwd;
	@ViewInject(R.id.cet_updatepwd_querenpwd)
	private ClearEditText cetQuerenpwd;
	@ViewInject(R.id.et_set_pwd_code)
	private EditText cetPhoneCode;
	@ViewInject(R.id.btn_set_pwd_code)
	private Button btnGetCode;


	private HttpUtilHelper httpHelper;
	private UtilProgressDialog dialog;
	/**
	 * Built in inintView, started only after a successful SEND_MSG response, and cancelled when
	 * the SMS code is rejected.
	 */
	private TimeCount time;
	// 用户输入的密码
	private String strOldPwd, strNewPwd, strConfirmPwd;
	private String strPhoneCode;
	/**
	 * Set when the code button is tapped and read again in the USER_EXIST handler to address the
	 * SMS request.
	 */
	private String strPhone;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(UpdatePwdActivity.this);
		setContentView(R.layout.activity_updatepwd);
		inintView();
	}

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	// 初始化
	private void inintView() {
		// Injection must run before the title views below are touched, because the annotated
		// fields are null until then.
		ViewUtils.inject(this);

		llLayout.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		tv_title_name.setText("修改密码");

		httpHelper = new HttpUtilHelper(this, this);
		dialog = new UtilProgressDialog(this, true);

		// 验证码倒计时：总时长60秒，每秒刷新一次
		time = new TimeCount(60000, 1000);
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_updatepwd_commint:
			strOldPwd = cetOldpwd.getText().toString();
			strNewPwd = cetNewpwd.getText().toString();
			strConfirmPwd = cetQuerenpwd.getText().toString();
			strPhoneCode = cetPhoneCode.getText().toString();
			// 密码验证
			if(strOldPwd.equals("")) {
				UIHelper.showToast(this, "请输入旧密码", false);
			} else if(strNewPwd.equals("")) {
				UIHelper.showToast(this, "请输入新密码", false);
			} else if(!strNewPwd.equals(strConfirmPwd)) {
				UIHelper.showToast(this, "密码输入不一致，请重新输入", false);
			} else if(strPhoneCode.equals("")) {
				UIHelper.showToast(this, "请输入短信验证码", false);
			} else {
				// The typed code is escaped and quoted by JSONObject.quote, and iType 2 is the
				// same value sent when the code was requested.
				String sInput = "{\"sPhoneNumber\":\"" + MyApplication.user.sPhone + "\",\"sCheckCode\":" + JSONObject.quote(strPhoneCode) + ",\"iType\":2}";
				httpHelper.doCommandHttp(ConfigUrl.PhoneMsg_CheckCode, sInput, ConfigUrl.DoCommand, PHONE_MSG_CHECKCODE);
				dialog.showDialog();
			}
			
			break;
		case R.id.btn_set_pwd_code:
			// 当前用户的手机号
			strPhone = MyApplication.user.sPhone;
			// With no phone number on the user, nothing is sent and no dialog is shown.
			if(Utils.isNotEmpty(strPhone)) { 
				String sInput = "{\"ID\":\"" + strPhone + "\"}";
				httpHelper.doCommandHttp(ConfigUrl.SafetyCenter_GetExistsClient, sInput, ConfigUrl.DoCommand, USER_EXIST);
				dialog.showDialog();
			}
			
			break;
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(UpdatePwdActivity.this,llLayout);
			break;
		}
	}

	@Override
	public void successCallback(int tab, String result) {
		// Closing first lets a handler that chains another request reopen the dialog for it.
		dialog.closeDialog();
		switch (tab) {
		case UPDATE_PWD:
			if (UtilJSONHelper.isSuccess(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String message = object.getString("message");
					UIHelper.showToast(UpdatePwdActivity.this, message, false);
					
					// On success the server's message is shown, login opens and this screen
					// finishes; on failure the message is shown and the screen stays open for a
					// retry.
					UIHelper.startIntent(UpdatePwdActivity.this, LoginActivity.class);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject object = new JSONObject(result);
					String message = object.getString("message");
					UIHelper.showToast(UpdatePwdActivity.this, message, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case USER_EXIST:
			if (UtilJSONHelper.isSuccess(result)) {
				// Only a recognised client is sent an SMS, and this request goes through
				// webServiceHttp rather than doCommandHttp.
				String sKeywords = "{\"sPhoneNumber\":\"" + strPhone + "\",\"iType\":2}";
				httpHelper.webServiceHttp(sKeywords, ConfigUrl.SendPhoneCode, SEND_MSG);
				dialog.showDialog();
			} else {
				UIHelper.showToast(UpdatePwdActivity.this, "用户验证失败", false);
			}
			break;
		case SEND_MSG:
			if (UtilJSONHelper.isSuccess(result)) {
				time.start();
				btnGetCode.setClickable(false);
				UIHelper.showToast(UpdatePwdActivity.this, "验证码已发送到您手机", false);
			} else {
				UIHelper.showToast(UpdatePwdActivity.this, "验证码获取失败", false);
			}
			break;
		case PHONE_MSG_CHECKCODE:
			if(UtilJSONHelper.isSuccess(result)) {
				// Both passwords are sent only as MD5 digests, using the values captured at submit
				// time; the grade is computed from the plain new password.
				String sInput = "{\"ID\":\"" + MyApplication.user.ID + "\",\"sTypeName\":\"修改登录密码\"" + ",\"sPassWord\":\"" + MD5Utils.MD5(strNewPwd)
						+ "\",\"sOldPassWord\":\"" + MD5Utils.MD5(strOldPwd) + "\",\"sPassWordGrade\":\""
						+ Utils.PassWordGrade(strNewPwd) + "\"}";
				httpHelper.doCommandHttp(ConfigUrl.SafetyCenter_UpdatePassWord, sInput, ConfigUrl.DoCommand, UPDATE_PWD);
				dialog.showDialog();
			} else {
				UIHelper.showToast(UpdatePwdActivity.this, "短信码验证失败", false);
				// A rejected code stops the countdown and re-enables the button, so a new code can
				// be requested at once.
				time.cancel();
				btnGetCode.setText("获取验证码");
				btnGetCode.setClickable(true);
			}
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		UIHelper.showToast(UpdatePwdActivity.this, this.getResources().getString(R.string.str_network_error), false);
		// Any failed request re-enables the code button, but while the countdown runs its next
		// tick disables it again.
		btnGetCode.setClickable(true);
	}
	
	// 时间计数器内部类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 定时完毕
			btnGetCode.setText("发送验证码");
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 定时继续
			btnGetCode.setClickable(false);
			// Whole seconds by integer division, e.g. 45300 ms remaining shows 45秒.
			btnGetCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
