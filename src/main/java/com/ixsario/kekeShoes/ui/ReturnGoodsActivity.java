/*
 * Collects an after-sales request (goods return or refund) for one item of an order and posts it
 * to the server. onCreate takes the user ID from MyApplication.user, and the item index and order
 * item list from the launching Intent; setView then copies that item's fields into instance
 * fields. The radio group sets iType, and the reason row opens a picker that is handed
 * tv_return_result. The confirm button reads the reason and remark, then ApplyService sends a JSON
 * string tagged APPLY_SERVICE, and the HttpUtilHelper callbacks close the progress dialog and show
 * the outcome.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.OrderGoodsInfo;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReturnGoodsActivity extends BaseActivity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

    public final static int GET_ORDER_INFO = 0; //获取订单数据
    /**
     * Request tag passed to doCommandHttp and matched in successCallback's switch to tell this
     * response apart.
     */
    public final static int APPLY_SERVICE = 1; //申请售后

    private ImageView img_return_goods_close; //关闭
    private RadioGroup rg_apply_return_goods;
    private RadioButton rb_apply_return_goods; //申请退货
    private RadioButton rb_apply_return_money; //申请退款
    private TextView tv_return_result; //问题描述
    private LinearLayout ll_return_result_select; //问题描述选择
    private EditText edit_return_remarks; //备注
    private Button btn_apply_return_goods; //确认申请

    private UtilProgressDialog dialog;
    private HttpUtilHelper utilHelper;

    /**
     * Never assigned in this class, so both always go out as empty strings in the request.
     */
    private String sLogisticsName = "", sLogisticsNo = ""; //快递公司，物流单号
    /**
     * 1 means goods return and 2 means refund; starting at 1 means a request sent without touching
     * the radio group counts as a goods return.
     */
    private int iType = 1;

    /**
     * Replaced in onCreate by the list passed in the Intent.
     */
    private List<OrderGoodsInfo> orderGoods_lists = new ArrayList<OrderGoodsInfo>();
    private int orderID; //订单ID
    private int iAmount; //要退的货品数量
    private int iClient; //申请人
    private int iGoodsID; //货品ID
    private int iStandardID; //货品规格
    private String sOrderNo; //订单单号
    private double dTotalPrice; //总金额

    private String sReasons; //问题描述（原因）
    private String sSupply; //备注（补充说明）
    /**
     * Index into orderGoods_lists; it is 0 when the Intent has no "position" extra.
     */
    private int position; //点击是第几个货品下拉

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_return_goods);

        // Needs a logged-in user on MyApplication.user; this ID becomes iClientID in the request.
        iClient = MyApplication.user.ID;
        position = getIntent().getIntExtra("position", 0);
        // Unchecked cast of the "orderGoods_lists" extra; getSerializableExtra returns null if the
        // key is missing, and setView would then throw.
        orderGoods_lists = (List<OrderGoodsInfo>) getIntent().getSerializableExtra("orderGoods_lists"); //获取订单数据

        initView();
    }

    private void initView() {
        dialog = new UtilProgressDialog(this, false);
        // Passing this as the callback routes replies to successCallback and errorCallback below.
        utilHelper = new HttpUtilHelper(this, this);
        img_return_goods_close = (ImageView) findViewById(R.id.img_return_goods_close);
        rg_apply_return_goods = (RadioGroup) findViewById(R.id.rg_apply_return_goods);
        rb_apply_return_goods = (RadioButton) findViewById(R.id.rb_apply_return_goods);
        rb_apply_return_money = (RadioButton) findViewById(R.id.rb_apply_return_money);
        tv_return_result = (TextView) findViewById(R.id.tv_return_result);
        ll_return_result_select = (LinearLayout) findViewById(R.id.ll_return_result_select);
        edit_return_remarks = (EditText) findViewById(R.id.edit_return_remarks);
        btn_apply_return_goods = (Button) findViewById(R.id.btn_apply_return_goods);
        // Gives a reason even if the picker is never opened, so sReasons is not empty on submit.
        tv_return_result.setText("商品有破损"); //默认问题描述

        edit_return_remarks.setSingleLine(false); //多行显示

        img_return_goods_close.setOnClickListener(this);
        ll_return_result_select.setOnClickListener(this);
        btn_apply_return_goods.setOnClickListener(this);

        rg_apply_return_goods.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rb_apply_return_goods.getId()) {
                    iType = 1; //退货
                } else if (checkedId == rb_apply_return_money.getId()) {
                    iType = 2; //退款
                }
            }
        });

        // Must run after onCreate has set position and orderGoods_lists, because it reads both.
        setView();
    }

    private void setView() {
        // Each field comes from the single item at position; a position outside the list throws
        // IndexOutOfBoundsException.
        orderID = orderGoods_lists.get(position).iOrderID;
        iAmount = orderGoods_lists.get(position).iAmount;
        iGoodsID = orderGoods_lists.get(position).iGoodsID;
        iStandardID = orderGoods_lists.get(position).iGoodStandID;
        sOrderNo = orderGoods_lists.get(position).sOrderNo;
        dTotalPrice = orderGoods_lists.get(position).dTotalPrice;
    }

    /**
     * 申请售后
     */
    private void ApplyService() {
        //新增退货
        String sInput = "{\"iClientID\":\"" + iClient + "\",\"iAmount\":\"" + iAmount + "\",\"dTotalPrice\":\"" + dTotalPrice + "\",\"sReasons\":" + JSONObject.quote(sReasons) + ",\"sSupply\":" + JSONObject.quote(sSupply) + "," +
                "\"sLogisticsName\":\"" + sLogisticsName + "\",\"sLogisticsNo\":\"" + sLogisticsNo + "\",\"iOrderID\":\"" + orderID + "\",\"sOrderNo\":\"" + sOrderNo + "\",\"iType\":\"" + iType + "\"," +
                "\"ReFundList\":[{\"iGoodsID\":\"" + iGoodsID + "\",\"iAmount\":\"" + iAmount + "\",\"sOrderNo\":\"" + sOrderNo + "\",\"iOrderID\":\"" + orderID + "\",\"iStandardID\":\"" + iStandardID + "\"}],\"ReFundMaster\":\"" + iGoodsID + "\"}";
        // The body is built by concatenation, so each number is sent as a quoted string; for
        // example, iClient 5 and iAmount 2 give "iClientID":"5","iAmount":"2". Only sReasons and
        // sSupply go through JSONObject.quote, which escapes quotes and backslashes in user text.
        // ReFundList holds exactly one entry for the selected item, and ReFundMaster repeats its
        // goods ID.
        utilHelper.doCommandHttp(ConfigUrl.ReturnGoods_Add, sInput, ConfigUrl.DoCommand, APPLY_SERVICE);
        // Shown after the request is dispatched and closed in whichever callback fires.
        dialog.showDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_return_goods_close: //关闭窗口
                finish();
                break;
            case R.id.ll_return_result_select: //问题描述选择
                // Fixed choices; the first matches the default text set in initView.
                final String[] reasons = new String[]{"商品有破损", "商品型号不对", "质量太差"};
                // The callback body is empty, so the chosen reason is read back from
                // tv_return_result when the user confirms.
                Utils.showAlertDialogDeliver(this, reasons, tv_return_result, new Utils.MenuCallback() {
                    @Override
                    public void set(String item) {
                    }
                });
                break;
            case R.id.btn_apply_return_goods: //确认申请
                // Read at submit time so ApplyService sends the latest reason and remark.
                sReasons = tv_return_result.getText().toString();
                sSupply = edit_return_remarks.getText().toString();
                ApplyService();
                break;
            default:
                break;
        }
    }

    @Override
    public void successCallback(int tab, String result) {
        // Closed before parsing, so the dialog goes away even if the JSON below throws.
        dialog.closeDialog();
        try {
            switch (tab) {
                case APPLY_SERVICE:
                    // In both branches the server's "message" field is shown as a toast.
                    if (UtilJSONHelper.isSuccess(result)) {
                        String msg = new JSONObject(result).getString("message");
                        UIHelper.showToast(this, msg, false);
                        Intent intent = new Intent(this, ConfirmReceiptActivity.class);
                        // setResult ignores the Intent's target class; the caller simply receives
                        // result code 0 with this Intent as data.
                        setResult(0, intent);
                        finish();
                    } else {
                        String msg = new JSONObject(result).getString("message");
                        UIHelper.showToast(this, msg, false);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void errorCallback(int tab) {
        dialog.closeDialog();
        // Any transport failure shows the same generic network error text.
        UIHelper.showToast(this, getResources().getString(R.string.str_network_error), false);
    }

}
