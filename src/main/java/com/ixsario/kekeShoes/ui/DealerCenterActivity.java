/*
 * Shows the dealer's "my" page: each time it resumes it checks that a user is logged in, binds the
 * views, shows the name and avatar, then asks the server for the unread message count. The reply
 * to that first request triggers the order-count request, so the two run one after another through
 * the same HttpUtilHelper. Each request carries a tab code (GETMSGCOUNT, ORDERS_GETORDERCOUNT),
 * and successCallback switches on that code. Clicking a status row opens DealerOrderListActivity
 * with filter extras. Pressing back twice within two seconds exits the app.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

import org.json.JSONObject;

/**
 * 经销商个人中心（“我的”标签，User.iType 为 2）
 */
public class DealerCenterActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.tv_center_username)
	private TextView tvUserName;
	@ViewInject(R.id.tv_center_messagenum)
	private TextView tv_msg_count;
	@ViewInject(R.id.iv_center_user_titele_icon)
	private ImageView ivUserIcon;
	@ViewInject(R.id.tv_dealer_center_dfh)
	private TextView tvDfh;
	@ViewInject(R.id.tv_dealer_center_yfh)
	private TextView tvYfh;
	@ViewInject(R.id.tv_dealer_center_sh)
	private TextView tvSh;
	@ViewInject(R.id.tv_dealer_center_jycg)
	private TextView tvJycg;

	/**
	 * Copied from the logged-in user in onResume and sent in both requests.
	 */
	private int iClientID;
	private HttpUtilHelper utilHelper;
	private UtilProgressDialog dialog;
	/**
	 * Time of the last back press that showed the toast. Starting at 0 makes the first press
	 * always show it, since now minus 0 is far above 2000.
	 */
	private long exitTime = 0;
	public static final int GETMSGCOUNT = 0;//获取未读信息的条数
	public static final int ORDERS_GETORDERCOUNT = 1;//获取订单数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dealer_center);
		MyApplication.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyApplication.user == null) {	//未登录则回到主界面
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			iClientID = MyApplication.user.ID;
			// Runs on every resume, so views are injected again and a new helper and dialog
			// replace the old ones.
			inintView();
			getNotReadMsgCount();
			MyApplication.loader.displayImage(MyApplication.user.sHeadImg, ivUserIcon, MyApplication.inintOptions(R.drawable.photo));
		}
	}

	private void inintView() {
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		dialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		tvTitle.setText("经销商个人中心");
		if (MyApplication.user.sName != null && !MyApplication.user.sName.equals("")) {	//有用户名则显示用户名，否则显示手机号
			tvUserName.setText(MyApplication.user.sName);
		} else {
			tvUserName.setText(MyApplication.user.sPhone);
		}
	}

	/**
	 * 打开订单列表；key、iDeliveryType 与 DealerOrderListActivity 各标签的筛选一致
	 */
	private void startOrderList(String key, String iDeliveryType, String tagType) {
		Intent intent = new Intent(this, DealerOrderListActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("iDeliveryType", iDeliveryType);
		intent.putExtra("tagType", tagType);
		startActivity(intent);
	}

	/**
	 * Each entry maps a clicked id to a filter of key, iDeliveryType and tagType. tagType runs
	 * from 0 to 5 in row order. For example, 待发货 sends "1", "-1", "1". 总部代发 is the only entry that
	 * sets iDeliveryType and leaves key at "-1".
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fragment_dealer_center_lookorder:	//全部订单
			startOrderList("-1", "-1", "0");
			break;
		case R.id.ll_dealer_center_dfh:		//待发货
			startOrderList("1", "-1", "1");
			break;
		case R.id.ll_dealer_center_yfh:		//已发货
			startOrderList("2", "-1", "2");
			break;
		case R.id.ll_dealer_center_zbdf:	//总部代发
			startOrderList("-1", "0", "3");
			break;
		case R.id.ll_dealer_center_sh:		//售后
			startOrderList("6", "-1", "4");
			break;
		case R.id.ll_dealer_center_jycg:	//交易成功
			startOrderList("4", "-1", "5");
			break;
		case R.id.tv_fragment_dealer_center_kb:	//K币
			UIHelper.startIntent(this, LookKBActivity.class);
			break;
		// The title-bar area and the function icon both open the same popup, anchored to llLayout.
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		case R.id.tv_center_message:		//系统消息
			UIHelper.startIntent(this, MessageActivity.class);
			break;
		case R.id.btn_center_setting:		//设置
			UIHelper.startIntent(this, DealerSettingActivity.class);
			break;
		default:
			break;
		}
	}

	private void getNotReadMsgCount() {
		// The JSON is built by hand with the int quoted as a string, e.g. ID 57 gives
		// {"iClientID":"57"}.
		String sInput = "{\"iClientID\":\"" + iClientID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.MessageCenter_GetUnReadCount, sInput, ConfigUrl.DoCommand, GETMSGCOUNT);
	}

	private void getOrderCount() {
		// Adds the user type, e.g. {"iClientID":"57","iClientType":"2"} for a dealer.
		String sInput = "{\"iClientID\":\"" + iClientID + "\",\"iClientType\":\"" + MyApplication.user.iType + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_GetOrderCount, sInput, ConfigUrl.DoCommand, ORDERS_GETORDERCOUNT);
	}

	/** 有该字段才显示 "(n)" */
	private void setCount(TextView tv, JSONObject item, String key) throws Exception {
		// A missing key leaves the old text in place. If iUnDeliver is 3, the text becomes "(3)".
		if (item.has(key)) {
			tv.setText("(" + item.getInt(key) + ")");
		}
	}

	@Override
	public void successCallback(int tab, String result) {
		dialog.closeDialog();
		switch (tab) {
		case GETMSGCOUNT:
			// Blank or "{}" replies are not parsed. Parse errors are swallowed and leave the badge
			// as it was.
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					int count = new JSONObject(result).getInt("count");
					// A count of 0 clears the badge instead of showing "0".
					tv_msg_count.setText(count == 0 ? "" : "" + count);
				} catch (Exception e) {
				}
			}
			// Order counts are requested only here, after a successful message-count reply, so an
			// error on the first request means the counts are not refreshed.
			getOrderCount();
			break;
		case ORDERS_GETORDERCOUNT:
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					// "Item" is read as a string and parsed again, so it works whether the server
					// sends a nested object or a JSON-encoded string.
					JSONObject item = new JSONObject(new JSONObject(result).getString("Item"));
					setCount(tvDfh, item, "iUnDeliver");	//待发货
					setCount(tvYfh, item, "iDeliver");		//已发货
					setCount(tvSh, item, "iSaled");			//售后
					setCount(tvJycg, item, "iCompleted");	//交易成功
				} catch (Exception e) {
				}
			}
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		// On an error only the dialog closes; the counts keep their earlier values.
		dialog.closeDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 2000 ms after the last toast shows the toast again. A press within
			// 2000 ms exits. Returning true consumes the key, so the activity is never finished by
			// back.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				UIHelper.showToast(this, "再按一次退出程序", false);
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.AppExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
