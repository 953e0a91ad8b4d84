/*
 * Lets the user pick one of three payment options and confirm the choice. onCreate sets the
 * layout, then initView looks up the views, and only after that can viewEvent attach this activity
 * as click listener to the close icon, the three option rows and the confirm button. onClick
 * routes each tap by view ID: option taps swap the check images and set isSelect, and the confirm
 * branch reads that flag.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.Utils;

public class ChooseOtherPaymentActivity extends BaseActivity implements
		View.OnClickListener {
	/** 关闭该页面 */
	private ImageView img_other_pament_close;
	/** 微信支付 */
	private ImageView img_wechat_choose;
	/** 银联支付 */
	private ImageView img_unionpay_choose;
	/** 支付宝 */
	private ImageView img_alipay_choose;
	/** 微信点击区域 */
	private LinearLayout ll_wechat_payment;
	/** 银联点击区域 */
	private LinearLayout ll_unionpay_payment;
	/** 支付宝点击区域 */
	private LinearLayout ll_alipay_payment;
	/** 使用其他支付 */
	private Button btn_choose_payment_ok;
	/** 是否已选择支付方式 */
	private boolean isSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_other_payment);
		initView();
		viewEvent();

	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		img_other_pament_close = (ImageView) findViewById(R.id.img_other_pament_close);
		img_wechat_choose = (ImageView) findViewById(R.id.img_wechat_choose);
		img_unionpay_choose = (ImageView) findViewById(R.id.img_unionpay_choose);
		img_alipay_choose = (ImageView) findViewById(R.id.img_alipay_choose);
		ll_wechat_payment = (LinearLayout) findViewById(R.id.ll_wechat_payment);
		ll_unionpay_payment = (LinearLayout) findViewById(R.id.ll_unionpay_payment);
		ll_alipay_payment = (LinearLayout) findViewById(R.id.ll_alipay_payment);
		btn_choose_payment_ok = (Button) findViewById(R.id.btn_choose_payment_ok);
	}

	/**
	 * 设置点击事件
	 */
	private void viewEvent() {
		img_other_pament_close.setOnClickListener(this);
		ll_wechat_payment.setOnClickListener(this);
		ll_unionpay_payment.setOnClickListener(this);
		ll_alipay_payment.setOnClickListener(this);
		btn_choose_payment_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_other_pament_close:
			finish();
			break;
		// Each option branch gives its own image the selected drawable and the other two the
		// unselected one, so after any option tap exactly one option shows as chosen, like a radio
		// group built by hand.
		case R.id.ll_wechat_payment:// 选择微信发起支付
			isSelect = true;
			img_wechat_choose.setImageResource(R.drawable.img_select);
			img_unionpay_choose.setImageResource(R.drawable.img_unselect);
			img_alipay_choose.setImageResource(R.drawable.img_unselect);
			break;
		case R.id.ll_unionpay_payment:
			isSelect = true;
			img_wechat_choose.setImageResource(R.drawable.img_unselect);
			img_unionpay_choose.setImageResource(R.drawable.img_select);
			img_alipay_choose.setImageResource(R.drawable.img_unselect);
			break;
		case R.id.ll_alipay_payment:
			isSelect = true;
			img_wechat_choose.setImageResource(R.drawable.img_unselect);
			img_unionpay_choose.setImageResource(R.drawable.img_unselect);
			img_alipay_choose.setImageResource(R.drawable.img_select);
			break;
		// Only the empty case is handled here: with no option picked, a toast asks the user to
		// choose one; once an option is picked, this branch shows nothing.
		case R.id.btn_choose_payment_ok:// 确认
			if (!isSelect) {// 未选择支付方式
				Utils.showToast(ChooseOtherPaymentActivity.this, "请选择一种支付方式");
			}
			break;

		default:
			break;
		}

	}
}
