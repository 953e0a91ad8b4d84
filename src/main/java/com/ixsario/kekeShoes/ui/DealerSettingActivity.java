/*
 * Shows the logged-in dealer's profile from MyApplication.user and lets the dealer change the
 * avatar, open the password screens or log out. Changing the avatar is a chain. CarmerActivity
 * returns a local picture path, the code asks the server for an upload URL, uploads the file
 * there, and keeps the returned value in sHeadImg. Only the confirm button then sends sHeadImg in
 * a profile update. Every request uses one HttpUtilHelper and returns to successCallback tagged
 * GETUPLOADURL, UPLOADIMAGE or UPDATE_USER_INFO.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class DealerSettingActivity extends BaseActivity implements View.OnClickListener,
														HttpUtilHelper.HttpUtilHelperCallback{

	
	private UtilProgressDialog progressDialog;
	private HttpUtilHelper httpUtilHelper;
	@ViewInject(R.id.img_titlebar_back) private ImageView ivBack;
	@ViewInject(R.id.tv_title_name) private TextView tvTitle;
	@ViewInject(R.id.ll_title_set) private LinearLayout llLayout;
	
	
	
	@ViewInject(R.id.tv_dealersetting_name) private TextView tvName;
	@ViewInject(R.id.tv_dealersetting_phone) private TextView tvPhone;
	@ViewInject(R.id.tv_dealersetting_time) private TextView tvTime;
	@ViewInject(R.id.tv_dealersetting_address) private TextView tvAddress;
	@ViewInject(R.id.btn_dealersetting_exit) private Button btn_dealersetting_exit;
	@ViewInject(R.id.btn_dealersetting_commint) private Button btn_dealersetting_commint;
	@ViewInject(R.id.iv_dealersetting_icon) private ImageView iv_dealersetting_icon;
	
	@ViewInject(R.id.tv_dealer_setting_version) private TextView tvVersion;
	
	
	/**
	 * Starts as the user's current avatar value and is replaced by the upload result. The confirm
	 * button sends it.
	 */
	private String sHeadImg = "";
	/**
	 * Local path from the picker, used both as the upload source and for the local preview.
	 */
	private String protraitPath = "";
	//请求标示
	public static final int GETUPLOADURL = 0;
	public static final int UPLOADIMAGE = 1;
	public static final int UPDATE_USER_INFO = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealer_setting);
		MyApplication.addActivity(this);
		
		inintView();
	}
	private void inintView() {
		ViewUtils.inject(DealerSettingActivity.this);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("经销商个人中心设置");
		tvVersion.setText("当前版本号：Version"+UIHelper.getVersion(this));
		llLayout.setVisibility(View.VISIBLE);
		
		if(MyApplication.user != null && Utils.isNotEmpty(MyApplication.user.sHeadImg)) {
			sHeadImg = MyApplication.user.sHeadImg;
			MyApplication.loader.displayImage(sHeadImg, iv_dealersetting_icon,MyApplication.inintOptions(R.drawable.photo));	
		}
		if(MyApplication.user != null) {
			// Keeps the first ten characters of dRegTime, which must be at least that long or
			// substring throws StringIndexOutOfBoundsException.
			tvTime.setText("开店日期\t\t"+MyApplication.user.dRegTime.substring(0, 10));
			tvAddress.setText(MyApplication.user.sProvice+"省"+MyApplication.user.sCity+"市"+MyApplication.user.sCounty+MyApplication.user.sAddress);
			tvName.setText(MyApplication.user.sLinkman);
			tvPhone.setText(MyApplication.user.sPhone);
		}
		
		httpUtilHelper = new HttpUtilHelper(this, this);
		progressDialog = new UtilProgressDialog(this, false);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_dealersetting_icon:
			intent = new Intent(DealerSettingActivity.this, CarmerActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_dealersetting_pay_pwd://支付密码设置
			UIHelper.startIntent(DealerSettingActivity.this, SettingPayPwdActivity.class);
			break;
		case R.id.rl_dealersetting_update_pwd://修改账户密码
			UIHelper.startIntent(DealerSettingActivity.this, UpdatePwdActivity.class);
			break;
		case R.id.btn_dealersetting_exit://安全退出
			// Logging out clears the in-memory user, the push alias, the saved ID in the "kkShoes"
			// preferences and MainActivity's counters, then opens LoginActivity.
			MyApplication.user = null;
			MyApplication.jpushUtil.setAlias("");
			getSharedPreferences("kkShoes", MODE_PRIVATE).edit().putString("ID", "").commit();
			Intent intent_exit = new Intent(DealerSettingActivity.this, LoginActivity.class);
			startActivity(intent_exit);
			MainActivity.goodsCount = "0";
			MainActivity.messageCount = "0";
			MainActivity.tv_goods_count.setVisibility(View.INVISIBLE);
			finish();
			break;
		case R.id.btn_dealersetting_commint://确认修改
			// If no image was uploaded or loaded, sHeadImg is empty and goes into the JSON as "".
			String sInput = "{\"sTypeName\":\"修改用户基本信息\",\"sHeadImg\":\""+sHeadImg+"\",\"ID\":\""+MyApplication.user.ID+"\"}";
			httpUtilHelper.doCommandHttp(ConfigUrl.Client_UpdateOtherSetting,sInput,ConfigUrl.DoCommand,UPDATE_USER_INFO);
			progressDialog.showDialog();
			break;
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(this,llLayout);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle = null;
    	switch (requestCode) {
		case 1:
			// Request code 1 matches the startActivityForResult call for the avatar. resultCode is
			// not checked; the upload chain starts only when extras are present.
			if(data != null){
				bundle = data.getExtras();
				if (bundle != null) {
					protraitPath = bundle.getString("protraitPath");
					httpUtilHelper.getUploadUrl(GETUPLOADURL);
					progressDialog.showDialog();
				}
				Utils.systemMessage("选择图片地址", protraitPath);
			}
			break;

		default:
			break;
		}
    	super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void successCallback(int tab, String result) {
		progressDialog.closeDialog();
		switch (tab) {
		case GETUPLOADURL:
			
			// The GETUPLOADURL reply is used as the upload target. The dialog closed at the top of
			// this method is reopened for the second step.
			httpUtilHelper.uploadImage(UPLOADIMAGE,protraitPath, result);
			progressDialog.showDialog();
			break;
		case UPLOADIMAGE:
			sHeadImg = result;
			// The preview comes from the local file, not from the server copy.
			iv_dealersetting_icon.setImageURI(Uri.fromFile(new File(protraitPath)));
			UIHelper.showToast(DealerSettingActivity.this, "亲，您的头像已上传成功", false);
			break;
		case UPDATE_USER_INFO:
			UIHelper.showToast(DealerSettingActivity.this, "修改成功", false);
			// Updates the in-memory user so other screens see the new avatar, then refreshes the
			// views before closing.
			MyApplication.user.sHeadImg = sHeadImg;
			inintView();
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void errorCallback(int tab) {
		// Any failed step closes the dialog and stops the chain. sHeadImg keeps its previous
		// value, so confirming afterwards sends the old avatar.
		progressDialog.closeDialog();
		UIHelper.showToast(DealerSettingActivity.this, getResources().getString(R.string.str_network_error), false);
	}
}
