/*
 * Shows and edits the signed-in user's profile (gender, birthday and head image) and manages that
 * user's shipping address list. All of this runs through HttpUtilHelper commands, which report
 * back to successCallback or errorCallback keyed by the tab constants. Loading an address list,
 * deleting an address, uploading a head image and submitting profile changes each send a request
 * and show the progress dialog, then rely on the callback to close it and act on the result. The
 * head image takes two chained requests: an upload URL is fetched first, then the file is
 * uploaded, and the returned value is held in sHeadImg until the profile is submitted. The add and
 * edit address screens both return through request code 2, which triggers a full reload of the
 * address list.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.UserSetingAddressListAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.ShippingAddress;
import com.ixsario.kekeShoes.entity.User;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilCustomDialog;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置界面
 */
public class UserSettingActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback{
	@ViewInject(R.id.img_titlebar_back)private ImageView ivBack;
	@ViewInject(R.id.tv_title_name)private TextView tvTitle;
	@ViewInject(R.id.tv_user_setting_version)private TextView tvVersion;
	@ViewInject(R.id.cb_user_setting_default)private CheckBox cb_user_setting_default;
	@ViewInject(R.id.tv_usersetting_birthday)private TextView tvBirthday;
	@ViewInject(R.id.iv_usersetting_icon)private ImageView ivUserIcon;
	@ViewInject(R.id.btn_usersetting_exit)private Button btn_usersetting_exit;
	@ViewInject(R.id.ll_title_set)private LinearLayout llLayout;
	@ViewInject(R.id.nslv_usersetting)private NoScrollListView nslv;
	@ViewInject(R.id.rb_user_setting_nan)private RadioButton rbNan;
	@ViewInject(R.id.rb_user_setting_nv)private RadioButton rbNv;
	@ViewInject(R.id.iv_usersetting_shrink)private ImageView ivShrink;
	@ViewInject(R.id.rl_usersetting_shrink)private RelativeLayout rl_usersetting_shrink;
	@ViewInject(R.id.ll_address_list)private LinearLayout ll_address_list; 
	@ViewInject(R.id.tv_usersetting_update_pwd)private TextView tv_usersetting_update_pwd;
	@ViewInject(R.id.rg_user_setting)private RadioGroup rgSex;
	/**
	 * Gender value sent on submit; it is set from the stored user in setView and kept current by
	 * the radio group listener.
	 */
	private String sex;
	/**
	 * True while the address list is expanded; the shrink row in onClick toggles it.
	 */
	private boolean isShrink = false;
	/**
	 * Tab codes passed to HttpUtilHelper and switched on in both callbacks; UPLOADIMAGE also
	 * serves as the request code for the camera screen.
	 */
	public final static int GETUPLOADURL = 0;
	public final static int UPLOADIMAGE = 1;
	public final static int UPDATE_USER_INFO = 2;
	public final static int GET_ADDRESS = 3;
	public final static int DELETE_ADDRESS = 4;
	private HttpUtilHelper httpUtilHelper;
	private UtilProgressDialog progressDialog;
	private boolean isSetSuccess = false;
	/**
	 * Local file path returned by the camera screen; it is uploaded, then shown in the icon view
	 * once the upload succeeds.
	 */
	private String protraitPath = "";
	/**
	 * Head image value sent on submit: either the stored one or the value the upload request
	 * returned.
	 */
	private String sHeadImg = "";
	private String dBirthDay;
	private User user;
	/**
	 * ID of the address last marked default in the list; it is sent when the default checkbox is
	 * checked after a successful profile update.
	 */
	private int ID;
	private UserSetingAddressListAdapter addressAdapter;
	private List<ShippingAddress> addressList = new ArrayList<ShippingAddress>();
	/**
	 * Index saved when a delete is confirmed and removed from addressList on success, so the list
	 * must keep the same order until the response arrives.
	 */
	private int deletePosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersetting);
		MyApplication.addActivity(this);
		inintView();
		// The address list is fetched right away, so it is already filled when the user first
		// expands it.
		GetShippingAddress();
	}
	
	private void inintView() {
		ViewUtils.inject(this);
		user = MyApplication.user;
		// The head image is copied into sHeadImg only when Utils.isNotEmpty returns true. It is the
		// same test setView uses before reading the value.
		if (Utils.isNotEmpty(user.sHeadImg)) {
			sHeadImg = user.sHeadImg;
		}
		httpUtilHelper = new HttpUtilHelper(UserSettingActivity.this, this);
		progressDialog = new UtilProgressDialog(this,false);
		ivBack.setVisibility(View.VISIBLE);
		llLayout.setVisibility(View.VISIBLE);
		tvTitle.setText("个人中心设置");
		tvVersion.setText("当前版本号：Version"+ UIHelper.getVersion(this));
		addressAdapter = new UserSetingAddressListAdapter(UserSettingActivity.this, addressList, new UserSetingAddressListAdapter.ItemSelcetedCallBack() {
			
			@Override
			public void Selected(View v) {
				// The adapter tags each clicked view with its row index; only that row becomes
				// default and every other row is cleared.
				int position = (Integer)v.getTag();
				 for(int i = 0; i<addressList.size();i++){
					 if (i==position) {
						 addressList.get(i).bIsDefault = true;
						 ID = addressList.get(i).ID;
					} else {
						addressList.get(i).bIsDefault = false;
					}
				 }
				addressAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void EditAddress(View v) {
				int position = (Integer)v.getTag();
				int ID = addressList.get(position).ID;
				String strProvince = addressList.get(position).sProvince;
				String strCity =addressList.get(position).sCity;
				String strRegion = addressList.get(position).sRegion;
				String strAddress = addressList.get(position).sAddress;
				String strName = addressList.get(position).sName;
				String strMobilePhone = addressList.get(position).sMobilePhone;
				boolean bIsDefault;
				if(addressList.get(position).bIsDefault){
					bIsDefault = true;
				}else{
					bIsDefault = false;
				}
				// Every field of the chosen address is passed to the edit screen; request code 2
				// is shared with adding an address and is handled in onActivityResult.
				Intent intent_edit_address = new Intent(UserSettingActivity.this, AddNewRecievAddress.class);
				intent_edit_address.putExtra("ID", ID);
				intent_edit_address.putExtra("strProvince", strProvince);
				intent_edit_address.putExtra("strCity", strCity);
				intent_edit_address.putExtra("strRegion", strRegion);
				intent_edit_address.putExtra("strAddress", strAddress);
				intent_edit_address.putExtra("strName", strName);
				intent_edit_address.putExtra("strMobilePhone",strMobilePhone);
				intent_edit_address.putExtra("bIsDefault", bIsDefault);
				startActivityForResult(intent_edit_address, 2);
							}
			
			@Override
			public void DeleteAddress(View v) {
				new UtilCustomDialog(UserSettingActivity.this, new UtilCustomDialog.CustomDialogCallback() {
		
					@Override
					public void confirmCallback() {
						// The position is read only after the user confirms. For ID 17 the input
						// is {"IDs":"17","sTypeName":"..."} with the delete type name.
						int position = (Integer)v.getTag();
						deletePosition = position;
						int ID = addressList.get(position).ID;
						String typeName="删除收货地址";
						String Command_Address = ConfigUrl.ShippingAddress_Delete;
						String sInput = "{\"IDs\":\"" +ID+ "\",\"sTypeName\":\"" + typeName + "\"}";
						httpUtilHelper.doCommandHttp(Command_Address, sInput, ConfigUrl.DoCommand,DELETE_ADDRESS);
						progressDialog.showDialog();
					}
					@Override
					public void cancelCallback() {	}
				}).showCustomDialog("温馨提示", "确定删除选中条目", "确定", "取消");
			}
		});
		nslv.setAdapter(addressAdapter);
		// Keeps sex in step with the radio buttons; when setView later checks a button, this
		// listener also fires.
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_user_setting_nan:
					sex = "男";
					break;
				case R.id.rb_user_setting_nv:
					sex = "女";
					break;
				default:
					break;
				}
			}
		});
		setView(user);
	}
	
	/**
	 * 为页面的View设置内容
	 * @param user 用户的信息
	 */
	private void setView(User user){
		// Only the date part is shown: "1990-05-01T08:00:00" and "1990-05-01 08:00:00" both give
		// "1990-05-01", and a value with neither separator is shown whole.
		if (Utils.isNotEmpty(user.dBirthDay)) {
			if (user.dBirthDay.contains("T")) {
				tvBirthday.setText(user.dBirthDay.split("T")[0]);
			} else {
				tvBirthday.setText(user.dBirthDay.split(" ")[0]);
			}
			
		}
		if(Utils.isNotEmpty(user.sHeadImg)){
			MyApplication.loader.displayImage(user.sHeadImg, ivUserIcon,	MyApplication.inintOptions(R.drawable.photo));
					} else {
			ivUserIcon.setBackgroundResource(R.drawable.photo);
		}
		// Only the exact female value checks the female button; an empty or null value, or any
		// other gender, falls back to male.
		if (Utils.isNotEmpty(user.sGender) && user.sGender.equals("女")) {
			rbNv.setChecked(true);
			sex = "女";
		} else {
			rbNan.setChecked(true);
			sex="男";
		}
	}
	
	/**
	 * 获得我的收货地址列表
	 */
	public void GetShippingAddress() {
		int userID = MyApplication.user.ID;
		// For a user with ID 42 the input is {"iClientID":42}; the rows come back in
		// successCallback under GET_ADDRESS.
		String sInput = "{\"iClientID\":" + userID + "}";
		httpUtilHelper.doCommandHttp(ConfigUrl.ShippingAddress_GetList, sInput, ConfigUrl.DoCommand,GET_ADDRESS);
		progressDialog.showDialog();
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(UserSettingActivity.this, llLayout);
			break;
		case R.id.iv_usersetting_icon:
			Intent intent = new Intent(UserSettingActivity.this,CarmerActivity.class);
			startActivityForResult(intent, UPLOADIMAGE);
			break;
		case R.id.btn_user_setting_commint://提交个人信息修改
			// The birthday is read back from the text view, which holds the date part set by
			// setView or the picker; the stored user fields are updated only after the server
			// accepts.
			dBirthDay = tvBirthday.getText().toString().trim();
			String sInput = "{\"sGender\":\"" + sex +"\",\"dBirthDay\":\""+dBirthDay+"\",\"sTypeName\":\"修改用户基本信息\",\"sHeadImg\":\""+sHeadImg+"\",\"ID\":\""+ MyApplication.user.ID+"\"}";
			httpUtilHelper.doCommandHttp(ConfigUrl.SafetyCenter_UpdateUserInfo, sInput, ConfigUrl.DoCommand, UPDATE_USER_INFO);
			progressDialog.showDialog();
			break;
		case R.id.ll_usersetting_birthday:
			Utils.showDateTimePicker(UserSettingActivity.this,tvBirthday);
			break;
		// Logging out clears the in-memory user, the push alias and the saved ID, then opens the
		// login screen with flag "4" and resets MainActivity's counters before closing.
		case R.id.btn_usersetting_exit:
			MyApplication.user = null;
			MyApplication.jpushUtil.setAlias("");
			SharedPreferences mySharedPreferences = getSharedPreferences("kkShoes",MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("ID", "");
			editor.commit();
			Intent intent_exit = new Intent(this,LoginActivity.class);
			intent_exit.putExtra("flag","4");
			startActivity(intent_exit);
			MainActivity.goodsCount = "0";
			MainActivity.messageCount = "0";
			MainActivity.tv_goods_count.setVisibility(View.INVISIBLE);	
			finish();
			break;
		case R.id.rl_usersetting_pay_pwd:
			UIHelper.startIntent(UserSettingActivity.this,SettingPayPwdActivity.class);
			break;
		case R.id.rl_user_setting_login_pwd:
			UIHelper.startIntent(UserSettingActivity.this, UpdatePwdActivity.class);
			break;
		case R.id.rl_usersetting_shrink:
			// Collapsing only hides the list; expanding refetches it when it is still empty.
			if(isShrink){
				ll_address_list.setVisibility(View.GONE);
				ivShrink.setBackgroundResource(R.drawable.img_pack_down);
				isShrink = false;
			} else{
				ll_address_list.setVisibility(View.VISIBLE);
				ivShrink.setBackgroundResource(R.drawable.img_pack_up);
				if (addressList.size()==0) {
					GetShippingAddress();
				}
				isShrink = true;
			}
			break;
		case R.id.tv_usersetting_add_address:
			Intent intent_add_new_address = new Intent(UserSettingActivity.this, AddNewRecievAddress.class);
			startActivityForResult(intent_add_new_address, 2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When a pay password exists, the label switches to the change-password text; otherwise
		// the layout's own text stays.
		if (!MyApplication.user.sPayPassWord.equals("")) {
			tv_usersetting_update_pwd.setText("修改支付密码");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case UPLOADIMAGE:
				// The path comes from the "protraitPath" extra; the upload starts by asking for an
				// upload URL, and successCallback continues the chain.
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
		case 2:
			if (data != null) {
				isSetSuccess = data.getBooleanExtra("isSetSuccess", false);
				// The list is cleared before reloading because GET_ADDRESS appends rows instead of
				// replacing them.
				if (isSetSuccess) {
					addressList.clear();
					GetShippingAddress();
					addressAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void successCallback(int tab, String result) {
		// The dialog is closed for every tab; a step that starts another request reopens it.
		progressDialog.closeDialog();
		switch (tab) {
		case GETUPLOADURL:
			// The result of the first request is the upload URL; the second request, with tab
			// UPLOADIMAGE, brings the head image value back here.
			httpUtilHelper.uploadImage(UPLOADIMAGE, protraitPath, result);
			progressDialog.showDialog();
			break;
		case UPLOADIMAGE:
			sHeadImg = result;
			ivUserIcon.setImageURI(Uri.fromFile(new File(protraitPath)));
			UIHelper.showToast(this, "亲，您的头像已上传成功", false);
			break;
		case UPDATE_USER_INFO:
			UIHelper.showToast(this, "修改成功", false);
			// The shared user object is updated first, then inintView redraws the views from it.
			user.sHeadImg = sHeadImg;
			user.dBirthDay = dBirthDay;
			user.sGender = sex;
			inintView();
			if (cb_user_setting_default.isChecked()) {
			// The default-address request uses tab 255, which no case handles, and the screen
			// finishes without waiting for it.
			String sInput = "{\"ID\":\"" + ID + "\",\"iClientID\":\"" + MyApplication.user.ID+ "\",\"sTypeName\":\"设置默认收货地址\"}";
				httpUtilHelper.doCommandHttp(ConfigUrl.ShippingAddress_SetDefault, sInput, ConfigUrl.DoCommand, 255);
			}
			finish();
			break;
		case GET_ADDRESS:
			String str_array;
			try {
				// Each entry of the "rows" array is parsed into a ShippingAddress and appended; on
				// a JSON error, any rows parsed so far stay in the list.
				str_array = new JSONObject(result).getString("rows");
				JSONArray array = new JSONArray(str_array);
				for(int i = 0; i<array.length();i++){
					addressList.add(UtilJSONHelper.getSingleBean(array.getString(i), ShippingAddress.class));
				}
				addressAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case DELETE_ADDRESS:
			// On success the server's message is shown and the row saved in deletePosition is
			// removed locally, without a refetch.
			if(UtilJSONHelper.isSuccess(result)){
				try {
					String message = new JSONObject(result).getString("message");
					UIHelper.showToast(UserSettingActivity.this, message, false);
					addressList.remove(deletePosition);
					addressAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				UIHelper.showToast(UserSettingActivity.this, "修改失败，请重试", false);
			}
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
			UIHelper.showToast(this, "亲，图片上传失败了", false);
			break;
		case UPDATE_USER_INFO:
			UIHelper.showToast(this, "亲，个人信息修改失败了", false);
			break;
		case GET_ADDRESS:
			UIHelper.showToast(UserSettingActivity.this, getResources().getString(R.string.str_network_error), false);
			break;
		case DELETE_ADDRESS:
			UIHelper.showToast(UserSettingActivity.this, getResources().getString(R.string.str_network_error), false);
			break;
		default:
			break;
		}
	}

}
