/*
 * Lets the user pick a delivery company for an order and confirm shipment. On start it reads
 * goodID, iOrderID and sOrderNo from the intent and, when goodID is present, requests the
 * available logistics list. That response fills three parallel lists of models, names and codes
 * and rebuilds the drop-down popup from the names. Picking an item shows the chosen company, and
 * the confirm button posts an order-state update to state 2 with the current user as operator;
 * both responses arrive in successCallback keyed by tab.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class LogisticsActivity extends BaseActivity implements
		HttpUtilHelper.HttpUtilHelperCallback,
		AbstractSpinerAdapter.IOnItemSelectListener {

	@ViewInject(R.id.img_titlebar_function)
	private ImageView ivRight;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.ll_logistics)
	private LinearLayout ll;
	@ViewInject(R.id.tv_logistics_gongs)
	private TextView tvLogisticsName;

	//服务
	private HttpUtilHelper utilHelper;
	
	private UtilProgressDialog dialog;
	
	//属性
	private String goodID;
	private LogisticModel logisticModel;
	private String iOrderID;
	private String sOrderNo;
	
	/**
	 * Filled in step by the list response, so index i in each list refers to the same company;
	 * popup positions index nameList.
	 */
	private List<LogisticModel> logisticModels = new ArrayList<LogisticModel>();
	private List<String> nameList = new ArrayList<String>();
	private List<String> codeList = new ArrayList<String>();
	
	private static final int LOGISTICSINFO_GETAVAILABLELIST = 0;
	private static final int ORDERS_UPDATESTATE = 1;

	/**
	 * Created first with the still-empty nameList so it exists before the response arrives, then
	 * replaced once the names are loaded.
	 */
	private SpinerPopWindow mSpinerPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_logistics);
		
		MyApplication.addActivity(LogisticsActivity.this);
		inintView();
	}

	private void inintView() {
		ViewUtils.inject(this);
		
		this.tvTitle.setText("物流配送");
		this.ivRight.setBackgroundResource(R.drawable.img_close);
		this.ivRight.setVisibility(View.VISIBLE);
		
		goodID = this.getIntent().getStringExtra("goodID");
		iOrderID = this.getIntent().getStringExtra("iOrderID");
		sOrderNo = this.getIntent().getStringExtra("sOrderNo");
		
		utilHelper = new HttpUtilHelper(this, this);
		
		dialog = new UtilProgressDialog(this, false);
		
		// Without goodID no list request is made, and the popup stays empty.
		if(Utils.isNotEmpty(goodID)){
			getDeliverMethod(goodID);
		}
		
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(nameList, 0);
		mSpinerPopWindow.setItemListener(this);
	}
	
	private void getDeliverMethod(String ids){
		String sInput = "{\"sIds\":\"" + ids + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.LogisticsInfo_GetAvailableList, sInput, ConfigUrl.DoCommand, LOGISTICSINFO_GETAVAILABLELIST);
	}
	
	private void Orders_UpdateState(String iOrderID, String sOrderNo){
		// iOrderID is inserted without quotes, so it must be a numeric string for the body to
		// parse as JSON; sOrderNo is placed inside quotes.
		dialog.showDialog();
		//iOperatorID 为点击确认发货的用户
		String sInput = "{\"iState\":2,\"Item\":{\"iOrderID\":" + iOrderID + ", \"sOrderNo\":\"" + sOrderNo + "\",\"iState\":2,"
				+ "  \"iOperatorID\":" + MyApplication.user.ID + ",\"sDescribe\":\"确认发货\"}}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateState, sInput, ConfigUrl.DoCommand, ORDERS_UPDATESTATE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_logistics:
			showSpinWindow();
			break;
		case R.id.btn_logistics_confirm:
			this.Orders_UpdateState(iOrderID, sOrderNo);
			break;
		case R.id.btn_logistics_cancel:
			// Cancel returns result code 99 before finishing; the close icon below finishes
			// without setting a result.
			setResult(99);
			finish();
			break;
		case R.id.img_titlebar_function:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	* 显示下拉列表，mSpinerPopWindow是自定义的SpinerPopWindow
	*/
	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		mSpinerPopWindow.setWidth(ll.getWidth());
		mSpinerPopWindow.showAsDropDown(ll);
	}

	@Override
	public void onItemClick(int pos) {
		setLogisticModel(pos);
	}

	private void setLogisticModel(int pos) {
		if (pos >= 0 && pos <= logisticModels.size()) {
			logisticModel = logisticModels.get(pos);
			tvLogisticsName.setText(logisticModel.sName);
		}
	}

	@Override
	public void successCallback(int tab, String result) {
		// Closed for both tabs, though only the state update opened it.
		dialog.closeDialog();
		switch (tab) {
		case LOGISTICSINFO_GETAVAILABLELIST:
			try {

				// An empty or "{}" body shows a toast and returns before any list is touched.
				if (!Utils.isNotEmpty(result) || result.equals("{}")) {
					UIHelper.showToast(LogisticsActivity.this, "未获取到物流信息", false);
					return;
				}

				JSONObject json = new JSONObject(result);
				JSONArray rows = json.getJSONArray("rows");
				// This local shadows the field of the same name, so loading the list leaves the
				// selected company unset until an item is picked.
				LogisticModel logisticModel;
				for(int i = 0; i < rows.length(); i++){
					logisticModel = UtilJSONHelper.getSingleBean(rows.getString(i), LogisticModel.class);
					logisticModels.add(logisticModel);
					nameList.add(logisticModels.get(i).sName);
					codeList.add(logisticModels.get(i).sCode);
				}
				
				// Rebuilt from the now-filled name list, passing position 0 to refreshData, and
				// wired back to this activity for item clicks.
				mSpinerPopWindow = new SpinerPopWindow(this);
				mSpinerPopWindow.refreshData(nameList, 0);
				mSpinerPopWindow.setItemListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ORDERS_UPDATESTATE:
			// Success and failure each only show a toast; the screen stays open and no result is
			// set.
			if(UtilJSONHelper.isSuccess(result)){
				UIHelper.showToast(LogisticsActivity.this, "发货成功", false);
			}
			else{
				UIHelper.showToast(LogisticsActivity.this, "发货失败", false);
			}
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		// A failed request only closes the dialog; no message is shown for either tab.
		dialog.closeDialog();
	}
}
