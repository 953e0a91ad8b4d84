/*
 * Shows a seller's supermarket orders one page at a time, filtered by state tabs and an optional
 * date range, with pull-down refresh and pull-up load-more. getOrderList builds the JSON request
 * and sends it through HttpUtilHelper. successCallback dispatches on the tab code and changes
 * goodOrders, the list shared with the adapter. The adapter's leftClick and rightClick take the
 * row index from the view tag into position. They then open the shipping screen, delete at once,
 * or ask first through customDialog, whose confirmCallback acts on confirmAction. onRestart
 * reloads from page 1, so changes made in another screen appear on return.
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
import com.ixsario.kekeShoes.adapter.OrderSupermarketAdapter;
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

/**
 * 超市我的订单列表页面
 * 
 */
public class SuperMarketOrderListActivity extends BaseActivity implements
		HttpUtilHelper.HttpUtilHelperCallback, OrderSupermarketAdapter.OrderCallback,
		RadioGroup.OnCheckedChangeListener, UtilCustomDialog.CustomDialogCallback {
	/**
	 * Tab codes are passed with each request and come back in the callbacks to tell the replies
	 * apart.
	 */
	private static final int ORDERS_GETMYLIST = 0;
	private static final int ORDERS_UPDATESTATE = 1;
	private static final int ORDERS_DELETE = 2;
	
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.tv_util_search_start_time)
	private TextView tvStartTime; // 开始时间
	@ViewInject(R.id.tv_util_search_end_time)
	private TextView tvEndTime;// 结束时间
	@ViewInject(R.id.btn_util_search)
	private Button btn_util_search;// 确定查找

	@ViewInject(R.id.rg_super_order_myorders)
	private RadioGroup rg;

	@ViewInject(R.id.rg_super_order_all)
	private RadioButton rbAll;
	@ViewInject(R.id.rg_super_order_dfk)
	private RadioButton rbDfk;
	@ViewInject(R.id.rg_super_order_yfh)
	private RadioButton rbYfh;
	@ViewInject(R.id.rg_super_order_ok)
	private RadioButton rbOk;
	@ViewInject(R.id.mxv_order_super)
	private NoScrollListView nslv;
	@ViewInject(R.id.ptrsv_super_order_list)
	private PullToRefreshScrollView ptsv;
	private String startTime = "";
	private String endTime = "";
	/**
	 * Pages start at 1. iPageSzie keeps the spelling of the request key it fills.
	 */
	private int iPageIndex = 1;
	private int iPageSzie = 5;
	/**
	 * onCreate overwrites this with the key extra, which may be null. The request then carries the
	 * literal null.
	 */
	private String iState = "-1"; // 订单状态，-1为全部
	private String iClientID; // 会员ID可为空
	private String iType = ""; // 会员类型
	private PullToRefreshBase.OnRefreshListener2<ScrollView> oListener2; // 下拉上拉已经放开手了的时候，调用这个接口
	private UtilProgressDialog progressDialog;
	private OrderSupermarketAdapter adapter;
	private HttpUtilHelper utilHelper;
	private List<GoodOrder> goodOrders = new ArrayList<GoodOrder>();
	private UtilCustomDialog customDialog;
	private int position;
	/**
	 * Set to 1 in leftClick and to 2 before the delete dialog. It is read only in confirmCallback.
	 */
	private int confirmAction;
	private String tagType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_market_order_list);
		MyApplication.addActivity(this);
		// When key is present, tagType must also be present, because inintRadio calls equals on
		// it.
		iState = getIntent().getStringExtra("key");
		tagType = getIntent().getStringExtra("tagType");
		if (MyApplication.user != null) {
			// Without a logged-in user iClientID stays null (iType stays empty), and string
			// concatenation then writes the bare token null into the request.
			iClientID = MyApplication.user.ID + "";
			iType = MyApplication.user.iType + "";
		}
		inintView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is cleared before the reload because successCallback appends and never
		// replaces.
		goodOrders.clear();
		iPageIndex = 1;
		getOrderList(true);
	}

	private void getOrderList(boolean isShowDialog) {
		// iClientID and iState are inserted unquoted, so they must be numeric text. For example,
		// with state -1 on page 1 the body contains "iState":-1, "iPageIndex":1, "iPageSzie":5.
		// The delivery type is fixed at -1.
		String sInput = "{\"iClientID\":" + iClientID + ", \"iState\":"
				+ iState + ", \"iPageIndex\":" + iPageIndex
				+ ", \"iPageSzie\":" + iPageSzie + ",\"dStartTime\":\""
				+ startTime + "\",\"dEndTime\":\"" + endTime
				+ "\",\"iClientType\":\"" + iType + "\",\"iDeliveryType\":\""
				+ "-1" + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_GetMyList, sInput,
				ConfigUrl.DoCommand, ORDERS_GETMYLIST);
		// Pull refreshes pass false, since the pull view shows its own indicator.
		if (isShowDialog) {
			progressDialog.showDialog();
		}
	}

	private void inintView() {
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("超市卖家我的订单");
		if (iState != null) {
			// The button is checked before the change listener is attached, so this does not send
			// a second request. The first load uses the state taken from the intent.
			inintRadio(tagType);
		}
		utilHelper = new HttpUtilHelper(this, this);
		progressDialog = new UtilProgressDialog(this, false);
		customDialog = new UtilCustomDialog(this, this);
		adapter = new OrderSupermarketAdapter(this, goodOrders, this);
		nslv.setAdapter(adapter);
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down restarts at page 1 on an empty list. Pull-up asks for the next page
				// and the reply is appended.
				iPageIndex = 1;
				goodOrders.clear();
				getOrderList(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				iPageIndex++;
				getOrderList(false);
			}

		};
		ptsv.setOnRefreshListener(oListener2);
		rg.setOnCheckedChangeListener(this);
		getOrderList(true);
	}

	private void inintRadio(String tagType) {
		// Values 0 to 3 map to the four tabs. Any other value leaves none checked.
		if (tagType.equals("0")) {
			rbAll.setChecked(true);
		} else if (tagType.equals("1")) {
			rbDfk.setChecked(true);
		} else if (tagType.equals("2")) {
			rbYfh.setChecked(true);
		} else if (tagType.equals("3")) {
			rbOk.setChecked(true);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_titlebar_back:
			this.finish();
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		case R.id.rl_util_search_start_time:
			// 开始时间
			Utils.showDateTimePicker(this, tvStartTime);
			startTime = tvStartTime.getText().toString().trim();
			break;

		case R.id.rl_util_search_end_time:
			// 结束时间
			Utils.showDateTimePicker(this, tvEndTime);
			endTime = tvEndTime.getText().toString().trim();
			break;
		case R.id.btn_util_search:
			// The search uses whatever the two text views hold at the moment of the click and
			// restarts at page 1.
			startTime = tvStartTime.getText().toString().trim();
			endTime = tvEndTime.getText().toString().trim();
			iPageIndex = 1;
			goodOrders.clear();
			getOrderList(true);
			break;

		default:
			break;
		}
	}

	private void Orders_UpdateState() {
		progressDialog.showDialog();
		// The order is addressed by the row at index position; MyApplication.user must be non-null
		// here.
		String sInput = "{\"iState\":2,\"Item\":" + "{\"iOrderID\":"
				+ goodOrders.get(position).ID + ", \"sOrderNo\":\""
				+ goodOrders.get(position).sOrderNo + "\",\"iState\":2,  \"iOperatorID\":"
				+ MyApplication.user.ID + ",\"sDescribe\":\"确认发货\"}}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateState, sInput,
				ConfigUrl.DoCommand, ORDERS_UPDATESTATE);

	}

	private void Orders_Delete() {
		progressDialog.showDialog();
		// The ID is sent as a quoted string here, while the state update sends iOrderID as a
		// number.
		String sInput = "{\"ID\":\"" + goodOrders.get(position).ID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_Delete, sInput,
				ConfigUrl.DoCommand, ORDERS_DELETE);

	}

	@Override
	public void successCallback(int tab, String result) {
		progressDialog.closeDialog();
		// Every reply ends the pull indicator, including those for update and delete.
		ptsv.onRefreshComplete();
		switch (tab) {
		case ORDERS_GETMYLIST:
			// There are three cases. A non-empty page is appended. An empty page on an empty list
			// means there are no orders. An empty page after earlier pages means loading is
			// finished. For example, 7 orders at size 5 give pages of 5, then 2, then an empty
			// page, which shows the finished toast.
			if (UtilJSONHelper.getGoodOrder(result) != null
					&& UtilJSONHelper.getGoodOrder(result).size() > 0) {
				goodOrders.addAll(UtilJSONHelper.getGoodOrder(result));
			} else if (UtilJSONHelper.getGoodOrder(result) != null
					&& UtilJSONHelper.getGoodOrder(result).size() <= 0
					&& goodOrders.size() == 0) {
				UIHelper.showToast(this, "亲，您还没有订单", false);
			} else if (UtilJSONHelper.getGoodOrder(result) != null
					&& UtilJSONHelper.getGoodOrder(result).size() <= 0
					&& goodOrders.size() > 0) {
				UIHelper.showToast(this, "订单已加载完毕", false);
			}
			adapter.notifyDataSetChanged();
			break;
		case ORDERS_UPDATESTATE:
			if (UtilJSONHelper.isSuccess(result)) {
				// position indexes goodOrders, so the list must not change between the click
				// and this reply.
				goodOrders.remove(position);
				adapter.notifyDataSetChanged();
			} else {
				UIHelper.showToast(this, "发货失败", false);
			}
			break;
		case ORDERS_DELETE:
			if (UtilJSONHelper.isSuccess(result)) {
				// The row is removed locally and the list is not reloaded, so the later page
				// numbers may shift.
				goodOrders.remove(position);
				adapter.notifyDataSetChanged();
			} else {
				UIHelper.showToast(this, "删除失败", false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		progressDialog.closeDialog();
		ptsv.onRefreshComplete();
		UIHelper.showToast(this, "亲，您的操作失败了，请检查您的网络是否连接正常？", false);
	}

	@Override
	public void leftClick(View v, int iState) {
		// The adapter's tag is read as an Integer index into goodOrders.
		position = (Integer) v.getTag();
		Intent intent;
		switch (iState) {
		// State 1 opens the shipping confirmation screen with the order ID, the user type and flag
		// fahuo. On return, onRestart refreshes the list.
		case 1:// 确认发货
			confirmAction = 1;
			intent = new Intent(this, ConfirmReceiptActivity.class);
			intent.putExtra("ID", goodOrders.get(position).ID);
			intent.putExtra("itype", MyApplication.user.iType);
			intent.putExtra("flag", "fahuo");
			startActivity(intent);
			break;

		}
	}

	@Override
	public void rightClick(View v, int iState) {
		position = (Integer) v.getTag();
		switch (iState) {
		// State 4 deletes without asking. State 5 asks first and deletes in confirmCallback.
		case 4:// 删除订单
			Orders_Delete();
			break;
		case 5:// 删除订单
			confirmAction = 2;
			customDialog.showCustomDialog("温馨提示！", "亲，您确定要删除吗？", "删除", "取消");
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching tabs drops the date filters and restarts at page 1. The tabs send the states
		// -1, 1, 2 and 4.
		endTime = "";
		startTime = "";
		switch (checkedId) {
		case R.id.rg_super_order_all:
			iPageIndex = 1;
			goodOrders.clear();
			iState = "-1";
			getOrderList(true);
			break;
		case R.id.rg_super_order_dfk:
			iPageIndex = 1;
			goodOrders.clear();
			iState = "1";
			getOrderList(true);
			break;
		case R.id.rg_super_order_yfh:
			iPageIndex = 1;
			goodOrders.clear();
			iState = "2";
			getOrderList(true);
			break;
		case R.id.rg_super_order_ok:
			iPageIndex = 1;
			goodOrders.clear();
			iState = "4";
			getOrderList(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void confirmCallback() {
		// confirmAction chooses what the dialog confirm does: 1 updates the state to 2, 2 deletes the
		// order.
		switch (confirmAction) {
		case 1:
			Orders_UpdateState();
			break;
		case 2:
			Orders_Delete();
			break;

		}
	}

	@Override
	public void cancelCallback() {

	}
}
