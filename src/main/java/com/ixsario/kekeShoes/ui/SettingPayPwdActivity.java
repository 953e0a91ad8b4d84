/*
 * Sets a payment password for the logged-in user after proving control of their phone by SMS code.
 * Tapping the code button checks that the phone exists (USER_EXIST) and, on success, asks the
 * server to send a code (SEND_MSG), then starts a 60-second countdown on the button. Submitting
 * validates input locally, has the server check the code (PHONE_MSG_CHECKCODE) and, on success,
 * sends the MD5 of the new password together with the current stored hash (SUBMIT). Each request
 * is fired from successCallback of the step before, with the tab constant naming the step. On
 * final success the new hash is stored in MyApplication.user and the screen closes.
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

/**
 * 设置支付密码的界面
 * 
 */
public class SettingPayPwdActivity extends BaseActivity implements
		HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Tags passed to HttpUtilHelper and returned to successCallback to tell the four chained steps
	 * apart.
	 */
	public static final int USER_EXIST = 0;
	public static final int SEND_MSG = 1;
	public static final int PHONE_MSG_CHECKCODE = 2;
	public static final int SUBMIT = 3;

	private HttpUtilHelper utilHelper;
	private UtilProgressDialog dialog;
	private String strPhone;
	@ViewInject(R.id.btn_set_paypwd_code)
	private Button btnCode;
	private TimeCount time;

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;

	@ViewInject(R.id.cet_set_pay_pwd)
	private ClearEditText CetPayPwd;
	@ViewInject(R.id.cet_set_paypwd_queren)
	private ClearEditText CetPayPwdQueren;
	@ViewInject(R.id.et_set_paypwd_code)
	private EditText EtSetPayPwdCode;

	/**
	 * Filled when submit is tapped and read again when the code-check reply arrives to build the
	 * update request.
	 */
	private String strPayPwd;
	private String strPwdQueren;
	private String strPayCode;
	private int userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_paypwd);
		MyApplication.addActivity(this);
		inintView();
	}

	private void inintView() {
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		dialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		ivBack.setVisibility(View.VISIBLE);
		tv_title_name.setText("设置支付密码");
		// 60000 ms in 1000 ms ticks; onTick shows whole seconds by integer division, counting down
		// toward 1秒 until onFinish restores the button.
		time = new TimeCount(60000, 1000);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(SettingPayPwdActivity.this, llLayout);
			break;
		case R.id.btn_set_paypwd_code:
			strPhone = MyApplication.user.sPhone;
			// With no phone on the user nothing is sent and no message is shown.
			if (Utils.isNotEmpty(strPhone)) {
				String sInput = "{\"ID\":" + "\"" + strPhone + "\"" + "}";
				utilHelper.doCommandHttp(ConfigUrl.SafetyCenter_GetExistsClient, sInput,
						ConfigUrl.DoCommand, USER_EXIST);
				dialog.showDialog();
			}
			break;
		case R.id.btn_updatepwd_commint:
			userID = MyApplication.user.ID;
			strPayPwd = CetPayPwd.getText().toString().trim();
			strPwdQueren = CetPayPwdQueren.getText().toString().trim();
			strPayCode = EtSetPayPwdCode.getText().toString().trim();
			// Checks run in order (empty, same MD5 as the login password, mismatch with the
			// confirmation, empty code) and only the first failing one is reported.
			if (!Utils.isNotEmpty(strPayPwd)) {
				UIHelper.showToast(SettingPayPwdActivity.this, "请输入支付密码", false);
			} else if (MD5Utils.MD5(strPayPwd).equals(
					MyApplication.user.sPassWord)) {
				UIHelper.showToast(SettingPayPwdActivity.this, "登录密码不能与支付密码一样",
						false);
			} else if (!strPwdQueren.equals(strPayPwd)) {
				UIHelper.showToast(SettingPayPwdActivity.this, "两次密码输入不一致",
						false);
			} else if (!Utils.isNotEmpty(strPayCode)) {
				UIHelper.showToast(SettingPayPwdActivity.this, "请输入验证码", false);
			} else {
				String sInput = "{\"sPhoneNumber\":\""
						+ MyApplication.user.sPhone + "\","
						+ "\"sCheckCode\":" + JSONObject.quote(strPayCode) + "," + "\"iType\":2"
						+ "}";
				utilHelper.doCommandHttp(ConfigUrl.PhoneMsg_CheckCode, sInput,
						ConfigUrl.DoCommand, PHONE_MSG_CHECKCODE);
				dialog.showDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void successCallback(int tab, String result) {
		dialog.closeDialog();
		switch (tab) {
		case USER_EXIST:
			if (UtilJSONHelper.isSuccess(result)) {
				// 请求短信验证
				// 对手机号发送短信进行验证是否为本人操作
				String sKeywords = "{\"sPhoneNumber\":" + "\"" + strPhone
						+ "\"" + "," + "\"iType\":2" + "}";
				// Uses strPhone captured at click time, so the code goes to the same number that
				// was checked.
				utilHelper
						.webServiceHttp(sKeywords, ConfigUrl.SendPhoneCode, SEND_MSG);
				dialog.showDialog();
			} else {
				UIHelper.showToast(SettingPayPwdActivity.this, "验证失败", false);
			}
			break;
		case SEND_MSG: // 短信已发送回调
			if (UtilJSONHelper.isSuccess(result)) {
				// The button is disabled before the timer starts so a second send cannot be
				// requested during the countdown.
				btnCode.setClickable(false);
				time.start(); // 倒计时显示
				UIHelper.showToast(SettingPayPwdActivity.this, "验证码已发送到您手机",
						false);
			} else {
				UIHelper.showToast(SettingPayPwdActivity.this, "验证码获取失败", false);
			}
			break;
		case PHONE_MSG_CHECKCODE:// 短信验证返回结果
			if (UtilJSONHelper.isSuccess(result)) {
				// 修改支付密码
				String sInput = "{\"ID\":" + userID
						+ ","
						+ "\"sPayPassWord\":\""
						+ MD5Utils.MD5(strPayPwd)
						+ "\","
						+ "\"sOldPayPassWord\":\""
						+ MyApplication.user.sPayPassWord
						+ "\","
						+ "\"sPassWordGrade\":\""
						+ Utils.PassWordGrade(strPayPwd)
						+ "\","
						+ "\"idoType\":\"1\","
						+ "\"sTypeName\":\"修改商城支付密码\"" + "}";
				utilHelper.doCommandHttp(ConfigUrl.SafetyCenter_UpdatePayPassWord, sInput,
						ConfigUrl.DoCommand, SUBMIT);
				dialog.showDialog();
			} else {
				UIHelper.showToast(SettingPayPwdActivity.this, "短信码验证失败",
						false);
			}
			break;
		case SUBMIT: // 修改支付密码结束
			if (UtilJSONHelper.isSuccess(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String message = jsonObject.getString("message");
					UIHelper.showToast(SettingPayPwdActivity.this, message, false);
					// The hash is recomputed from the field text, not from strPayPwd, to update
					// the cached user after the server accepts.
					MyApplication.user.sPayPassWord = MD5Utils
							.MD5(CetPayPwd.getText().toString().trim());
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String message = jsonObject.getString("message");
					UIHelper.showToast(SettingPayPwdActivity.this, message, false);
					// Cancelling and calling onFinish directly re-enables the code button at once
					// so the user can request a new code.
					time.cancel();
					time.onFinish();
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		// Any network error, whichever step sent it, closes the dialog and shows the same message.
		UIHelper.showToast(SettingPayPwdActivity.this, getResources()
				.getString(R.string.str_network_error), false);
	}

	/**
	 * Countdown driving btnCode of the enclosing activity: each tick shows the seconds left and
	 * keeps it unclickable, and finish restores the label and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnCode.setText("发送验证码");
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnCode.setClickable(false);
			btnCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
