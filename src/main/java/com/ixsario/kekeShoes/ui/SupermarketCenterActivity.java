/*
 * Personal center for the store-side account: it shows the user's name and avatar, an
 * unread-message badge and three order-status counts, and opens the order list, messages, settings
 * or the title-bar popup. All setup runs in onResume rather than onCreate: with no logged-in user
 * it goes to MainActivity, otherwise it binds views and asks for the unread count. The order count
 * is requested only from the unread-count success callback, so the two requests run one after the
 * other over the same helper and are told apart by the tab constants.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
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
 * 商超端个人中心
 */
public class SupermarketCenterActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback{
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.tv_fragment_supermarket_center_daifahuo)
	private TextView tvDfh;
	@ViewInject(R.id.tv_fragment_supermarket_center_yifahuo)
	private TextView tvYfh;
	@ViewInject(R.id.tv_fragment_supermarket_center_chenggong)
	private TextView tvJycg;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.tv_center_username)
	private TextView tvUserName;
	@ViewInject(R.id.tv_center_messagenum)
	private TextView tv_msg_count;
	@ViewInject(R.id.iv_center_user_titele_icon)
	private ImageView ivUserIcon;
	
	/**
	 * Copied from the logged-in user in onResume and sent in both request bodies.
	 */
	private int iClientID;
	private HttpUtilHelper utilHelper;
	private UtilProgressDialog dialog;
	/**
	 * Tab codes passed with each request and handed back to successCallback to pick the parser for
	 * that response.
	 */
	public static final int ORDERS_GETORDERCOUNT = 1;
	public static final int GETMSGCOUNT = 0;//获取未读信息的条数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_supermarket_center);
		MyApplication.addActivity(this);
	}
	
	
	/**
	 * Runs on every resume, so views are re-injected and a new dialog and HTTP helper are made
	 * each time; the requests must come after it because utilHelper is created here.
	 */
	private void inintView(){
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		dialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		tvTitle.setText("个人中心");
		if(MyApplication.user.sName != null && !MyApplication.user.sName.equals("")){	//有用户名则显示用户名，否则显示手机号
			tvUserName.setText(MyApplication.user.sName);				//用户名
		} else {
			tvUserName.setText(MyApplication.user.sPhone);				//手机号
		}
	}
	
	public void onClick(View v){
		Intent intent = new Intent(this, SuperMarketOrderListActivity.class);
		switch (v.getId()) {
		// Each order entry opens the same list screen with a status key and a tab index as
		// strings, e.g. view-all sends key -1 with tab 0, shipped sends key 2 with tab 2, and
		// completed sends key 4 with tab 3.
		case R.id.tv_fragment_supermarket_center_lookorder:
			intent.putExtra("key", "-1");
			intent.putExtra("tagType", "0");
			startActivity(intent);
			break;
		case R.id.ll_supermarket_center_dfh:
			intent.putExtra("key", "1");
			intent.putExtra("tagType", "1");
			startActivity(intent);
			break;
		case R.id.ll_supermarket_center_yfh:
			intent.putExtra("key", "2");
			intent.putExtra("tagType", "2");
			startActivity(intent);
			break;
		case R.id.ll_supermarket_center_ok:
			intent.putExtra("key", "4");
			intent.putExtra("tagType", "3");
			startActivity(intent);
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		case R.id.tv_center_message:			//进入系统消息界面
			UIHelper.startIntent(this, MessageActivity.class);
			break;
		case R.id.btn_center_setting:			//进入设置界面
			UIHelper.startIntent(this, DepartSettingActivity.class);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(MyApplication.user == null){	//一般情况下这里不能这么处理的，大部分应该是跳转到登录界面
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			// iClientID has to be set here before getNotReadMsgCount builds its body.
			iClientID = MyApplication.user.ID;
			inintView(); 
			getNotReadMsgCount();
			getUserIcon();
		}
	}
	
	/**
	 * 获取用户头像
	 */
	private void getUserIcon(){
		if(MyApplication.user != null){
			MyApplication.loader.displayImage(MyApplication.user.sHeadImg, ivUserIcon, MyApplication.inintOptions(R.drawable.photo));
		}
	}
	
	/**
	 * 获取未读信息的条数
	 */
	private void getNotReadMsgCount(){
		// The ID goes in as a quoted string, e.g. ID 42 gives {"iClientID":"42"}.
		String sInput = "{\"iClientID\":\""+iClientID+"\"}";
		utilHelper.doCommandHttp(ConfigUrl.MessageCenter_GetUnReadCount, sInput, ConfigUrl.DoCommand, GETMSGCOUNT);//获取未读信息的条数
	}
	
	/**
	 * 根据分站用户信息获取订单数量
	 */
	private void getOrderCount(){
		// Same body plus the user's iType, both as quoted strings.
		String sInput = "{\"iClientID\":\""+iClientID+"\",\"iClientType\":\""+MyApplication.user.iType+"\"}";
		utilHelper.doCommandHttp(ConfigUrl.Orders_GetOrderCount, sInput, ConfigUrl.DoCommand, ORDERS_GETORDERCOUNT);
	}
	
	@Override
	public void successCallback(int tab, String result) {
		dialog.closeDialog();
		switch (tab) {
			case GETMSGCOUNT:
			// Parses only when Utils.isNotEmpty(result) is true and the body is not the empty object
			// "{}".
			if(Utils.isNotEmpty(result) && !result.equals("{}")){
				try {
					JSONObject jsonObject = new JSONObject(result);
					int count = jsonObject.getInt("count");			//返回的信息条数
					// Zero clears the badge instead of showing 0; a count of 3 shows "3".
					if(count == 0){
						tv_msg_count.setText("");
					} else {
						tv_msg_count.setText(""+count);
					}
				} catch (Exception e) {
					
				}
			}
			// Chained outside the parse, so the order count is still fetched when the message body
			// is empty or fails to parse; it is not fetched after errorCallback.
			getOrderCount();
			break;
		case ORDERS_GETORDERCOUNT://获取订单数量
			if(Utils.isNotEmpty(result) && !result.equals("{}")){
				try {
					JSONObject object = new JSONObject(result);
					// Item is read as a string and parsed again, so it must be a JSON object or a
					// string holding one; any missing field throws before the first setText and
					// leaves all three counts unchanged.
					JSONObject item = new JSONObject(object.getString("Item"));
					int iUnDeliver = item.getInt("iUnDeliver"); 	//待发货
					int iDeliver = item.getInt("iDeliver");			//已发货
					int iCompleted = item.getInt("iCompleted");		//交易成功
					// Counts show in brackets, e.g. 5 pending becomes (5).
					tvDfh.setText("("+iUnDeliver+")");
					tvYfh.setText("("+iDeliver+")");
					tvJycg.setText("("+iCompleted+")");
				} catch (Exception e) {
					
				}
			}
			break;
		}
		
	}
	@Override
	public void errorCallback(int tab) {
		// Only closes the dialog; after a failed unread-count request the order counts are not
		// requested.
		dialog.closeDialog();
	}

}
