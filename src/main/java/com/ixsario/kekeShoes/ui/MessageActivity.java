/*
 * Message centre: lists the user's messages in a pull-to-refresh list ten at a time, opens a
 * detail screen on tap, and deletes a message after confirmation. Fetches start from onResume and
 * pull-down, which both request page 1, and from pull-up, which requests the next page.
 * successCallback matches on the tab: a page-1 reply replaces the list and later pages append to
 * it. A delete keeps the row position in delposition and removes that row only after the server
 * reports success. messages is the adapter's list, so each change is followed by
 * notifyDataSetChanged.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.MessageAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.Message;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.PullToRefreshBase;
import com.ixsario.kekeShoes.utils.PullToRefreshListView;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilCustomDialog;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Function：消息中心
 *
 */
public class MessageActivity extends BaseActivity implements MessageAdapter.MessageCallback, HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	@ViewInject(R.id.pull_lv_message)
	private PullToRefreshListView prlv;
	private MessageAdapter adapter;
	private HttpUtilHelper utilHelper;
	private UtilProgressDialog dialog;
	/**
	 * Pull listener that sets iPageIndex before each fetch.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;
	private int iClientID;
	/**
	 * Tabs routing replies in successCallback; GET_MSG_LIST is also checked in errorCallback.
	 */
	public static final int GET_MSG_LIST = 0;
	public static final int DEL_MSG = 1;
	private List<Message> messages = new ArrayList<>();
	private int iPageSize = 10;
	private int iPageIndex = 1;
	/**
	 * Reused as scratch for each row while a page is parsed; each row gets a new Message.
	 */
	private Message msg;
	/**
	 * Position of the row awaiting deletion; kept in a field because the success reply arrives
	 * later.
	 */
	private int delposition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		MyApplication.addActivity(this);
		// With no user signed in, the client ID stays 0 and is still sent.
		if (MyApplication.user != null) {
			iClientID = MyApplication.user.ID;
		}
		// No fetch here; onResume, which always follows onCreate, makes the first one.
		inintView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is emptied on each resume and refetched from page 1, so that the fetch below
		// does not append onto rows already shown.
		if (messages.size() > 0) {
			messages.clear();
		}
		iPageIndex = 1;
		getMsgDataList();
	}

	private void inintView() {
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		dialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		ivBack.setVisibility(View.VISIBLE);
		tv_title_name.setText("消息中心");
		// Pull-down restarts at page 1, and pull-up requests the page after the last one.
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				iPageIndex = 1;
				getMsgDataList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				++iPageIndex;
				getMsgDataList();
			}

		};
		// The activity is passed as the MessageCallback, so delete taps on rows reach delClick.
		adapter = new MessageAdapter(this, messages, this);
		prlv.setAdapter(adapter);
		prlv.setOnRefreshListener(oListener2);
		prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
				// The pull-to-refresh list counts its header as position 0, hence position - 1 to
				// index messages.
				intent.putExtra("ID", messages.get(position - 1).ID);
				startActivity(intent);
			}
		});
	}
	public void getMsgDataList() {
		// Filters are sent as empty strings, and the page values as bare numbers.
		String sInput = "{\"iPageSize\":" + iPageSize + ",\"iPageIndex\":" + iPageIndex
				+ ",\"sMessageType\":\"\",\"bState\":\"\",\"dInsertTime_down\":\"\",\"dInsertTime_up\":\"\",\"iClientID\":"
				+ iClientID + "}";
		utilHelper.doCommandHttp(ConfigUrl.MessageCenter_GetList, sInput, ConfigUrl.DoCommand, GET_MSG_LIST);
		// Only the first page shows the blocking dialog.
		if (iPageIndex == 1) {
			dialog.showDialog();
		}
	}

	public void onClick(View view) {
		// Back closes the screen, and the title-bar area opens the shared pop-up.
		switch (view.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(this, llLayout);
			break;
		default:
			break;
		}
	}

	@Override
	public void delClick(View v) {
		// The row's tag is read as its index in messages.
		final int position = (Integer) v.getTag();
		this.delposition = position;
		new UtilCustomDialog(MessageActivity.this, new UtilCustomDialog.CustomDialogCallback() {

			@Override
			public void confirmCallback() {
				// The ID is read when Confirm is pressed, from the position captured at tap time.
				String sInput = "{\"iClientID\":\"" + iClientID + "\","
						+ "\"IDs\":\"" + messages.get(position).ID + "\"}";
				utilHelper.doCommandHttp(ConfigUrl.MessageCenter_Delete, sInput, ConfigUrl.DoCommand, DEL_MSG);
				dialog.showDialog();
			}

			@Override
			public void cancelCallback() {

			}
		}).showCustomDialog("温馨提示", "确定删除选中条目", "确定", "取消");
	}

	@Override
	public void successCallback(int tab, String result) {
		// Closed for every reply, whichever tab it carries.
		dialog.closeDialog();
		switch (tab) {
		case GET_MSG_LIST:
			if (Utils.isNotEmpty(result)) {
				// An empty reply or a literal "{}" changes nothing and leaves the refresh
				// indicator running.
				if (!result.equals("{}")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray array_msg = jsonObject.getJSONArray("rows");
						// the first page replaces what is shown
						if (iPageIndex == 1) {
							messages.clear();
						}
						// Each field is read by key; a missing key throws, and the empty catch
						// below ends the parse, keeping any rows already added.
						for (int i = 0; i < array_msg.length(); i++) {
							msg = new Message();
							msg.ID = array_msg.getJSONObject(i).getInt("ID");
							msg.sMessageType = array_msg.getJSONObject(i).getString("sMessageType");
							msg.bState = array_msg.getJSONObject(i).getBoolean("bState");
							msg.iSenderID = array_msg.getJSONObject(i).getInt("iSenderID");
							msg.sSender = array_msg.getJSONObject(i).getString("sSender");
							msg.iClientID = array_msg.getJSONObject(i).getInt("iClientID");
							msg.sReceiver = array_msg.getJSONObject(i).getString("sReceiver");
							msg.sTitle = array_msg.getJSONObject(i).getString("sTitle");
							msg.sContent = array_msg.getJSONObject(i).getString("sContent");
							msg.dInsertTime = array_msg.getJSONObject(i).getString("dInsertTime");
							msg.iRelateID = array_msg.getJSONObject(i).getInt("iRelateID");
							msg.sMobileLink = array_msg.getJSONObject(i).getString("sMobileLink");
							msg.sPCLink = array_msg.getJSONObject(i).getString("sPCLink");
							msg.dDeleteTime = array_msg.getJSONObject(i).getString("dDeleteTime");
							msg.bIsDeleted = array_msg.getJSONObject(i).getString("bIsDeleted");
							messages.add(msg);
						}
						// Compares the whole list, not this page, with the page size: 7 rows on
						// page 1 gives the toast, but page 2 bringing the total to 17 does not.
						if (messages.size() < iPageSize) {
							UIHelper.showToast(this, "数据已加载完毕", false);
							prlv.onRefreshComplete();
						} else {
							prlv.onRefreshComplete();
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {

					}
				}
			}
			break;
		case DEL_MSG:
			// Only a reply that UtilJSONHelper.isSuccess accepts removes the row; otherwise
			// nothing is shown.
			if (UtilJSONHelper.isSuccess(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String message = jsonObject.getString("message");
					// Removes by the stored index, so the row is dropped only after the server
					// confirms.
					messages.remove(delposition);
					adapter.notifyDataSetChanged();
					UIHelper.showToast(this, message, false);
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
		dialog.closeDialog();
		// a failed pull-up asks for the same page again next time
		if (tab == GET_MSG_LIST && iPageIndex > 1) {
			// Lowering the index makes the next pull-up ask for the same page again.
			--iPageIndex;
		}
		// Stops the pull indicator for every failed tab.
		prlv.onRefreshComplete();
		UIHelper.showToast(this, getResources().getString(R.string.str_network_error), false);
	}
}
