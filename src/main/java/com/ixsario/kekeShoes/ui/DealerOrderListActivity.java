/*
 * Loads a dealer's own orders from the server one page at a time, filtered by a status tab, and
 * lets the dealer act on single orders. Every list request and order action goes through one
 * HttpUtilHelper, and the reply comes back in successCallback or errorCallback tagged with one of
 * the request constants, which picks the branch that handles it. All of them share goodOrders,
 * which the adapter shows directly. A tab change, pull-down, search or onRestart clears it and
 * resets iPageIndex to 1, while a pull-up increments the page and appends. Adapter button presses
 * store the row index in position, and confirmed dialog actions read it both to send the request
 * and to drop the row on success.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.OrderDealerAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.GoodOrder;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.PullToRefreshBase;
import com.ixsario.kekeShoes.utils.PullToRefreshScrollView;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilCustomDialog;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DealerOrderListActivity extends BaseActivity implements 
									HttpUtilHelper.HttpUtilHelperCallback,OrderDealerAdapter.OrderCallback,
									UtilCustomDialog.CustomDialogCallback,View.OnClickListener{

	private UtilProgressDialog progressDialog;
	private HttpUtilHelper utilHelper;
	private UtilCustomDialog customDialog;
	@ViewInject(R.id.img_titlebar_back) private ImageView ivBack;
	@ViewInject(R.id.tv_title_name) private TextView tvTitle;
	@ViewInject(R.id.ll_title_set) private LinearLayout llLayout;
	@ViewInject(R.id.btn_util_search)  private Button btn_util_search;
	@ViewInject(R.id.tv_util_search_start_time)  private TextView tvStartTime;
	@ViewInject(R.id.tv_util_search_end_time)  private TextView tvEndTime;
	
	@ViewInject(R.id.ptrsv_dealer_order_list) private PullToRefreshScrollView ptsv;
	@ViewInject(R.id.mxv_order_dealer)  private NoScrollListView  nslv;
	
	@ViewInject(R.id.rg_dealer_order_all) private RadioButton rbAll;
	@ViewInject(R.id.rg_dealer_order_dfk) private RadioButton rbDfk;
	@ViewInject(R.id.rg_dealer_order_yfh) private RadioButton rbYfh;
	@ViewInject(R.id.rg_dealer_order_zbdf) private RadioButton rbZbdf;
	@ViewInject(R.id.rg_dealer_order_sh) private RadioButton rbSh;
	@ViewInject(R.id.rg_dealer_order_ok) private RadioButton rbOk;
	@ViewInject(R.id.rg_dealer_order_myorders) private RadioGroup rg;
	
	
	
	/**
	 * Built over the same goodOrders instance, so any change to the list followed by
	 * notifyDataSetChanged redraws the rows.
	 */
	private OrderDealerAdapter adapter;
	
	
	/**
	 * Empty strings are sent as dStartTime and dEndTime when no date range is set.
	 */
	private String startTime = "",endTime = "";
	//分页
	private int iPageIndex = 1;
	/**
	 * Number of orders asked for per request, so pull-ups fetch them five at a time.
	 */
	private int iPageSzie = 5;
	/**
	 * Replaced in onCreate by the "key" extra, then replaced again by getListOrder from whichever
	 * tab is checked.
	 */
	private String iState = "-1";//订单状态 
	private String iType = "";//客户类型
	private String iDeliveryType = "-1";//发货方式
	private List<GoodOrder> goodOrders = new ArrayList<GoodOrder>();
	//操作标示
	private int position;
	private String iClientID;
	private static final int ORDERS_GETMYLIST = 0;//获取经销商订单
	private static final int ORDERS_UPDATEDELIVERYTYPE = 1;//代发 
	private static final int ORDERS_DELETE = 2;//删除订单 
	private static final int ORDERS_UPDATESTATE = 3;//确认发货
	/**
	 * 0 asks for head-office delivery and 1 deletes. rightClick sets it, and confirmCallback reads
	 * it after the dialog is confirmed.
	 */
	private int confirmAction;
	private PullToRefreshBase.OnRefreshListener2<ScrollView> oListener2;
	private String tagType = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealerorderlist);
		
		MyApplication.addActivity(this);
		iState = getIntent().getStringExtra("key");
		iDeliveryType = getIntent().getStringExtra("iDeliveryType");
		tagType = getIntent().getStringExtra("tagType");
		if(MyApplication.user != null) {
			iClientID = MyApplication.user.ID+"";
			iType = MyApplication.user.iType + "";		
		}
		
		// inintView must run first, because it injects the views, creates utilHelper and the
		// adapter, and checks the tab radio that getListOrder reads.
		inintView(); 
		getListOrder();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another screen, such as ConfirmReceiptActivity, reloads page 1, so orders
		// changed there appear with their new state.
		goodOrders.clear();
		iPageIndex = 1;
		getListOrder();
	}
	
	
	private void inintView() {
		// Fills every @ViewInject field, so it must come before any of them is touched below.
		ViewUtils.inject(DealerOrderListActivity.this);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("经销商我的订单");
		llLayout.setVisibility(View.VISIBLE);
		rbAll.setOnClickListener(this);
		rbDfk.setOnClickListener(this);
		rbOk.setOnClickListener(this);
		rbSh.setOnClickListener(this);
		rbYfh.setOnClickListener(this);
		rbZbdf.setOnClickListener(this);
		progressDialog = new UtilProgressDialog(DealerOrderListActivity.this, false);
		utilHelper = new HttpUtilHelper(DealerOrderListActivity.this, DealerOrderListActivity.this);
		customDialog = new UtilCustomDialog(this, this);
		
		adapter  = new OrderDealerAdapter(DealerOrderListActivity.this, goodOrders,DealerOrderListActivity.this);
		nslv.setAdapter(adapter);
		
		// Neither pull direction shows the progress dialog. successCallback and errorCallback both
		// call onRefreshComplete to end the pull.
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			//下拉
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				iPageIndex = 1;
				goodOrders.clear();
				getOrderList(false);
			}
			//上拉
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// For example, with pages 1 and 2 shown this asks for page 3, and successCallback
				// appends whatever it returns.
				iPageIndex++;
				getOrderList(false);
			}
		};
		ptsv.setOnRefreshListener(oListener2);
		rg.setOnClickListener(this);
		
		// The checked radio chosen here decides which filters the first getListOrder call sends.
		inintRadio(tagType);
	}
	
	private void Orders_UpdateDeliveryType(String iOrderID) {
		progressDialog.showDialog();
		String sInput = "{\"iOrderID\":\""+iOrderID+"\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateDeliveryType, sInput, ConfigUrl.DoCommand, ORDERS_UPDATEDELIVERYTYPE);
	}
	private void Orders_UpdateState(String iOrderID,String sOrderNo) {
		progressDialog.showDialog();
		// Sets the order to state 2 and records the current client as operator. The order ID goes
		// in unquoted, as a JSON number.
		String sInput = "{\"iState\":2,\"Item\":{\"iOrderID\":"+iOrderID+", \"sOrderNo\":\""+sOrderNo+"\",\"iState\":2, " +
				" \"iOperatorID\":"+iClientID+",\"sDescribe\":\"确认发货\"}}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateState, sInput, ConfigUrl.DoCommand, ORDERS_UPDATESTATE);
	}
	private void Orders_Delete(String iOrderID) {
		progressDialog.showDialog();
		String sInput = "{\"iOrderID\":\""+iOrderID+"\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_Delete, sInput, ConfigUrl.DoCommand, ORDERS_DELETE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(this,llLayout);
			break;
			
		// The search button reads both date fields again before querying, so the values stored
		// here are refreshed at search time.
		case  R.id.rl_util_search_start_time:
			 Utils.showDateTimePicker(DealerOrderListActivity.this, tvStartTime);
			 startTime = tvStartTime.getText().toString().trim();
			 break;
			 
		case  R.id.rl_util_search_end_time:
			 Utils.showDateTimePicker(DealerOrderListActivity.this, tvEndTime);
			 endTime = tvEndTime.getText().toString().trim();
			 break;
			 
		// Keeps the current tab's state and delivery filters and adds the date range, starting
		// again from page 1 with the progress dialog.
		case  R.id.btn_util_search:
			startTime = tvStartTime.getText().toString().trim();
			endTime = tvEndTime.getText().toString().trim();
			iPageIndex = 1;
			goodOrders.clear();
			getOrderList(true);
			break;
		// Each tab click reruns getListOrder, which reads whichever radio is now checked to set
		// the filters.
		case R.id.rg_dealer_order_all:
		case R.id.rg_dealer_order_dfk:
		case R.id.rg_dealer_order_yfh:
		case R.id.rg_dealer_order_zbdf:
		case R.id.rg_dealer_order_sh:
		case R.id.rg_dealer_order_ok:
			getListOrder();
			break;
		default:
			break;
		}
		
	}
	
	//获取订单列表
	private void getOrderList(boolean isShowDialog) {
		// Client ID, state and page fields go in unquoted, while dates, client type and delivery
		// type are quoted. For example, the All tab on page 1 sends
		// "iState":-1,"iPageIndex":1,"iPageSzie":5,"dStartTime":"","iDeliveryType":"-1".
		String sInput = "{\"iClientID\":"+iClientID+", \"iState\":"+iState+", \"iPageIndex\":"+iPageIndex+
				", \"iPageSzie\":"+iPageSzie+",\"dStartTime\":\""+startTime+"\",\"dEndTime\":\""+endTime+"\"" +
						",\"iClientType\":\""+iType+"\",\"iDeliveryType\":\""+iDeliveryType+"\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_GetMyList, sInput, ConfigUrl.DoCommand, ORDERS_GETMYLIST);
		// Only searches and tab changes pass true, because pull refreshes have their own
		// indicator.
		if (isShowDialog) {
			progressDialog.showDialog();
		}
	}
	
	@Override
	public void successCallback(int tab, String result) {
		
		// Runs for every reply, so neither the pull indicator nor the dialog stays open whichever
		// request finished.
		ptsv.onRefreshComplete();
		progressDialog.closeDialog();
		switch (tab) {
		case ORDERS_GETMYLIST: 
			
			// Three outcomes. A non-empty page is appended. An empty page with nothing loaded
			// shows the no-orders toast. An empty page after earlier pages shows the all-loaded
			// toast. A null parse adds nothing and only redraws.
			if(UtilJSONHelper.getGoodOrder(result) != null&& UtilJSONHelper.getGoodOrder(result).size() > 0) {
				goodOrders.addAll(UtilJSONHelper.getGoodOrder(result));
			}else if(UtilJSONHelper.getGoodOrder(result) !=null && UtilJSONHelper.getGoodOrder(result).size() <= 0 && goodOrders.size() == 0){
				UIHelper.showToast(DealerOrderListActivity.this, "亲，您还没有订单", false);
			}else if(UtilJSONHelper.getGoodOrder(result) !=null && UtilJSONHelper.getGoodOrder(result).size() <= 0 && goodOrders.size() >0){
				UIHelper.showToast(DealerOrderListActivity.this, "订单已加载完毕", false);
			}
			adapter.notifyDataSetChanged();
			break;
		case ORDERS_UPDATEDELIVERYTYPE://代发
			// On success the row at the stored position is removed locally instead of reloading
			// the list.
			if(UtilJSONHelper.isSuccess(result)) {
				UIHelper.showToast(DealerOrderListActivity.this, "请求已发出", false);
				// position is an int, so List.remove(int) removes by position, not by object.
				goodOrders.remove(position);
				adapter.notifyDataSetChanged();
			}else {
				UIHelper.showToast(DealerOrderListActivity.this, "代发请求发送失败", false);
			}
			break;
		case ORDERS_DELETE:
			if(UtilJSONHelper.isSuccess(result)) {
				UIHelper.showToast(DealerOrderListActivity.this, "订单已删除", false);
				goodOrders.remove(position);
				adapter.notifyDataSetChanged();
			}else {
				UIHelper.showToast(DealerOrderListActivity.this, "订单删除失败", false);
			}
			break;
		case ORDERS_UPDATESTATE:
			if(UtilJSONHelper.isSuccess(result)) {
				UIHelper.showToast(DealerOrderListActivity.this, "发货成功", false);
				goodOrders.remove(position);
				adapter.notifyDataSetChanged();
			}else {
				UIHelper.showToast(DealerOrderListActivity.this, "发货失败", false);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void errorCallback(int tab) {
		ptsv.onRefreshComplete();
		progressDialog.closeDialog();
	}
	@Override
	public void leftClick(View view,int iState) {
		Intent intent_DFH = null;
		position = (Integer)view.getTag();
		switch (iState) {
		case 1:
			intent_DFH = new Intent(DealerOrderListActivity.this, ConfirmReceiptActivity.class);
			intent_DFH.putExtra("itype", MyApplication.user.iType);
			intent_DFH.putExtra("ID", goodOrders.get(position).ID);
			intent_DFH.putExtra("flag", "fahuo");
			startActivity(intent_DFH);
			break;

		default:
			break;
		}
		
	}
	@Override
	public void rightClick(View view,int iState) {
		Intent intent_YFH = null;
		position = (Integer)view.getTag();
		switch (iState) {
		case 1://总部代发
			 customDialog.showCustomDialog("总部代发提示！", "亲，您确定要发起总部代发请求吗？", "确定", "取消");
			 // The dialog only calls back when the user confirms, so setting the action after
			 // showing it is enough for confirmCallback to see it.
			 confirmAction = 0;
			break;
		case 2://延发
			intent_YFH = new Intent(DealerOrderListActivity.this, ConfirmReceiptActivity.class);
			intent_YFH.putExtra("itype", MyApplication.user.iType);
			intent_YFH.putExtra("ID", goodOrders.get(position).ID);
			intent_YFH.putExtra("flag", "yff");
			startActivity(intent_YFH);
			
			break;
		case 3://关闭
		case 4://订单完成
		case 5://已评论
			customDialog.showCustomDialog("删除提示！", "亲，您确定要删除订单吗？", "删除", "取消");
			confirmAction = 1;
			break;
		case 6://售后
			Intent intent = new Intent(DealerOrderListActivity.this, ConfirmReceiptActivity.class);
			intent.putExtra("itype", MyApplication.user.iType);
			intent.putExtra("flag", "shouhou");
			intent.putExtra("ID", goodOrders.get(position).ID);
			startActivity(intent);
			
					break;
		default:
			break;
		}
		
	}
	
	
 //初始化 单选框
	protected void inintRadio(String iState) {
		// Reads the tagType field, not the parameter. Values other than "0" to "5" leave every
		// radio unchecked.
		if(tagType.equals("0")) {
			rbAll.setChecked(true);
		}else if(tagType.equals("1")) {
			rbDfk.setChecked(true);
		}else if(tagType.equals("2")) {
			rbYfh.setChecked(true);
		}else if(tagType.equals("3")) {
			rbZbdf.setChecked(true);
		}else if(tagType.equals("4")) {
			rbSh.setChecked(true);
		}else if(tagType.equals("5")) {
			rbOk.setChecked(true);
		}
		
	}
	
	/**
	 * Tab to filter: All sends state -1 and delivery -1; 待发货, 已发货 and 已完成 send state 1, 2
	 * and 4 (delivery -1); the head-office tab sends delivery 0 (state -1); the after-sale tab sends
	 * state 6. The date filters are always cleared.
	 */
	public void getListOrder() {
		startTime = "";
		endTime ="";
		// Only the first checked radio counts. If none is checked, no request is sent and only the
		// dates are cleared.
		if(rbAll.isChecked()) {
			iPageIndex = 1;
			goodOrders.clear();
			iDeliveryType = "-1";
			this.iState = "-1";
			getOrderList(true);
		}else if(rbDfk.isChecked()) {
			iPageIndex = 1;
			goodOrders.clear();
			iState = "1";
			iDeliveryType = "-1";
			getOrderList(true);
		}else if(rbYfh.isChecked()) {
			iPageIndex = 1;
			goodOrders.clear();
			iState = "2";
			iDeliveryType = "-1";
			getOrderList(true);
		}else if(rbZbdf.isChecked()) {
			iPageIndex = 1;
			goodOrders.clear();
			iDeliveryType = "0";
			this.iState = "-1";
			getOrderList(true);
		}else if(rbSh.isChecked()) {
			iPageIndex = 1;
			goodOrders.clear();
			iDeliveryType = "-1";
			iState  = "6";   //售后为 6
			getOrderList(true);
		}else if(rbOk.isChecked()) {
			iPageIndex = 1;
			goodOrders.clear();
			iDeliveryType = "-1";
			iState  = "4";//完成为 4
			getOrderList(true);
		}

	}
	@Override
	public void confirmCallback() {
		// Acts on the position and confirmAction stored by the latest rightClick. Cancelling leaves both
		// unchanged.
		switch (confirmAction) {
		case 0:
			Orders_UpdateDeliveryType(goodOrders.get(position).ID);
			break;
		case 1:
			Orders_Delete(goodOrders.get(position).ID);
			break;
		case 2:
			Orders_UpdateState(goodOrders.get(position).ID, goodOrders.get(position).ID);
			break;


		default:
			break;
		}
		
	}
	@Override
	public void cancelCallback() {
	}
}
