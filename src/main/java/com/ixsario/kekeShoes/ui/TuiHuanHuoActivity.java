/*
 * Lets the seller answer a return or refund request on one order line. inintView reads the order
 * ID, spec ID and total from the intent and fetches the request; the success callback stores it in
 * tuiHuo and fills the type, reason and extra text. The radio group sets istate, and the commit
 * button sends the decision with the reason text, closing the screen when the server accepts it.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.TuiHuo;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class TuiHuanHuoActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback,RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	private static final int RETURNGOODS_GETRETURN = 0;
	private static final int RETURNGOODS_UPDATESTATE = 1;
	private UtilProgressDialog dialog;
	private HttpUtilHelper utilHelper;
	private TuiHuo tuiHuo;
	@ViewInject(R.id.rl_tuihuanhuo_jujue)
	private RelativeLayout rlJuJue;
	@ViewInject(R.id.rg_tuihuanhuo_yijian)
	private RadioGroup rgGroup;	
	@ViewInject(R.id.tv_tuihuanhuo_bc)
	private TextView tvBuCong;
	@ViewInject(R.id.et_tuihuanhuo_liyou)
	private EditText etLiYou;
	@ViewInject(R.id.tv_tuihuanhuo_type)
	private TextView tvType;
	@ViewInject(R.id.tv_tuihuanhuo_yuanyin)
	private TextView tv_YuanYin;
	private int iOrderID;

	private int iStandardId;
	private double dTotalPrice;
	/**
	 * Stays 2 when no radio button is checked, and 2 is then what gets sent.
	 */
	private int istate = 2;//1为同意退货，-1为不同意退货；2为初始状态
	private String sRemarks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android refuses window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuihuanhuo);
		inintView();
	}
	private void getGoodsInfo(){
		// Missing intent extras arrive as -1 and are sent as they are.
		String sInput = "{\"iOrderId\":\""+iOrderID+"\",\"iStandardId\":\""+iStandardId+"\"}";
		utilHelper.doCommandHttp(ConfigUrl.ReturnGoods_GetReturn, sInput, ConfigUrl.DoCommand, RETURNGOODS_GETRETURN);
		dialog.showDialog();
	}
	
	private void ReturnGoods_UpdateState(){
		//往后台传递数据 ID,istate,iClientID,dTotalPrice,sRemarks
		String sInput = "{\"ID\":\""+tuiHuo.ID+"\",\"iState\":\""+istate+"\",\"iClientID\":\""+MyApplication.user.ID+"\",\"dTotalPrice\":\""+dTotalPrice+"\",\"sRemarks\":"+JSONObject.quote(sRemarks)+"}";
		utilHelper.doCommandHttp(ConfigUrl.ReturnGoods_UpdateState, sInput, ConfigUrl.DoCommand, RETURNGOODS_UPDATESTATE);
		dialog.showDialog();
	}
	private void inintView(){
		ViewUtils.inject(this);
		iOrderID = getIntent().getIntExtra("iOrderID", -1);
		iStandardId = getIntent().getIntExtra("iStandardId", -1);
		dTotalPrice = getIntent().getDoubleExtra("dTotalPrice", 0.00);
		
		dialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		
		rgGroup.setOnCheckedChangeListener(this);
		getGoodsInfo();
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_tuihuanhuo_close://关闭退货按钮
			finish();
			break;
		case R.id.btn_tuihuanhuo_commint:
			// Without the request ReturnGoods_GetReturn brings there is nothing to answer.
			if(tuiHuo == null){
				UIHelper.showToast(this, "获取退货信息失败", false);
				break;
			}
			// Not trimmed and may be empty.
			sRemarks = etLiYou.getText().toString();
			ReturnGoods_UpdateState();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void successCallback(int tab, String result) {
		dialog.closeDialog();
		switch (tab) {
		case RETURNGOODS_GETRETURN://获取退货信息成功
			try {
				if(UtilJSONHelper.isSuccess(result)){
					JSONObject object = new JSONObject(result);
					String item = object.getString("item");
					tuiHuo = UtilJSONHelper.getSingleBean(item, TuiHuo.class);
					// iType 1 is a return (退货), as ReturnGoodsActivity sends it; every other value is a refund.
					if(tuiHuo.iType == 1){
						tvType.setText("我要退货");
					} else {
						tvType.setText("我要退款");
					}
					tv_YuanYin.setText("退还原因:"+tuiHuo.sReasons);
					tvBuCong.setText(tuiHuo.sSupply);
				} else {
					UIHelper.showToast(this, "获取退货信息失败", false);
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
			break;
		case RETURNGOODS_UPDATESTATE://提交修改状态成功
			try {
				// Parsed before the success check so the server's message can be shown on refusal;
				// a body without message throws and no toast appears.
				JSONObject object = new JSONObject(result);
				if(UtilJSONHelper.isSuccess(result)){
					UIHelper.showToast(this, "操作成功", false);
					finish();
				} else {
					UIHelper.showToast(this, object.getString("message"), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		// Same toast for both requests; a failed fetch leaves tuiHuo null.
		UIHelper.showToast(this, "服务器连接失败", false);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Other IDs leave istate unchanged.
		switch (checkedId) {
		case R.id.rb_tuihuanhuo_tongyi:
			istate = 1;
			break;
		case R.id.rb_tuihuanhuo_jujue:
			istate = -1;
			break;
		}
	}

}
