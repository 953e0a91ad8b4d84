/*
 * Lets a user set a new login password. The two entries must be non-empty and must match; the
 * password is then sent as an MD5 hash, together with a strength grade and the ID passed in the
 * launching intent. On success the screen shows the server's message and closes.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InputNewPassword.java
 * 输入重新输入密码
 */
public class InputNewPassword extends BaseActivity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback{
	private ImageView img_titlebar_back;
	private TextView tv_title_name;
	private ClearEditText cet_input_newpwd;
	private ClearEditText cet_queren_newpwd;
	private Button btn_input_newpwd_commint;
	private HttpUtilHelper httpHelper;
	private UtilProgressDialog dialog;
	private String strNewPwd;
	private String strquerenNewPwd;
	/**
	 * Tab code sent with the update request; successCallback does not check it, because this
	 * screen sends only one request.
	 */
	public static final int FIND_UPDATE_PWD=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_newpwd);
		MyApplication.addActivity(this);
		initView();
	}

	/**
	 * 对UI进行初始化
	 */
	private void initView() {
		httpHelper = new HttpUtilHelper(this, this);
		// The progress dialog is shown while the update request is in flight and is closed in both
		// callbacks.
		dialog = new UtilProgressDialog(this, true);
		img_titlebar_back=(ImageView)findViewById(R.id.img_titlebar_back);
		tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		cet_input_newpwd=(ClearEditText)findViewById(R.id.cet_input_newpwd);
		cet_queren_newpwd=(ClearEditText)findViewById(R.id.cet_queren_newpwd);
		btn_input_newpwd_commint=(Button)findViewById(R.id.btn_input_newpwd_commint);
		
		tv_title_name.setText("重新设置密码");
		img_titlebar_back.setOnClickListener(this);
		btn_input_newpwd_commint.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.btn_input_newpwd_commint:
			// Both entries are trimmed, so leading and trailing spaces are never part of the
			// checked or hashed password.
			strNewPwd = cet_input_newpwd.getText().toString().trim();
			strquerenNewPwd = cet_queren_newpwd.getText().toString().trim();
			if (!Utils.isNotEmpty(strNewPwd)) {
				UIHelper.showToast(this, "请输入新密码", false);
			} else if(!strNewPwd.equals(strquerenNewPwd)){
				UIHelper.showToast(this, "两次密码输入不一致，请重新输入", false);
			}else{
				//{"ID":"12348669","sTypeName":"修改登录密码","sPassWord":"SHJLKER4354S534","sPassWordGrade":"A"}
				String sInput="{\"ID\":\""+getIntent().getStringExtra("ID")+"\",\"sTypeName\":\"修改登录密码\",\"sPassWord\":\""+MD5Utils.MD5(strNewPwd)+"\",\"sPassWordGrade\":\""+Utils.PassWordGrade(strNewPwd)+"\"}";
				httpHelper.doCommandHttp(ConfigUrl.SafetyCenter_Find_UpdatePWD,sInput, ConfigUrl.DoCommand, FIND_UPDATE_PWD);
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
		// Only a successful result reads the server's message and closes the screen; any other
		// result leaves the form open for another try.
		if (UtilJSONHelper.isSuccess(result)) {
			try {
				JSONObject jsonObject=new JSONObject(result);
				// A reply that passes isSuccess but has no message field throws here, so the
				// screen stays open with no toast.
				String message=jsonObject.getString("message");
				UIHelper.showToast(this, message, false);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }else{
	    	UIHelper.showToast(this, "修改失败，请重试", false);
	    }
	}

	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		UIHelper.showToast(this, getResources().getString(R.string.str_network_error), false);
	}
}
