/*
 * Shows the customer service contacts from MyApplication.customerServiceEntities, falling back to
 * an empty list when that field is null. Tapping a row either opens the phone dialer or a chat
 * link, then closes this screen.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.CustomerServiceAdapter;
import com.ixsario.kekeShoes.command.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CustomerServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/** 联系客服listview控件 */
	@ViewInject(R.id.lv_customerservice) private ListView lvCustomer;
	private CustomerServiceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_customerservice);
		inintView();
	}
	
	private void inintView() {
		ViewUtils.inject(this);
		if(MyApplication.customerServiceEntities != null) {
			adapter = new CustomerServiceAdapter(this, MyApplication.customerServiceEntities);
		}
		else {
			adapter = new CustomerServiceAdapter(this, new ArrayList<>());
		}
		lvCustomer.setAdapter(adapter);
		lvCustomer.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int poision, long id) {
		// 最后一项为电话客服，其余为QQ客服
		if(poision == MyApplication.customerServiceEntities.size() - 1) {
			// The last position is the phone entry: with four entries, positions 0 to 2 open chats
			// and position 3 opens the dialer. ACTION_DIAL only fills the number into the dialer;
			// it does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + "4000-000-000"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(intent);
			finish();
		}
		else {
		    // Other rows open a chat URI built from that entry's sQQ value, handled by whichever
		    // app accepts the scheme.
		    String url="mqqwpa://im/chat?chat_type=wpa&uin=" + MyApplication.customerServiceEntities.get(poision).sQQ + "&version=1";
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		    finish();
		}
	}
}
