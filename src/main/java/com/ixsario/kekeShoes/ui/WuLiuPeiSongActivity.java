/*
 * Collects a carrier and a waybill number and submits them as an order state change. onCreate
 * reads the goods, order, order-number and carrier IDs from the Intent and, when a goods ID is
 * present, asks for the carriers available for it. The reply fills logisticModels and the parallel
 * name and code lists behind the drop-down popup. Picking a row sets logisticModel, which the
 * submit request reads for the carrier name and code, and both requests answer through
 * successCallback, keyed by the two tab constants.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.AbstractSpinerAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.LogisticModel;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.SpinerPopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog-style screen for entering a logistics company and waybill number for an order. The result
 * is 99 on close, cancel or back, and 100 on success.
 */
public class WuLiuPeiSongActivity extends BaseActivity implements
		HttpUtilHelper.HttpUtilHelperCallback, AdapterView.OnItemClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener {

	@ViewInject(R.id.et_wuliu_yudanhao)
	private EditText etCode;
	@ViewInject(R.id.et_wuliu_name)
	private TextView etCompanyName;

	private UtilProgressDialog dialog;
	private HttpUtilHelper utilHelper;
	/**
	 * These come from the caller as Intent extras; iOrderID and sOrderNo go into the update
	 * request.
	 */
	private String iGoodsID, iOrderID, sOrderNo;
	private static final int LOGISTICSINFO_GETAVAILABLELIST = 0;
	private static final int ORDERS_UPDATESTATE = 1;
	private List<LogisticModel> logisticModels = new ArrayList<LogisticModel>();
	private String strCode, strCompanyName;
	/**
	 * Taken from the Intent and sent as the carrier ID, whichever carrier is picked from the list.
	 */
	private String iLogisticsID;
	/**
	 * Set only by a pick from the list, and null until then.
	 */
	private LogisticModel logisticModel ;
	//定义下拉菜单实例
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Index-aligned with logisticModels, so a popup position also indexes the model list.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<String> codeList = new ArrayList<String>();
	

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_wuliu);
		iGoodsID = getIntent().getStringExtra("iGoodsID");
		iOrderID = getIntent().getStringExtra("iOrderID");
		sOrderNo = getIntent().getStringExtra("sOrderNo");
		iLogisticsID = getIntent().getStringExtra("iLogisticsID");
		inintView();
		//请求物流信息
		if(Utils.isNotEmpty(iGoodsID)){
			getDeliverMethod(iGoodsID);
		}
		setFinishOnTouchOutside(false);//触外部不可销毁
	}

	private void inintView() {
		// Fills the @ViewInject fields, so it must run before etCode or etCompanyName is used.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new UtilProgressDialog(this, false);
		// 初始化下拉窗口
		mSpinerPopWindow = new SpinerPopWindow(this);
		// 给下拉窗口添加列表数据适配器
		mSpinerPopWindow.refreshData(nameList, 0);
		 // 设置下拉列表菜单的点击监听器
		mSpinerPopWindow.setItemListener(this);
	}

	// 请求物流信息
	private void getDeliverMethod(String ids) {
		// The goods IDs are sent as one string, so "7" gives {"sIds":"7"}.
		String sInput = "{\"sIds\":\"" + ids + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.LogisticsInfo_GetAvailableList, sInput,
				ConfigUrl.DoCommand, LOGISTICSINFO_GETAVAILABLELIST);
	}

	// 上传信息
	private void Orders_UpdateState() {
		// Either callback closes this dialog.
		dialog.showDialog();
		// The carrier and order IDs are inserted as bare numbers, and JSONObject.quote escapes the
		// waybill number, so a code of AB"1 is sent as "AB\"1". The carrier name and code come
		// from logisticModel, so a carrier must have been picked first.
		String sInput = "{\"iState\":2,\"iFlag\":1,\"iLogisticsID\":"
				+ iLogisticsID + ",\"sLogisticsOrderNo\":" + JSONObject.quote(strCode)
				+ ",\"sLogisticsName\":\"" + logisticModel.sName
				+ "\",\"sLogisticsCode\":\"" + logisticModel.sCode
				+ "\",\"Item\":{\"iOrderID\":" + iOrderID + ",\"sOrderNo\":\""
				+ sOrderNo + "\",\"iState\":2,\"iFlag\":1,\"iOperateType\":1,\"iOperatorID\":"
				+ MyApplication.user.ID + ",\"sDescribe\":\"\"}}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateState_jxs, sInput,
				ConfigUrl.DoCommand, ORDERS_UPDATESTATE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_wuliu_close:// 关闭
		case R.id.btn_wuliu_cancel:// 取消
			setResult(99);
			finish();
			break;
		case R.id.et_wuliu_name:// 物流公司
			showSpinWindow();
			break;
		case R.id.btn_wuliu_commint:// 提交
			// Both fields are trimmed, so input of only spaces counts as empty and stops the
			// submit with a toast.
			strCompanyName = etCompanyName.getText().toString().trim();
			strCode = etCode.getText().toString().trim();
			if (!Utils.isNotEmpty(strCompanyName)) {
				UIHelper.showToast(this, "请输入物流公司", false);
				break;
			}
			if (!Utils.isNotEmpty(strCode)) {
				UIHelper.showToast(this, "请输入运单号", false);
				break;
			}
			Orders_UpdateState();
			break;

		default:
			break;
		}
	}

	@Override
	public void successCallback(int tab, String result) {
		dialog.closeDialog();
		switch (tab) {
		case LOGISTICSINFO_GETAVAILABLELIST:
			try {
				// An empty body or {} means no carriers; otherwise each row is parsed and
				// appended.
				if (Utils.isNotEmpty(result) && !result.equals("{}")) {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						// get(i) reads the model just added, which holds only while the lists
						// start empty, as they do for the single request made in onCreate.
						logisticModels.add(UtilJSONHelper.getSingleBean(
								jsonArray.getString(i), LogisticModel.class));
						nameList.add(logisticModels.get(i).sName);
						codeList.add(logisticModels.get(i).sCode);
					}
					// 初始化下拉窗口
					mSpinerPopWindow = new SpinerPopWindow(this);
					// 给下拉窗口添加列表数据适配器
					mSpinerPopWindow.refreshData(nameList, 0);
					 // 设置下拉列表菜单的点击监听器
					mSpinerPopWindow.setItemListener(this);
				} else {
					UIHelper.showToast(this, "未获取到物流信息", false);
				}
			} catch (Exception e) {
				// A parse error keeps any rows that were added before it.
				e.printStackTrace();
			}
			break;
		case ORDERS_UPDATESTATE:
			// On success the caller gets 100 with an empty Intent; on failure the screen stays
			// open so the user can submit again.
			if (UtilJSONHelper.isSuccess(result)) {
				UIHelper.showToast(this, "操作成功", false);
				Intent intent = new Intent();
				setResult(100, intent);
				finish();
			} else {
				UIHelper.showToast(this, "操作失败", false);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void errorCallback(int tab) {
		// Both requests share this handler, so a failed carrier list and a failed submit look the
		// same to the user.
		dialog.closeDialog();
		UIHelper.showToast(this, "服务器链接超时", false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes logisticModels directly, with no range check.
		logisticModel = logisticModels.get(position);
		etCompanyName.setText(logisticModel.sName);
	}

	//  物流名称下拉设置
	private void setLogisticModel(int pos) {
		// Positions outside the list are ignored, and any earlier pick stays in place.
		if (pos >= 0 && pos < logisticModels.size()) {
			logisticModel = logisticModels.get(pos);
			etCompanyName.setText(logisticModel.sName);
		}
	}

	//显示物流名称下拉
	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		
		// The popup is made as wide as the name field and drops down below it.
		mSpinerPopWindow.setWidth(etCompanyName.getWidth());
		mSpinerPopWindow.showAsDropDown(etCompanyName);
	}
	
	// 物流名称下拉回调
	@Override
	public void onItemClick(int pos) {
		setLogisticModel(pos);
	}

	
	/**
	 * Lists the carriers by name from logisticModels.
	 */
	class LogisticModelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return logisticModels.size();
		}

		@Override
		public Object getItem(int position) {
			return logisticModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a new item_pop row on each call and shows the carrier's name in it.
			View view = LayoutInflater.from(WuLiuPeiSongActivity.this).inflate(
					R.layout.item_pop, null);
			TextView tvItem = (TextView) view.findViewById(R.id.tv_item_pop);
			tvItem.setText(logisticModels.get(position).sName);
			return view;
		}

	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back, like 关闭 and 取消, returns 99: nothing was submitted.
			setResult(99);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
