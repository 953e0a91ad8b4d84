/*
 * A seller's profile settings screen that shows the signed-in user's stored details and lets them
 * change their head image, change password, or log out. A new image goes through three requests in
 * a fixed order. Picking a photo in CarmerActivity returns protraitPath in onActivityResult, which
 * asks for an upload address. The GETUPLOADURL success uploads the file. The UPLOADIMAGE success
 * stores the returned address in sHeadImg. The commit button then sends sHeadImg, and the
 * UPDATE_USER_INFO success copies it into MyApplication.user and closes the screen.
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

/**
 * 组件名   超市卖家个人中心设置 
 * 内容摘要 超市卖家个人中心设置
 */
public class DepartSettingActivity extends BaseActivity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.tv_departsetting_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_departsetting_address)
	private TextView tvAddress;
	@ViewInject(R.id.tv_departsetting_name)
	private TextView tvName;
	@ViewInject(R.id.tv_departsetting_phone)
	private TextView tvPhone;
	@ViewInject(R.id.tv_depart_setting_version)
	private TextView tvVersion;
	@ViewInject(R.id.btn_departsetting_commint)
	private Button btn_departsetting_commint;
	@ViewInject(R.id.btn_supermarketsetting_exit)
	private Button btn_supermarketsetting_exit;
	@ViewInject(R.id.iv_departsetting_icon)
	private ImageView iv_departsetting_icon;
	/**
	 * Created in inintView with this activity as its callback, so every request result arrives in
	 * successCallback or errorCallback.
	 */
	private HttpUtilHelper httpUtilHelper;
	private UtilProgressDialog progressDialog;
	/**
	 * Starts empty, takes the user's stored image address in inintView, and is replaced by the
	 * address returned from a successful upload.
	 */
	private String sHeadImg = "";
	/**
	 * Local file path returned by CarmerActivity; it is both the upload source and the file shown
	 * as the new preview.
	 */
	private String protraitPath = "";
	/**
	 * Request tags handed to HttpUtilHelper and passed back in the callbacks, so the switch there
	 * knows which request finished.
	 */
	public static final int GETUPLOADURL = 0;
	public static final int UPLOADIMAGE = 1;
	public static final int UPDATE_USER_INFO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_departsetting);
		MyApplication.addActivity(this);
		inintView();
	}

	private void inintView() {
		// Must run before any @ViewInject field is touched, or those fields are still null.
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvTitle.setText("超市卖家个人中心设置");
		tvVersion.setText("当前版本号："+"Version"+UIHelper.getVersion(this));
		if(MyApplication.user != null && Utils.isNotEmpty(MyApplication.user.sHeadImg)){
			sHeadImg =  MyApplication.user.sHeadImg;
			MyApplication.loader.displayImage(sHeadImg, iv_departsetting_icon
	        		, MyApplication.inintOptions(R.drawable.photo));
		}
		if (MyApplication.user != null) {
			// Shows the first ten characters of dRegTime, so that value needs at least ten
			// characters or subSequence throws.
			tvTime.setText("开店日期\t\t"+MyApplication.user.dRegTime.subSequence(0, 10));
			tvAddress.setText(MyApplication.user.sProvice+"省" + MyApplication.user.sCity+"市"
					+ MyApplication.user.sCounty +MyApplication.user.sAddress);
			tvName.setText(MyApplication.user.sLinkman);
			tvPhone.setText(MyApplication.user.sPhone);
		}
		httpUtilHelper = new HttpUtilHelper(this, this);
		progressDialog = new UtilProgressDialog(this, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_departsetting_icon:
			Intent intent = new Intent(this, CarmerActivity.class);
			// Request code 1 is the one case that onActivityResult handles.
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_departsetting_update_pwd://修改密码
			UIHelper.startIntent(this, UpdatePwdActivity.class);
			break;
		case R.id.btn_supermarketsetting_exit://退出登录
			// Logout clears the in-memory user, the push alias and the saved "ID" preference, then
			// opens login and resets MainActivity's counters and cart badge before closing.
			MyApplication.user = null;
			MyApplication.jpushUtil.setAlias("");
			getSharedPreferences("kkShoes", MODE_PRIVATE).edit().putString("ID", "").commit();
			Intent intent_exit = new Intent(DepartSettingActivity.this,LoginActivity.class);
			startActivity(intent_exit);
			MainActivity.goodsCount="0";
			MainActivity.messageCount="0";
			MainActivity.tv_goods_count.setVisibility(View.INVISIBLE);
			finish();
			break;
		case R.id.btn_departsetting_commint://超市信息提交
			// Sends whatever sHeadImg holds: the address from the last successful upload, or the
			// one read in inintView; empty when there is neither.
			String sInput = "{\"sTypeName\":\"修改用户基本信息\",\"sHeadImg\":\""+sHeadImg+"\",\"ID\":\"" + MyApplication.user.ID + "\"}";
			// Reads MyApplication.user.ID, so this needs a signed-in user.
			httpUtilHelper.doCommandHttp(ConfigUrl.Client_UpdateOtherSetting,
					sInput, ConfigUrl.DoCommand, UPDATE_USER_INFO);
			// The dialog stays up until successCallback or errorCallback closes it.
			progressDialog.showDialog();
			break;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any result with extras under request code 1 starts an
		// upload.
		switch (requestCode) {
		case 1:
			if (data != null) {
				Bundle bundle = data.getExtras();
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
		// Each callback first closes the dialog; the GETUPLOADURL case opens it again for the
		// upload step.
		progressDialog.closeDialog();
		switch (tab) {
		case GETUPLOADURL:
			// The first request's result is the address the file is uploaded to.
			httpUtilHelper.uploadImage(UPLOADIMAGE, protraitPath, result);
			progressDialog.showDialog();
			break;
		case UPLOADIMAGE:
			// The new address is kept only in this field until the commit request succeeds.
			sHeadImg = result;
			iv_departsetting_icon.setImageURI(Uri.fromFile(new File(protraitPath)));
			UIHelper.showToast(this, "亲，您的头像已上传成功", false);
			break;
		case UPDATE_USER_INFO:
			UIHelper.showToast(this, "修改成功", false);
			// The user object changes only after the server accepts the update, and inintView then
			// refreshes the screen from it before finish.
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
		progressDialog.closeDialog();
		switch (tab) {
		case GETUPLOADURL:
		case UPLOADIMAGE:
			// UPDATE_USER_INFO failures only close the dialog and show no message.
			UIHelper.showToast(this, "亲，图片上传失败了", false);
			break;
		default:
			break;
		}
	}

}
