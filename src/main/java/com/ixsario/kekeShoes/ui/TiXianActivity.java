/*
 * Withdrawal screen for earnings: it shows the available balance, lets the user pick one of two
 * payout methods, and submits an amount, account and name. onCreate reads the user ID and the
 * balance from the shared user, so a user must be logged in when it opens. The commit tap
 * validates the fields in order, stops at the first failure with a toast, and posts one request;
 * on success the shared user's blocked and available amounts are adjusted and the screen closes.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 提现界面
 */
public class TiXianActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback,View.OnClickListener{
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	private ImageView img_titlebar_back;
	private TextView title_name;
	
	private HttpUtilHelper httpUtilHelper;
	private UtilProgressDialog dialog;
	private TextView tv_tixian_keti_money;
	private ClearEditText cet_tixian_money;
	private ClearEditText cet_tixian_ka;
	private ClearEditText cet_tixian_name;
		
	private Button btn_tixian_commit;
	
	private int iClientID;//用户ID
	/**
	 * Snapshot of the balance taken in inintView; stays 0.00 when there is no user.
	 */
	private double availableSalary = 0.00;//可用余额
	
	private String str_money;//提款金额
	private String str_kahao;//卡号/支付宝号
	private String str_name;//真实姓名
	public static final int TIXIAN = 0;	//提现
	
	
	/**
	 * Switched by the two method buttons, which also swap their red and white backgrounds; sent
	 * unchanged as sMethod.
	 */
	private String sMethod = "支付宝";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		MyApplication.addActivity(this);
		// Read before the null check in inintView, so MyApplication.user must already be set here.
		iClientID = MyApplication.user.ID;
		inintView();
	}
	
	private void inintView(){
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		httpUtilHelper = new HttpUtilHelper(this, this);
		dialog = new UtilProgressDialog(this, false);
		
		title_name = (TextView) findViewById(R.id.tv_title_name);
		title_name.setText("收益提现");
		img_titlebar_back = (ImageView) findViewById(R.id.img_titlebar_back);
		img_titlebar_back.setVisibility(View.VISIBLE);
		img_titlebar_back.setOnClickListener(this);
		
		//提交
		btn_tixian_commit = (Button) findViewById(R.id.btn_tixian_commit);
		btn_tixian_commit.setOnClickListener(this);
		
		tv_tixian_keti_money = (TextView) findViewById(R.id.tv_tixian_keti_money);
		cet_tixian_money = (ClearEditText) findViewById(R.id.cet_tixian_money);
		cet_tixian_ka = (ClearEditText) findViewById(R.id.cet_tixian_ka);
		cet_tixian_name = (ClearEditText) findViewById(R.id.cet_tixian_name);
		
		if(MyApplication.user != null){
			availableSalary = MyApplication.user.dAvailableSalary;
		}
		tv_tixian_keti_money.setText(Utils.setTwocount(availableSalary));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tixian_way_alipay:
			sMethod = "支付宝";
			findViewById(R.id.btn_tixian_way_alipay).setBackgroundResource(R.drawable.shape_box_red);
			findViewById(R.id.btn_tixian_way_yinlian).setBackgroundResource(R.drawable.shape_box_white);
			break;
		case R.id.btn_tixian_way_yinlian:
			sMethod = "银联";
			findViewById(R.id.btn_tixian_way_alipay).setBackgroundResource(R.drawable.shape_box_white);
			findViewById(R.id.btn_tixian_way_yinlian).setBackgroundResource(R.drawable.shape_box_red);
			break;
		case R.id.btn_tixian_commit://验证提现信息并提交
			str_money = cet_tixian_money.getText().toString().trim();
			str_kahao = cet_tixian_ka.getText().toString().trim();
			str_name = cet_tixian_name.getText().toString().trim();
			if(!Utils.isNotEmpty(str_money)){
				UIHelper.showToast(this, "请输入提现金额", false);
				return;
			}
			// Accepts digits with at most one dot, including a leading or trailing one: 12, 12.,
			// 12.5 and .5 pass; -3, 1.2.3 and 1e2 fail.
			if(!str_money.matches("\\d+\\.?\\d*|\\.\\d+")){
				UIHelper.showToast(this, "请输入正确的提现金额", false);
				return;
			}
			// The limit is the balance text on screen parsed back to a double, not availableSalary. The
			// amount is checked before account and name, so an oversized amount is reported first.
			if(Double.parseDouble(tv_tixian_keti_money.getText().toString()) < Double.parseDouble(str_money)){
				// The test is strictly less-than, so with 100.00 shown, 100 passes and 100.5 is
				// refused.
				UIHelper.showToast(this, "提取金额超过可用金额", false);
				return;
			}
			if(!Utils.isNotEmpty(str_kahao)){
				UIHelper.showToast(this, "请输入账号/卡号", false);
				return;
			}
			if(!Utils.isNotEmpty(str_name)){
				UIHelper.showToast(this, "请输入姓名", false);
				return;
			}
			// Account and name are escaped with JSONObject.quote; the amount sits between plain
			// quotes and the regex check keeps it to digits and a dot. iSource, sUserName and
			// iMoneySource are fixed values.
			String sInput = "{\"dPrice\":\""+str_money+"\",\"sCardID\":"+JSONObject.quote(str_kahao)+",\"sCardName\":"+JSONObject.quote(str_name)+",\"sMethod\":\""+sMethod+"\","+
							"\"iSource\":\"3\",\"iClientID\":\""+iClientID+"\",\"sUserName\":\"\",\"iMoneySource\":\"2\"}";
			httpUtilHelper.doCommandHttp(ConfigUrl.ClientCashAdvance_Add, sInput, ConfigUrl.DoCommand, TIXIAN);				//提款
			// Closed again in both callbacks.
			dialog.showDialog();
			break;
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void successCallback(int tab, String result) {
		dialog.closeDialog();
		switch (tab) {
		case TIXIAN:
			// On failure the screen stays open with the entered values, so the user can submit
			// again.
			if(UtilJSONHelper.isSuccess(result)){
				UIHelper.showToast(this, "申请提现已提交", false);
				// str_money still holds the submitted amount; it is only reassigned on the next
				// commit tap. The amount is added to the blocked total on the shared user and taken
				// off its available earnings.
				MyApplication.user.dBlockSalaryCashAdv += Double.parseDouble(str_money);
				MyApplication.user.dAvailableSalary -= Double.parseDouble(str_money);
				// Shown from the snapshot minus the amount, e.g. 100.00 and 30 give 70.00, just
				// before the screen closes.
				tv_tixian_keti_money.setText(Utils.setTwocount(availableSalary-Double.parseDouble(str_money)));
				finish();
			} else {
				UIHelper.showToast(this, "申请提现失败", false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		switch (tab) {
		case TIXIAN:
			// Network failure; nothing in the shared user changes.
			UIHelper.showToast(this, "申请提现失败,请检查网络是否连接正常", false);
			break;
		default:
			break;
		}
	}

	
}
