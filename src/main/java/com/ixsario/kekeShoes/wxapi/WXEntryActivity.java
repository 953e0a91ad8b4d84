/*
 * Handles the result of a WeChat SDK call sent back to this app. onCreate creates the IWXAPI
 * handle and passes the launch intent to handleIntent, which calls back onReq or onResp on this
 * activity; onNewIntent does the same when the running instance is reused. onResp maps the
 * response's errCode to a string resource, shows it in the result text view and a long toast, then
 * closes the activity.
 */
package com.ixsario.kekeShoes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.kekeShoes.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,OnClickListener{

	private IWXAPI api;
	private TextView tv_share_result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entry);
		tv_share_result=(TextView) findViewById(R.id.tv_share_result);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent reads the SDK data in the intent and dispatches it to onReq or onResp, so
        // the text view must already be looked up above.
        api.handleIntent(getIntent(), this);       
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent keeps getIntent in step with the newest intent before it is dispatched.
		setIntent(intent);
        api.handleIntent(intent, this);		
	}

	@Override
	public void onReq(BaseReq req){
		// Every request type ends in break, so incoming requests have no effect.
		switch (req.getType()) {
		case 0:
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void onResp(BaseResp resp) {
		// Holds the string resource ID for the toast; every branch below assigns it, so the
		// initial 0 never reaches makeText.
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			tv_share_result.setText(R.string.errcode_success);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;      
			tv_share_result.setText(R.string.errcode_cancel);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			tv_share_result.setText(R.string.errcode_deny);
			break;
		default:
			result = R.string.errcode_unknown;
			tv_share_result.setText(R.string.errcode_unknown);
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// The activity closes after each response, whatever its code.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_share_close:
			finish();
			break;

		}
	}

}
