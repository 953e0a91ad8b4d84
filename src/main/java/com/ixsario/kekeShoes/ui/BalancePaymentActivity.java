/*
 * Balance-payment screen for one order, whose id comes in the "orderID" string extra. It shows the
 * user's balance from MyApplication.user.dPrice and, on creation, asks the server for the order's
 * data through HttpUtilHelper behind a progress dialog. Recharge opens SelectPayWayActivity for a
 * result, the other-payment link opens ChooseOtherPaymentActivity, and cancel or back closes the
 * screen. Replies arrive in successCallback or errorCallback, and both close the dialog.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;

/**
 * 功能描述：余额支付
 */
public class BalancePaymentActivity extends BaseActivity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
    /**
     * Tag for the order fetch, handed back as tab in the callbacks.
     */
    public static final int  GET_ORDER_INFO=0;
    private TextView title_name;//页面名称
    private Button btn_balance_recharge;//去充值
    private TextView tv_balance;//余额
    private TextView tv_choose_other_payment;//选择其他支付方式
    private ImageView img_titlebar_back;//返回
    private Button btn_payment_ok;//确定支付
    private Button btn_payment_cancel;//取消支付
    private UtilProgressDialog dialog;
    private HttpUtilHelper utilHelper;
    private String orderID;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_balance_payment);
        orderID = getIntent().getStringExtra("orderID");
        // Order matters: initView creates the views, dialog and HTTP helper that viewEvent and
        // getOrderInfo then use.
        initView();
        viewEvent();
        getOrderInfo(orderID);//获取订单信息
    }

    /**
     * 初始化控件
     */
    private void initView() {
        dialog = new UtilProgressDialog(BalancePaymentActivity.this, false);
        utilHelper = new HttpUtilHelper(BalancePaymentActivity.this, this);
        title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_choose_other_payment = (TextView) findViewById(R.id.tv_choose_other_payment);
        img_titlebar_back = (ImageView) findViewById(R.id.img_titlebar_back);
        btn_balance_recharge = (Button) findViewById(R.id.btn_balance_recharge);
        btn_payment_ok = (Button) findViewById(R.id.btn_payment_ok);
        btn_payment_cancel = (Button) findViewById(R.id.btn_payment_cancel);
    }

    /**
     * 初始化控件点击事件
     */
    private void viewEvent(){
        title_name.setText(R.string.str_tv_department_balance_payment);
        // Appending "" turns the balance into a String, so the text overload of setText is used.
        tv_balance.setText(MyApplication.user.dPrice+"");
        tv_choose_other_payment.setOnClickListener(this);
        img_titlebar_back.setVisibility(View.VISIBLE);
        img_titlebar_back.setOnClickListener(this);
        btn_balance_recharge.setOnClickListener(this);
        btn_payment_ok.setOnClickListener(this);
        btn_payment_cancel.setOnClickListener(this);
    }

    /**
     * 根据订单id获取订单信息
     * @param orderID
     */
    private void getOrderInfo(String orderID) {
        // Order id "42" gives {"ID": "42"}; a missing extra makes the value the text "null"
        // through string concatenation.
        String sInput = "{\"ID\": \"" + orderID + "\"}";
        utilHelper.doCommandHttp(ConfigUrl.Orders_Get, sInput,
                ConfigUrl.DoCommand, GET_ORDER_INFO);
        dialog.showDialog();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_balance_recharge:
                Intent intentBalance = new Intent(this, SelectPayWayActivity.class);
                // Started for a result with request code 0.
                startActivityForResult(intentBalance, 0);
                break;

            case R.id.tv_choose_other_payment:
                Intent intent_other_payment = new Intent(this,ChooseOtherPaymentActivity.class);
                startActivity(intent_other_payment);
                break;

            case R.id.btn_payment_cancel:
                finish();
                break;

            case R.id.img_titlebar_back:
                finish();
                break;
        }
    }

    @Override
    public void successCallback(int tab, String result) {
        dialog.closeDialog();
        // Only the default branch exists, so a reply of any tab just closes the dialog.
        switch (tab){
            default:
                break;
        }
    }

    @Override
    public void errorCallback(int tab) {
        // A failure only closes the dialog and shows a toast; the screen stays open.
        dialog.closeDialog();
        UIHelper.showToast(BalancePaymentActivity.this, "服务器连接失败，请检查网络重试", false);
    }
}
