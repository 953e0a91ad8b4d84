/*
 * Shows an after-sales return in progress for one goods line of an order and lets the user submit
 * the carrier name and tracking number for the return shipment. onCreate picks the line at the
 * passed position from the serialized goods list, then getReturnInfo asks the server for the
 * return record. That reply fills the reason texts and stores the return ID. onClick checks both
 * inputs and calls supplyRefund, which sends the stored ID with them. successCallback dispatches
 * on the request tag, and both callbacks close the progress dialog first.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.OrderGoodsInfo;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InServiceActivity extends BaseActivity implements OnClickListener,HttpUtilHelperCallback{
	private HttpUtilHelper utilHelper;
	private UtilProgressDialog dialog;
	private Button btn_apply_return_ok;
	
	private ImageView img_back;
	private TextView tv_title,tv_service_reson,tv_service_other_reson;
	private int position;
	/**
	 * ID holds the return record's ID from the GETRETURN reply; it stays 0 until that reply is
	 * parsed, and supplyRefund sends whatever value it has.
	 */
	private int iOrderId,iStandardId,ID;
	private List<OrderGoodsInfo> orderGoods_lists=new ArrayList<OrderGoodsInfo>();
	/**
	 * Request tags passed to doCommandHttp and handed back as tab in successCallback.
	 */
	public static final int GETRETURN=0;
	public static final int SUPPLYREFUND=1;
	private EditText edite_input_name,edite_input_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_in_service);
		MyApplication.addActivity(this);
		// position defaults to 0. The goods list extra must be present and hold that index, or the
		// lookups below throw.
		position=getIntent().getIntExtra("position", 0);
		orderGoods_lists=(List<OrderGoodsInfo>) getIntent().getSerializableExtra("orderGoods_lists");
		iOrderId=orderGoods_lists.get(position).iOrderID;
		iStandardId=orderGoods_lists.get(position).iGoodStandID;
		
		initView();
		getReturnInfo();
	}

	private void initView() {
		dialog=new UtilProgressDialog(this, false);
		utilHelper=new HttpUtilHelper(this, this);
		img_back=(ImageView) findViewById(R.id.img_titlebar_back);
		img_back.setVisibility(View.VISIBLE);
		tv_title=(TextView) findViewById(R.id.tv_title_name);
		
		tv_service_reson=(TextView) findViewById(R.id.tv_service_reson);
		tv_service_other_reson=(TextView) findViewById(R.id.tv_service_other_reson);
		
		btn_apply_return_ok=(Button) findViewById(R.id.btn_apply_return_ok);
		
		edite_input_name=(EditText) findViewById(R.id.edite_input_name);
		edite_input_number=(EditText) findViewById(R.id.edite_input_number);
		
		tv_title.setText("售后中");
		
		// Initial texts shown until a successful GETRETURN reply replaces them.
		tv_service_reson.setText("商品有破损");
		tv_service_other_reson.setText("上面还很脏！希望下次别出现！");
		
		img_back.setOnClickListener(this);
		btn_apply_return_ok.setOnClickListener(this);
	}
	private void getReturnInfo() {
		// Both IDs are sent as JSON strings, e.g. {"iOrderId":"12","iStandardId":"5"}.
		String sInput="{\"iOrderId\":\""+iOrderId+"\",\"iStandardId\":\""+iStandardId+"\"}";
		utilHelper.doCommandHttp(ConfigUrl.ReturnGoods_GetReturn, sInput, ConfigUrl.DoCommand, GETRETURN);
		dialog.showDialog();
	}
	private void supplyRefund(String sLogisticsName,String sLogisticsNo) {
		// user input is quoted and escaped so it cannot break the JSON
		String sInput="{\"iReturnId\":\""+ID+"\",\"sLogisticsName\":"+JSONObject.quote(sLogisticsName)+",\"sLogisticsNo\":"+JSONObject.quote(sLogisticsNo)+"}";
		//iReturnId,sLogisticsName,sLogisticsNo
		utilHelper.doCommandHttp(ConfigUrl.ReturnGoods_SupplyRefund, sInput, ConfigUrl.DoCommand, SUPPLYREFUND);
		// The dialog is shown after the request is issued and closed in whichever callback
		// arrives.
		dialog.showDialog();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply_return_ok:
			// The tracking number is checked before the carrier name, so when both are empty only
			// the tracking-number toast appears. Input of only spaces passes both checks.
			String sLogisticsName=edite_input_name.getText().toString();
			String sLogisticsNo=edite_input_number.getText().toString();
			if (sLogisticsNo.equals("")) {
				UIHelper.showToast(InServiceActivity.this, "请填写物流单号", false);
				break;
			}else if (sLogisticsName.equals("")) {
				UIHelper.showToast(InServiceActivity.this, "请填写物流名臣", false);
				break;
			}
			supplyRefund(sLogisticsName,sLogisticsNo);
			break;
		case R.id.btn_apply_cancel:
			this.finish();
			break;

		case R.id.img_titlebar_back:
			this.finish();
			break;
		}
	}
	@Override
	public void successCallback(int tab, String result) {
		dialog.closeDialog();
		switch (tab) {
		// A successful reply must carry an item field holding JSON text with ID, sReasons and
		// sSupply. Parsing stops at the first missing field and the exception is swallowed, so the
		// later fields and texts keep their previous values.
		case GETRETURN:
			if(UtilJSONHelper.isSuccess(result)){
				try {
					JSONObject jsonObject=new JSONObject(result);
					JSONObject jo=new JSONObject(jsonObject.getString("item"));
					ID=jo.getInt("ID");
					String sReasons=jo.getString("sReasons");
					String sSupply=jo.getString("sSupply");
					tv_service_reson.setText(sReasons);
					tv_service_other_reson.setText(sSupply);
				} catch (Exception e) {
				}
			}
			break;
		case SUPPLYREFUND:
			// On success the server message is shown, result code 1 goes back to the caller and
			// the screen finishes. On failure only the message is shown and the screen stays open.
			if(UtilJSONHelper.isSuccess(result)){
				try {
					JSONObject jsonObject=new JSONObject(result);
					String message=jsonObject.getString("message");
					UIHelper.showToast(this, message, false);
					Intent intent=new Intent();
					setResult(1, intent);
					finish();
				} catch (Exception e) {
				}
			}else{
				try {
					JSONObject jsonObject=new JSONObject(result);
					String message=jsonObject.getString("message");
					UIHelper.showToast(this, message, false);
				} catch (Exception e) {
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A failed request only closes the dialog; no message is shown and no state changes.
	 */
	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
	}
}
