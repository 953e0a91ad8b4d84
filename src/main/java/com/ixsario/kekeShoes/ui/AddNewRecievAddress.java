/*
 * Screen for entering a receiving address, either blank for a new one or pre-filled from intent
 * extras for an existing one. onCreate reads the extras, initView binds the widgets, and viewEvent
 * copies the extras into them and wires the clicks. Confirm validates the fields, builds a JSON
 * string and sends it through HttpUtilHelper with ADD_ADDRESS or EDIT_ADDRESS as the tab, and
 * successCallback switches on that tab. The close button and the finishing server replies return
 * result code EDIT_ADDRESS with an isSetSuccess extra.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.CountryUtil;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或者编辑或者设置默认的收货地址
 */

public class AddNewRecievAddress extends BaseActivity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback {

	private ImageView img_add_address_close;// 关闭按钮

	private TextView tv_select_address_province, tv_select_address_city, tv_select_address_area;// 省，市，区

	private EditText edit_input_detail_address, edit_input_reciever, edit_input_phone;

	private CheckBox cb_set_address_isdefault;

	/**
	 * These codes double as request tabs for HttpUtilHelper and, for EDIT_ADDRESS, as the result
	 * code sent back to the caller.
	 */
	public final static int ADD_ADDRESS = 0; // 添加地址
	public final static int SET_DEFAULT = 1; // 设置默认地址
	public final static int EDIT_ADDRESS = 2;// 编辑地址

	private Button btn_add_address_ok;
	/**
	 * The text fields start empty, but onCreate overwrites them with extras, which are null when
	 * absent, so viewEvent checks for null before filling views.
	 */
	private String strName, strProvince = "", strCity = "", strArea = "", strDetails, strPhone, noAddress = "";
	private boolean isEdit = false;
	/**
	 * Becomes true only after a successful server reply; reported to the caller as the
	 * isSetSuccess extra.
	 */
	private boolean isSetSuccess = false;

	private HttpUtilHelper utilHelper;
	private UtilProgressDialog progressDialog;

	/**
	 * ID is 0 when no ID extra was passed; iClientID comes from MyApplication.user.
	 */
	private int ID, iClientID;// 收货地址表ID

	private boolean bIsDefault = false; // 是否默认收货地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.addActivity(this);
		iClientID = MyApplication.user.ID;
		setContentView(R.layout.activity_add_reciever_address);
		noAddress = getIntent().getStringExtra("noAddress");
		ID = getIntent().getIntExtra("ID", 0);
		// 获得地址信息
		strProvince = getIntent().getStringExtra("strProvince");
		strCity = getIntent().getStringExtra("strCity");
		strArea = getIntent().getStringExtra("strRegion");
		strDetails = getIntent().getStringExtra("strAddress");
		strName = getIntent().getStringExtra("strName");
		strPhone = getIntent().getStringExtra("strMobilePhone");
		bIsDefault = getIntent().getBooleanExtra("bIsDefault", false);
		initView();
		viewEvent();
	}

	private void initView() {
		utilHelper = new HttpUtilHelper(this, this);
		progressDialog = new UtilProgressDialog(this, false);
		// ==============================初始化该界面========================/
		img_add_address_close = (ImageView) findViewById(R.id.img_add_address_close);
		tv_select_address_province = (TextView) findViewById(R.id.tv_select_address_province);
		tv_select_address_city = (TextView) findViewById(R.id.tv_select_address_city);
		tv_select_address_area = (TextView) findViewById(R.id.tv_select_address_area);
		edit_input_detail_address = (EditText) findViewById(R.id.edit_input_detail_address);
		edit_input_reciever = (EditText) findViewById(R.id.edit_input_reciever);
		edit_input_phone = (EditText) findViewById(R.id.edit_input_phone);
		cb_set_address_isdefault = (CheckBox) findViewById(R.id.cb_set_address_isdefault);
		// Either a noAddress value of yes or an existing default pre-checks the default box; the
		// user can still untick it.
		if (noAddress != null && noAddress.equals("yes")) {
			cb_set_address_isdefault.setChecked(true);// 因为这时没有收货地址，所以自动将设置默认按钮勾上
		}
		if (bIsDefault) {
			cb_set_address_isdefault.setChecked(true);// 如果是默认地址，默认地址按钮自动勾上
		}
		btn_add_address_ok = (Button) findViewById(R.id.btn_add_address_ok);
	}

	private void viewEvent() {
		if (strProvince != null) {
			tv_select_address_province.setText(strProvince);
		}
		if (strCity != null) {
			// An empty city is shown as the province, mirroring the save path, which sends an
			// empty city when both match: province 北京 with city "" shows 北京 twice and saves the
			// city as "".
			if (strCity.equals("")) {
				tv_select_address_city.setText(strProvince);
			} else {
				tv_select_address_city.setText(strCity);
			}

		}
		if (strArea != null) {
			tv_select_address_area.setText(strArea);
		}
		if (strDetails != null) {
			edit_input_detail_address.setText(strDetails);
			// Edit mode is chosen only by the presence of the strAddress extra; without it,
			// confirm adds a new address.
			isEdit = true;
		}
		if (strName != null) {

			edit_input_reciever.setText(strName);
		}
		if (strPhone != null) {
			edit_input_phone.setText(strPhone);
		}
		img_add_address_close.setOnClickListener(this);
		tv_select_address_province.setOnClickListener(this);
		tv_select_address_city.setOnClickListener(this);
		tv_select_address_area.setOnClickListener(this);
		btn_add_address_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_add_address_close:// 关闭按钮
			Intent mIntent = new Intent();
			mIntent.putExtra("isSetSuccess", isSetSuccess);
			// Closing reports isSetSuccess, which is still false here because every successful
			// save finishes the screen itself.
			setResult(EDIT_ADDRESS, mIntent);
			finish();
			break;
		case R.id.tv_select_address_province:// 省
			Utils.showAlertDialogProvince(this, CountryUtil.getProvinces(), tv_select_address_province,
					tv_select_address_city,
					tv_select_address_area);
			break;
		case R.id.tv_select_address_city:// 市
			// City choices come from the province text currently shown, so picking a province
			// first narrows this list.
			Utils.showAlertDialogCity(this, CountryUtil.getCitys(tv_select_address_province.getText().toString()),
					tv_select_address_city,
					tv_select_address_area);
			break;
		case R.id.tv_select_address_area:// 区
			// Area choices are looked up from the city text currently shown.
			Utils.showAlertDialogArea(this, CountryUtil.getCountys(tv_select_address_city.getText().toString()),
					tv_select_address_area);
			break;
		case R.id.btn_add_address_ok:// 确认
			editorAddressIsEntety();
			break;
		default:
			break;
		}
	}

	/***
	 * 校验输入，isEdit为true时编辑收货地址，否则添加收货地址
	 */
	private void editorAddressIsEntety() {
		strDetails = edit_input_detail_address.getText().toString().trim();
		strName = edit_input_reciever.getText().toString().trim();
		strPhone = edit_input_phone.getText().toString().trim();
		strProvince = tv_select_address_province.getText().toString().trim();
		strCity = tv_select_address_city.getText().toString().trim();
		strArea = tv_select_address_area.getText().toString().trim();
		// The checkbox state is read at submit time, overriding the bIsDefault extra.
		if (cb_set_address_isdefault.isChecked()) {
			bIsDefault = true;
		} else {
			bIsDefault = false;
		}

		// Checks run in order and stop at the first failure with a toast: receiver, phone
		// presence, phone format, province, then detail address; city and area are not checked.
		if (!Utils.isNotEmpty(strName)) {
			Utils.showToast(this, "亲，收货人不能为空");
			return;
		}
		if (!Utils.isNotEmpty(strPhone)) {
			Utils.showToast(this, "亲，收货电话不能为空");
			return;
		}
		if (!Utils.isValidPhoneNum(strPhone)) {
			Utils.showToast(this, "亲，请输入有效的电话号码");
			return;
		}
		// Matching the text 选择省 counts as no province picked.
		if (strProvince.equals("选择省")) {
			Utils.showToast(this, "亲，请选择省份");
			return;
		}
		if (!Utils.isNotEmpty(strDetails)) {
			Utils.showToast(this, "亲，请输入详细地址");
			return;
		}
		if (isEdit) {
			editAddress();
		} else {
			addAddress();
		}

	}

	public void editAddress() {
		// 编辑或设置默认地址
		String sTypeName = "修改收货地址";
		// A city equal to its province is sent as an empty string, the reverse of viewEvent's
		// display rule.
		if (strProvince.equals(strCity)) {
			strCity = "";
		}

		// Only the address and name go through JSONObject.quote, which adds the quotes and escapes
		// special characters; bIsDefault, ID and iClientID are sent as quoted strings such as
		// "true" and "0".
		String sInput = "{\"sProvince\":\"" + strProvince + "\",\"sCity\":\"" + strCity + "\",\"sRegion\":\"" + strArea
				+ "\",\"sAddress\":" + JSONObject.quote(strDetails) + ",\"sName\":"
				+ JSONObject.quote(strName) + ",\"sMobilePhone\":\"" + strPhone + "\",\"bIsDefault\":\"" + bIsDefault
				+ "\",\"sTelPhone\":\"\",\"sPostCode\":\"\",\"sEmail\":\"\",\"sTypeName\":\"" + sTypeName
				+ "\",\"ID\":\"" + ID + "\",\"iClientID\":\"" + iClientID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.ShippingAddress_Edit, sInput, ConfigUrl.DoCommand,
				AddNewRecievAddress.EDIT_ADDRESS);
		// The dialog is shown after the request is queued; both callbacks close it.
		progressDialog.showDialog();
	}

	public void addAddress() {
		String sTypeName = "添加收货地址";
		if (strProvince.equals(strCity)) {
			strCity = "";
		}
		String sInput = "{\"sProvince\":\"" + strProvince + "\",\"sCity\":\"" + strCity + "\",\"sRegion\":\"" + strArea
				+ "\",\"sAddress\":" + JSONObject.quote(strDetails) + ",\"sName\":"
				+ JSONObject.quote(strName) + ",\"sMobilePhone\":\"" + strPhone + "\",\"bIsDefault\":\"" + bIsDefault
				+ "\",\"sTelPhone\":\"\",\"sPostCode\":\"\",\"sEmail\":\"\",\"iClientID\":\"" + iClientID
				+ "\",\"sTypeName\":\"" + sTypeName + "\"}";

		utilHelper.doCommandHttp(ConfigUrl.ShippingAddress_Add, sInput, ConfigUrl.DoCommand, ADD_ADDRESS);
		progressDialog.showDialog();
	}

	@Override
	public void successCallback(int tab, String result) {
		progressDialog.closeDialog();
		switch (tab) {
		case ADD_ADDRESS:
			if (UtilJSONHelper.isSuccess(result)) {
				try {
					JSONObject object = new JSONObject(result);
					// A missing or unparsable message only skips the toast; the add still counts
					// as successful.
					String message = object.getString("message");
					UIHelper.showToast(AddNewRecievAddress.this, message, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isSetSuccess = true;
				Intent intent_add = new Intent();
				intent_add.putExtra("isSetSuccess", isSetSuccess);
				setResult(EDIT_ADDRESS, intent_add);
				finish();
			} else {
				// On a failed add the screen stays open so the user can resubmit.
				UIHelper.showToast(AddNewRecievAddress.this, "添加失败，请重试", false);
			}
			break;
		case EDIT_ADDRESS:
			if (UtilJSONHelper.isSuccess(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String message = object.getString("message");
					UIHelper.showToast(AddNewRecievAddress.this, message, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isSetSuccess = true;
			} else {
				UIHelper.showToast(AddNewRecievAddress.this, "修改失败，请重试", false);
			}
			// Unlike adding, editing finishes whether or not the server accepted it; isSetSuccess
			// tells the caller which.
			Intent intent_edit = new Intent();
			intent_edit.putExtra("isSetSuccess", isSetSuccess);
			setResult(EDIT_ADDRESS, intent_edit);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		progressDialog.closeDialog();
		// Network errors keep the screen open for any tab, so the form can be retried.
		UIHelper.showToast(this, getResources().getString(R.string.str_network_error), false);
	}
}
