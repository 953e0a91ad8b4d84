/*
 * Lists the history records stored in the local database for the current client and returns the
 * phone of the tapped row to the caller. inintView starts a background thread that queries
 * DBhelper and posts a copy of the result to the handler. The handler swaps historyBooks for that
 * list on the UI thread and shows either the list or the empty-state text. onItemClick then reads
 * from the same list the adapter was built with.
 */
package com.ixsario.kekeShoes.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.HistoryBooksAdapter;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.HistoryBook;
import com.ixsario.kekeShoes.utils.DBhelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class HistoryBooksListActivity extends BaseActivity implements OnItemClickListener {
	@ViewInject(R.id.lv_history_book)
	private ListView lv;
	@ViewInject(R.id.tv_historybook)
	private TextView tv;
	@ViewInject(R.id.img_other_pament_close)
	private ImageView ivColose;
	private HistoryBooksAdapter adapter;
	private List<HistoryBook> historyBooks = new ArrayList<HistoryBook>();
	private DBhelper dBhelper;
	/**
	 * Stays empty when no user is logged in, and that empty string is then used as the query key.
	 */
	private String clientID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_historybook);
		MyApplication.addActivity(this);
		inintView();
	}

	private void inintView() {
		ViewUtils.inject(this);
		dBhelper = new DBhelper(this);
		lv.setOnItemClickListener(this);
		if (MyApplication.user != null) {
			clientID = MyApplication.user.ID + "";
		}

		new Thread() {
			public void run() {
				// The query runs twice, once to test for null and again to copy its rows. On null
				// no message is sent, and both views keep their layout-defined visibility.
				if (dBhelper.findAllHistoryBooks(clientID) != null) {
					List<HistoryBook> dataList = new ArrayList<HistoryBook>();
					dataList.addAll(dBhelper.findAllHistoryBooks(clientID));
					// The handler runs on the main thread, so views are touched only there and
					// never on this worker thread.
					Message msg = new Message();
					msg.obj = dataList;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Both the close icon and the empty-state text dismiss the screen without setting a result.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_other_pament_close:
		case R.id.tv_historybook:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent mIntent = new Intent();
		// position indexes historyBooks, the same list the adapter shows, so positions match. The
		// caller receives the phone under "isSetSuccess" with result code 100.
		mIntent.putExtra("isSetSuccess", historyBooks.get(position).phone);
		this.setResult(100, mIntent);
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				// Replaces the initially empty field with the list built by the worker thread.
				historyBooks = (List<HistoryBook>) msg.obj;
				// A null or empty list shows the text and hides the list, and no adapter is
				// created in that case.
				if (historyBooks != null && historyBooks.size() > 0) {
					tv.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					adapter = new HistoryBooksAdapter(HistoryBooksListActivity.this, historyBooks);
					lv.setAdapter(adapter);
				} else {
					tv.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}
			}
		};
	};
}
