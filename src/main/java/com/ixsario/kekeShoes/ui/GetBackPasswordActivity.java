/*
 * Runs the forgotten-password flow: the user enters a phone number, the server confirms an account
 * exists for it, and an SMS code is requested. Once the code checks out, the screen for setting a
 * new password opens. All requests go through one HttpUtilHelper, which answers in successCallback
 * or errorCallback with the tab passed on the call. strPhone and strID carry data between these
 * steps, and a TimeCount keeps the get-code button locked for sixty seconds after each press.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackPasswordActivity extends BaseActivity implements OnClickListener,HttpUtilHelperCallback{
	
	private ImageView img_titlebar_back;
	private TextView tv_title_name;
	private ClearEditText cle_register_phone,cet_getback_code;
	private Button btn_getback_getcode,btn_getback_commint;
	private String strPhone,strSMSCode,strID;
	private UtilProgressDialog dialog;
	private HttpUtilHelper utilHelper;
	private TimeCount time;
    @ViewInject(R.id.ll_title_set)
    private LinearLayout llLayout;
	
	/**
	 * These are request tags passed to HttpUtilHelper and handed back as tab in the callbacks.
	 */
	public static final int USER_EXIST = 0,SEND_MSG=1,PHONE_MSG_CHECKCODE=2,
			 SUBMIT=3;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_getback_pwd);
		
		MyApplication.addActivity(this);
		
		initView();
	}
	
	private void initView() {
		ViewUtils.inject(this);
        llLayout.setVisibility(View.VISIBLE);
		dialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		
		img_titlebar_back = (ImageView) findViewById(R.id.img_titlebar_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		
		cle_register_phone = (ClearEditText) findViewById(R.id.cle_register_phone);
		cet_getback_code = (ClearEditText) findViewById(R.id.cet_getback_code);
		btn_getback_getcode = (Button) findViewById(R.id.btn_getback_getcode);
		btn_getback_commint = (Button) findViewById(R.id.btn_getback_commint);
		
		img_titlebar_back.setVisibility(View.VISIBLE);
		tv_title_name.setText("找回密码");
		
		// Sixty seconds in total, with one tick per second; TimeCount uses these ticks to drive
		// the button text.
		time = new TimeCount(60000,1000);
		
		img_titlebar_back.setOnClickListener(this);
		btn_getback_getcode.setOnClickListener(this);
		btn_getback_commint.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		String sInput = "";
		switch (v.getId()) {
		case R.id.btn_getback_getcode://获取
			// strPhone is captured only here, so a later submit uses the number as it was when the
			// code was requested, not any edit made since.
			strPhone = cle_register_phone.getText().toString().trim();
			if (Utils.isNotEmpty(strPhone)) {
				// The button is locked and the countdown started before the server replies, so
				// even a failed lookup keeps it locked until the timer ends.
				btn_getback_getcode.setClickable(false);
				time.start();
				sInput = "{\"ID\":\"" + strPhone + "\"}";
				// Asks whether an account exists for this number; the reply arrives in
				// successCallback under USER_EXIST.
				utilHelper.doCommandHttp(ConfigUrl.SafetyCenter_GetExistsClient, sInput, ConfigUrl.DoCommand,USER_EXIST);
				dialog.showDialog();
			} else {
				UIHelper.showToast(this, "请输入手机号码", false);
			}
			break;
		case R.id.btn_getback_commint://提交
			strSMSCode = cet_getback_code.getText().toString().trim();
			// This checks the number saved by the get-code step, not the field's current text.
			if (!Utils.isNotEmpty(strPhone)) {
				UIHelper.showToast(this, "请输入电话号码", false);
			} else if (!Utils.isNotEmpty(strSMSCode)) {
				UIHelper.showToast(this, "请输入验证码", false);
			} else {
				// The same iType value is sent here as with the SMS request made in
				// successCallback.
				sInput = "{\"sPhoneNumber\":\"" + strPhone + "\",\"sCheckCode\":\"" + strSMSCode + "\",\"iType\":3}";
				utilHelper.doCommandHttp(ConfigUrl.PhoneMsg_CheckCode, sInput, ConfigUrl.DoCommand,PHONE_MSG_CHECKCODE);
				dialog.showDialog();
			}
			break;
		case R.id.img_titlebar_back://关闭页面
			GetBackPasswordActivity.this.finish();
			break;
        case R.id.ll_title_set:
        case R.id.img_titlebar_function:
            Utils.showPopWindow(this,llLayout);
            break;
		}
	}
	
	@Override
	public void successCallback(int tab, final String result) {
		
		dialog.closeDialog();
		switch (tab) 
		{
			case USER_EXIST:
				if(UtilJSONHelper.isSuccess(result))
				{
					try
					{
						// The account ID from this reply is kept for InputNewPassword. A reply
						// without an ID throws, the exception is only printed, and no SMS is
						// requested.
						strID = new JSONObject(result).getString("ID");
						String sInput = "{\"sPhoneNumber\":\"" + strPhone + "\",\"iType\":3}";

						// Sends the SMS request through webServiceHttp rather than doCommandHttp.
						// Its reply comes back under SEND_MSG, which has no case below, so that
						// reply only closes the dialog.
						utilHelper.webServiceHttp(sInput, ConfigUrl.SendPhoneCode, SEND_MSG);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					UIHelper.showToast(this, "验证失败",false);
				}
				break;
			case PHONE_MSG_CHECKCODE:
				if(UtilJSONHelper.isSuccess(result))
				{
					// Passes strID, saved in the USER_EXIST step, as the extra "ID".
					startActivity(new Intent(this, InputNewPassword.class).putExtra("ID", strID));
					GetBackPasswordActivity.this.finish();
				}
				else
				{
					UIHelper.showToast(this, "验证码验证失败",false);
				}
				break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		UIHelper.showToast(this, getResources().getString(R.string.str_network_error),false);
	}
	
	/* 定义一个倒计时的内部类 */  
    class TimeCount extends CountDownTimer {  
        /**
         * Drives the get-code button's label and clickability while the wait runs, then restores
         * them.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔  
        }  
  
        @Override  
        public void onFinish() { // 计时完毕时触发  
            btn_getback_getcode.setText("发送验证码");  
            // Re-enables the button and puts back its label so that a new code can be requested.
            btn_getback_getcode.setClickable(true);  
        }  
  
        @Override  
        public void onTick(long millisUntilFinished) { // 计时过程显示  
            btn_getback_getcode.setClickable(false);  
            // Shows whole seconds left, rounded down: at 59400 ms remaining the label reads 59秒.
            btn_getback_getcode.setText(millisUntilFinished / 1000 + "秒");
        }  
    }  
}
