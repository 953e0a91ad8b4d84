/*
 * Shows the logged-in user's account summary and opens the related screens when its items are
 * tapped. On create and on every resume it reads MyApplication.user, fills the views from it, and
 * requests fresh client data, the coupon count and the unread-message count. The order counts are
 * requested only from the unread-count handler, so they always follow that response. Every
 * response returns through successCallback, keyed by the tab constants, and the fresh client
 * figures are written back into MyApplication.user. When no user is stored, the activity only
 * starts MainActivity.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.User;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 個人中心
 *
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.btn_my_erweima)
	private Button btn_my_erweima;
	
	/**
	 * Refers to the same object as MyApplication.user; it is reassigned on create and on every
	 * resume.
	 */
	private User user;
	// 当前用户ID
	private int iClientID;
	private HttpUtilHelper utilHelper;

	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	
	@ViewInject(R.id.tv_user_message_num)
	private TextView tvMessageNum;
	@ViewInject(R.id.iv_user_center_icon)
	private ImageView ivUserIcon;
	@ViewInject(R.id.tv_user_name)
	private TextView tvUserName;
	@ViewInject(R.id.tv_fragment_user_center_yue)
	private TextView tvYue;
	@ViewInject(R.id.tv_fragment_user_center_kb)
	private TextView tvKb;
	@ViewInject(R.id.tv_fragment_user_center_shouuyi)
	private TextView tvSY;
	@ViewInject(R.id.tv_fragment_user_center_youhuiquan)
	private TextView tvYHQ;
	@ViewInject(R.id.tv_fragment_user_center_dfk)
	private TextView tvDfk;
	@ViewInject(R.id.tv_fragment_user_center_dsh)
	private TextView tvDsh;
	@ViewInject(R.id.tv_fragment_user_center_dpl)
	private TextView tvDpl;

	@ViewInject(R.id.tv_fragment_user_center_sh)
	private TextView tvSh;

	private UtilProgressDialog progressDialog;

	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;

	/**
	 * Tags sent with each request and matched in successCallback; all six values must differ.
	 */
	public static final int GETUSERINFO = 5;
	public static final int GETCURRENT = 1;
	public static final int GETCOUPON_COUNT = 0;
	public static final int GETMSGCOUNT = 2;
	private static final int ORDERS_GETORDERCOUNT = 3; // 獲取訂單數目
	public static final int GET_SHARE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_center);
		MyApplication.addActivity(UserCenterActivity.this);
		progressDialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		// Without a stored user the views are not injected and no request is made; MainActivity is
		// opened instead.
		if (MyApplication.user == null) {
			Intent intent = new Intent(UserCenterActivity.this, MainActivity.class);
			startActivity(intent);
		} else {
			user = MyApplication.user;
			iClientID = MyApplication.user.ID;
			getCurrent();
			inintView();
			getCouponCount();
			getUserIcon();
			getNotReadMsgCount();

			JPushInterface.resumePush(getApplicationContext());
			// The push alias joins user type and ID with an underscore, e.g. iType 2 and ID 15
			// give 2_15.
			MyApplication.jpushUtil.setAlias(MyApplication.user.iType + "_" + MyApplication.user.ID);
		}
	}

	// 显示用户信息
	private void inintView() {
		ViewUtils.inject(this);
		tvTitle.setText("个人中心");
		llLayout.setVisibility(View.VISIBLE);
		
		// 用户名
		if (user.sName != null && !user.sName.equals("")) {
			tvUserName.setText(user.sName);
		} else {
			tvUserName.setText(user.sPhone);
		}
		// 余额
		tvYue.setText("余额\n" + Utils.setTwocount(user.dAvailablePrice));
		tvKb.setText("K币" + "\n" + user.iKbi);
		// 收益
		tvSY.setText("我的收益\n" + Utils.setTwocount(user.dSalary));
		// 設置金額顏色
		UIHelper.doubleColorText(UserCenterActivity.this, tvYue, tvYue.getText().toString(), R.color.tv_color, 2,
				tvYue.getText().toString().length());
		UIHelper.doubleColorText(UserCenterActivity.this, tvKb, tvKb.getText().toString(), R.color.tv_color, 2,
				tvKb.getText().toString().length());
		UIHelper.doubleColorText(UserCenterActivity.this, tvSY, tvSY.getText().toString(), R.color.tv_color, 4,
				tvSY.getText().toString().length());
		// 優惠卷顏色
		UIHelper.doubleColorText(UserCenterActivity.this, tvYHQ, tvYHQ.getText().toString(), R.color.tv_color, 3,
				tvYHQ.getText().toString().length());
	}

	// 获取头像信息
	private void getUserIcon() {
		if (user != null) {
			// The default photo drawable is shown when the image is missing or still loading.
			MyApplication.loader.displayImage(user.sHeadImg, ivUserIcon, MyApplication.inintOptions(R.drawable.photo));
		}
	}
	

	// 获取优惠券的总数。
	private void getCouponCount() {
		String sInput = "{\"iClientID\":\"" + iClientID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.CouponDetail_GetUseCountByClient, sInput, ConfigUrl.DoCommand, GETCOUPON_COUNT);
		progressDialog.showDialog();
	}

	// 未读消息数量
	private void getNotReadMsgCount() {
		String sInput = "{\"iClientID\":\"" + iClientID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.MessageCenter_GetUnReadCount, sInput, ConfigUrl.DoCommand, GETMSGCOUNT);
		progressDialog.showDialog();
	}

	// 获取用户当前状态
	private void getCurrent() {
		String sInput = "{\"ID\":\"" + iClientID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.Client_GetCurrent, sInput, ConfigUrl.DoCommand, GETUSERINFO);
		progressDialog.showDialog();
	}

	/**
	 * Reached only from the unread-count handler; it sends the client ID and the user type, both
	 * quoted as JSON strings.
	 */
	private void getOrderCount() {
		progressDialog.showDialog();
		StringBuffer sb = new StringBuffer();
		sb.append("{\"iClientID\":");
		sb.append("\"" + iClientID + "\",");
		sb.append("\"");
		sb.append("iClientType");
		sb.append("\":\"" + MyApplication.user.iType + "\"");
		sb.append("}");
		// "{"iClientID":"1","iClientType":"2"}
		String sInput = sb.toString();
		utilHelper.doCommandHttp(ConfigUrl.Orders_GetOrderCount, sInput, ConfigUrl.DoCommand, ORDERS_GETORDERCOUNT);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate load, so balances and counts refresh each time the screen returns
		// to the foreground, and a logged-out user is sent to MainActivity.
		if (MyApplication.user == null) {
			Intent intent = new Intent(UserCenterActivity.this, MainActivity.class);
			startActivity(intent);
		} else {
			user = MyApplication.user;
			iClientID = MyApplication.user.ID;
			getCurrent();
			inintView();
			getCouponCount();
			getUserIcon();
			getNotReadMsgCount();

			JPushInterface.resumePush(getApplicationContext());
			MyApplication.jpushUtil.setAlias(MyApplication.user.iType + "_" + MyApplication.user.ID);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 消息
		case R.id.tv_user_message:
			UIHelper.startIntent(UserCenterActivity.this, MessageActivity.class);
			break;
		// 设置
		case R.id.btn_user_setting:
			UIHelper.startIntent(UserCenterActivity.this, UserSettingActivity.class);
			break;
		// 分享
		case R.id.btn_user_share:
			 Intent intentShare = new Intent(UserCenterActivity.this, ShareActivity.class);
			 startActivity(intentShare);
			break;
		// 余额
		case R.id.tv_fragment_user_center_yue:
			UIHelper.startIntent(UserCenterActivity.this, UserCenterLookBalanceActivity.class);
			break;
		// K币
		case R.id.tv_fragment_user_center_kb:
			UIHelper.startIntent(UserCenterActivity.this, UserCenterLookKBActivity.class);
			break;
		// 收益
		case R.id.tv_fragment_user_center_shouuyi:
			UIHelper.startIntent(UserCenterActivity.this, IncomeActivity.class);
			break;
		// 优惠券
		case R.id.tv_fragment_user_center_youhuiquan:
			 UIHelper.startIntent(UserCenterActivity.this, CouponActivity.class);
			break;
		// 全部訂單
		case R.id.tv_fragment_user_center_lookorder:
			// The status string is passed unchanged; an empty string asks for every order, and the
			// cases below pass 0, 2, 4 and 6.
			UIHelper.startParIntent(UserCenterActivity.this, "", UserOrderListActivity.class);
			break;
		// 代付款
		case R.id.ll_user_center_dfh:
			UIHelper.startParIntent(UserCenterActivity.this, "0", UserOrderListActivity.class);
			break;
		// 待收貨
		case R.id.ll_user_center_dsh:
			UIHelper.startParIntent(UserCenterActivity.this, "2", UserOrderListActivity.class);
			break;
		// 待評論
		case R.id.ll_user_center_dpl:
			UIHelper.startParIntent(UserCenterActivity.this, "4", UserOrderListActivity.class);
			break;
		// 已完成
		case R.id.ll_user_center_sh:
			UIHelper.startParIntent(UserCenterActivity.this, "6", UserOrderListActivity.class);

			break;
		// 获奖记录
		case R.id.tv_fragment_user_center_choujiang:
			startActivity(new Intent(UserCenterActivity.this, ChouJiangJiLuActivity.class));
			break;

		/** 抽奖 **/
		case R.id.ll_user_center_choujiang:
			startActivity(new Intent(UserCenterActivity.this, ChouJiangActivity.class));
			break;
		/** 抽奖记录 **/
		case R.id.ll_user_center_choujiang_jilu:
			startActivity(new Intent(UserCenterActivity.this, ChouJiangJiLuActivity.class));
			break;
		
		/** 我的二维码 **/
		case R.id.btn_my_erweima:
			startActivity(new Intent(UserCenterActivity.this, MyQRCodeActivity.class));
			break;

		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(UserCenterActivity.this, llLayout);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void successCallback(int tab, String result) {
		// Each response closes the dialog even if other requests are still pending.
		progressDialog.closeDialog();
		switch (tab) {
		// 获取优惠券的总数。
		case GETCOUPON_COUNT:
			// Empty or {} responses keep the previous coupon text, and parse failures are ignored
			// silently.
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					JSONObject object = new JSONObject(result);
					String coupon = object.getString("Coupon");
					tvYHQ.setText("优惠券\n" + coupon + "张");
					UIHelper.doubleColorText(UserCenterActivity.this, tvYHQ, tvYHQ.getText().toString(), R.color.tv_color,
							3, tvYHQ.getText().toString().length());

				} catch (Exception e) {
				}
			}
			break;

		// 未读消息数量
		case GETMSGCOUNT:
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {

				try {
					JSONObject object = new JSONObject(result);
					String count = object.getString("count");
					if (!count.equals("0")) {
						tvMessageNum.setText("" + count);
					} else {
						tvMessageNum.setText("0");
					}

				} catch (Exception e) {
				}
			}
			// Runs after every successful unread-count response, even an empty or unparsable one,
			// so the order counts always follow; an errorCallback for that request skips them.
			getOrderCount();
			break;

		case ORDERS_GETORDERCOUNT:
			// {"Item":{"iSaled":"7","NextID":"0","iDeliver":"8","iDrawback":"0","iUnPay":"23","UnComment":"0"}}
			try {
				// A missing key in Item aborts all four updates, leaving the earlier counts on
				// screen.
				JSONObject object = new JSONObject(result);
				JSONObject item = object.getJSONObject("Item");
				String iUnPay = item.getString("iUnPay");// 待付
				String iDeliver = item.getString("iDeliver");// 待收
				String UnComment = item.getString("UnComment"); // 待评论
				String iSaled = item.getString("iSaled");
				tvDfk.setText("(" + iUnPay + ")");
				tvDsh.setText("(" + iDeliver + ")");
				tvDpl.setText("(" + UnComment + ")");
				tvSh.setText("(" + iSaled + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 获取最新一个用户的信息。
		case GETUSERINFO:
			try {
				JSONObject object = new JSONObject(result);
				JSONObject item = object.getJSONObject("Item");
				// getDouble and getInt throw on a missing key, so every later step is skipped
				// while the values already copied stay in MyApplication.user.
				double dPrice = item.getDouble("dPrice");
				double dSalary = item.getDouble("dSalary");
				int iKbi = item.getInt("iKbi");
				MyApplication.user.dSalary = dSalary;
				MyApplication.user.dPrice = dPrice;
				MyApplication.user.iKbi = iKbi;

				// 冻结收益
				MyApplication.user.dBlockOrderSalary = item.getDouble("dBlockOrderSalary");
				// 累计冻结收益
				MyApplication.user.dBlockSalary = item.getDouble("dBlockSalary");

				// 现有收益
				MyApplication.user.dAvailableSalary = item.getDouble("dAvailableSalary");
				MyApplication.user.dAvailablePrice = item.getDouble("dAvailablePrice");

				// A negative dPrice leaves the balance view as it was; otherwise the view shows
				// dAvailablePrice as copied above.
				if (dPrice >= 0) {
					user.dPrice = dPrice;
					tvYue.setText("余额\n" + Utils.setTwocount(user.dAvailablePrice));
					UIHelper.doubleColorText(UserCenterActivity.this, tvYue, tvYue.getText().toString(),
							R.color.tv_color, 2, tvYue.getText().toString().length());
				}

				if (dSalary >= 0) {
					user.dSalary = dSalary;
					tvSY.setText("我的收益\n" + Utils.setTwocount(user.dSalary));
					UIHelper.doubleColorText(UserCenterActivity.this, tvSY, tvSY.getText().toString(), R.color.tv_color,
							4, tvSY.getText().toString().length());
				}

				// The same guard applies to each figure: a negative value leaves that view
				// unchanged.
				if (iKbi >= 0) {
					user.iKbi = iKbi;
					tvKb.setText("K币" + "\n" + user.iKbi);
					UIHelper.doubleColorText(UserCenterActivity.this, tvKb, tvKb.getText().toString(), R.color.tv_color,
							2, tvKb.getText().toString().length());
				}

			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		// Errors only close the dialog; the views keep their last values.
		progressDialog.closeDialog();
	}

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			// E.g. a press at t=10000 shows the hint and stores 10000; a press at t=11500 is 1500
			// ms later, so the app exits; at t=12500 the hint would show again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				UIHelper.showToast(UserCenterActivity.this, "再按一次退出程序", false);
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.AppExit();
			}
			// Returning true consumes the back press, so the default back handling never runs on
			// this screen.
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}
}
