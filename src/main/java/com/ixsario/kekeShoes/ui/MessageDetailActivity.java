/*
 * Shows one message in full and refreshes the unread-message count. onCreate injects views and
 * reads the message ID from the intent. It then sends two requests through one HttpUtilHelper,
 * each tagged with a constant that successCallback switches on. The detail reply fills the title,
 * time and content views, and the count reply is stored in MainActivity.messageCount. Both
 * requests open the same progress dialog and every callback closes it, so the first reply to
 * arrive hides it.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.Message;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback {

	private HttpUtilHelper utilHelper;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	private TextView tv_msg_title, tv_msg_time, tv_msg_content;
	/**
	 * Request tags handed to doCommandHttp and matched in successCallback, so the two values must
	 * stay different.
	 */
	public static final int GET_MSG_DETAIL = 0;
	private static final int GETMSGCOUNT = 1;
	private Message msg;
	private UtilProgressDialog progressDialog;
	/**
	 * Message ID from the intent extra "ID"; 0 when the extra is missing.
	 */
	private int ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		initView();
		getMsgDetail();
		getNotReadMsgCount();
	}

	private void initView() {
		// Injection must come before the title-bar fields below are used, since they stay null
		// until ViewUtils fills them.
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		tvTitle.setText("消息详情");
		ivBack.setVisibility(View.VISIBLE);
		ID = getIntent().getIntExtra("ID", 0);
		tv_msg_title=(TextView) findViewById(R.id.tv_msg_title);
		// This label stays if the detail reply is empty, "{}" or fails to parse; otherwise it is
		// replaced by the message type.
		tv_msg_title.setText("消息");
		tv_msg_time=(TextView) findViewById(R.id.tv_msg_time);
		tv_msg_content=(TextView) findViewById(R.id.tv_msg_content);
		progressDialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(this, llLayout);
			break;
		}
	}

	private void getMsgDetail() {
		// Needs a logged-in user, since MyApplication.user is dereferenced. With user ID 7 and
		// message ID 42 this sends {"iClientID":"7","ID":"42"}.
		String sInput = "{\"iClientID\":\"" + MyApplication.user.ID
				+ "\",\"ID\":\"" + ID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.MessageCenter_Get, sInput,ConfigUrl.DoCommand, GET_MSG_DETAIL);
		progressDialog.showDialog();
	}

	private void getNotReadMsgCount() {
		String sInput = "{\"iClientID\":\"" + MyApplication.user.ID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.MessageCenter_GetUnReadCount,sInput, ConfigUrl.DoCommand, GETMSGCOUNT);
		progressDialog.showDialog();
	}

	@Override
	public void successCallback(int tab, String result) {
		progressDialog.closeDialog();
		switch (tab) {
		case GET_MSG_DETAIL:
			// Parsing runs only when Utils.isNotEmpty accepts the result and the result is not the
			// literal "{}". If any parse step throws, the views keep the values initView gave
			// them.
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Item is read with getString and parsed again, which accepts it either as a
					// nested object or as a JSON text string.
					JSONObject object = new JSONObject(jsonObject.getString("Item"));
					msg = new Message();
					msg.ID = object.getInt("ID");
					msg.sMessageType = object.getString("sMessageType");
					msg.bState = object.getBoolean("bState");
					msg.iSenderID = object.getInt("iSenderID");
					msg.sSender = object.getString("sSender");
					msg.iClientID = object.getInt("iClientID");
					msg.sReceiver = object.getString("sReceiver");
					msg.sTitle = object.getString("sTitle");
					msg.sContent = object.getString("sContent");
					msg.dInsertTime = object.getString("dInsertTime");
					msg.iRelateID = object.getInt("iRelateID");
					msg.sMobileLink = object.getString("sMobileLink");
					msg.sPCLink = object.getString("sPCLink");
					msg.dDeleteTime = object.getString("dDeleteTime");
					msg.bIsDeleted = object.getString("bIsDeleted");
					// Only the type, insert time and content are shown; the other parsed fields
					// are kept on msg.
					tv_msg_title.setText(msg.sMessageType);
					tv_msg_time.setText(msg.dInsertTime);
					tv_msg_content.setText(msg.sContent);
				} catch (Exception e) {
				}
			}
			break;
		case GETMSGCOUNT:
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					JSONObject object = new JSONObject(result);
					String count = object.getString("count");
					// The count stays a string; if the reply lacks "count", the previous value is
					// left in place.
					MainActivity.messageCount = count;
				} catch (Exception e) {
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		progressDialog.closeDialog();
		// The same network-error toast is shown whichever request failed.
		Utils.showToast(this, getResources().getString(R.string.str_network_error));
	}

}
