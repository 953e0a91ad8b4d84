/*
 * Shows the signed-in user's K-coin log in a paged list, lets the user gift K-coins to a phone
 * number, and works out the price of K-coins typed for purchase. onCreate takes the client ID from
 * MyApplication.user, wires the views and asks for page 1 of the log. Each log reply in
 * successCallback appends rows to lists and then requests the conversion rate, which fills iKCoin
 * for the text watcher's price. A gift request, once it succeeds, lowers the locally held balance
 * and saves the phone number through DBhelper. Every request goes through the one HttpUtilHelper,
 * and its reply is routed back by the tab constant sent with it.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.LookKBMingXiAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.HistoryBook;
import com.ixsario.kekeShoes.entity.KCoin;
import com.ixsario.kekeShoes.utils.DBhelper;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.MyXlistView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function：查看K币
 */
public class LookKBActivity extends BaseActivity implements
        View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
    /**
     * Tab sent with the log request; successCallback and errorCallback match on it to route that
     * reply.
     */
    public static final int GET_KB_LIST = 0;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitle;
    @ViewInject(R.id.img_titlebar_back)
    private ImageView ivBack;
    @ViewInject(R.id.mxv_lookkb)
    private MyXlistView mlv;
    private LookKBMingXiAdapter adapter;
    private List<KCoin> lists = new ArrayList<KCoin>();
    private UtilProgressDialog progressDialog;
    private HttpUtilHelper httpUtilHelper;
    /**
     * Page of the log to request, starting at 1; load-more raises it and errorCallback lowers it
     * again when a later page fails.
     */
    private int iPageIndex = 1;
    private int iPageSize = 10;
    /**
     * Stays 0 when no user is signed in at creation, and is then sent as the client ID in every
     * request.
     */
    private int iClientID;
    private DBhelper dBhelper;
    @ViewInject(R.id.et_lookkb_song_kbnum)
    private EditText etKBnum;
    @ViewInject(R.id.et_lookkb_song_zhanghao)
    private EditText etZhangHu;
    @ViewInject(R.id.tv_lookkb_history)
    private TextView tvHistory;
    private String strKBnum;
    private String strPhone;
    @ViewInject(R.id.tv_look_num)
    private TextView tvKBnum;
    /**
     * Request code for the history screen; onActivityResult does not check it, so any returned
     * data fills the account field.
     */
    private static final int LOOK_KB_ACTIVITY = 100;
    @ViewInject(R.id.ll_title_set)
    private LinearLayout llLayout;
    @ViewInject(R.id.et_dealer_center_chongzhikb_num)
    private EditText edit_kcoin_num;
    @ViewInject(R.id.tv_dealer_center_lookkb_paymoney)
    private TextView tv_pay_money;
    @ViewInject(R.id.btn_dealer_center_chongzhi_commint)
    private Button btn_chongzhi_commit;
    private static final int KCOINPRESENT_ADD = 1;
    private static final int KB_SET=2;
    /**
     * K-coins per unit of money, read from the settings reply; while it is 0 the text watcher
     * computes no price.
     */
    private int iKCoin=0;
    /**
     * A double, so the price division is floating-point: 25 K-coins at a rate of 10 gives 2.5, not
     * 2.
     */
    private double KCoinCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookkb);
        MyApplication.addActivity(this);
        // Without a user the client ID keeps its default of 0.
        if (MyApplication.user != null) {
            iClientID = MyApplication.user.ID;
        }
        inintView();
        getKBList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.user != null) {
            // Set on every resume, so the balance shown is read again from MyApplication.user
            // after returning from another screen.
            tvKBnum.setText(MyApplication.user.iKbi + "个");
        }
    }

    private void inintView() {
        // Must run first, because every injected view used below is null until it does.
        ViewUtils.inject(this);
        llLayout.setVisibility(View.VISIBLE);
        dBhelper = new DBhelper(this);
        httpUtilHelper = new HttpUtilHelper(this, this);
        progressDialog = new UtilProgressDialog(this, false);
        tvHistory.setFocusable(true);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvTitle.setText("查看K币");
        tvHistory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvHistory.setOnClickListener(this);
        adapter = new LookKBMingXiAdapter(this, lists);
        mlv.setAdapter(adapter);
        // Load-more stays on until a short or empty page turns it off in successCallback.
        mlv.setPullLoadEnable(true);
        mlv.setXListViewListener(new MyXlistView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The index is raised before the request, so the reply handler and errorCallback
                // both see the page that was asked for.
                ++iPageIndex;
                getKBList();
            }
        });
        edit_kcoin_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows "0.00" instead of being parsed.
                if(!edit_kcoin_num.getText().toString().equals("")){
                    KCoinCount=Integer.parseInt(edit_kcoin_num.getText().toString());
                    if(iKCoin!=0){
                        // Example: typing 100 with iKCoin 10 gives 100 / 10 = 10.0, which
                        // Utils.setTwocount formats for display; the price is not updated while
                        // the rate is still 0.
                        tv_pay_money.setText(""+Utils.setTwocount((KCoinCount/iKCoin)));
                    }
                }else{
                    tv_pay_money.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * K币明细列表
     */
    private void getKBList() {
        // The JSON is built by hand, with page values quoted as strings; rows are sorted on
        // dApplyTime with iOrderType 1.
        String sInput = "{\"iPageIndex\":\"" + iPageIndex + "\","
                + "\"iPageSize\":\"" + iPageSize + "\","
                + "\"iClientID\":\"" + iClientID + "\","
                + "\"sSortField\":\"dApplyTime\","
                + "\"iOrderType\":\"1\"}";
        httpUtilHelper.doCommandHttp(ConfigUrl.KCoinLog_GetList, sInput,
                ConfigUrl.DoCommand, GET_KB_LIST);
        // Only the first page shows the blocking dialog; later pages rely on the list footer.
        if (iPageIndex == 1) {
            progressDialog.showDialog();
        }
    }
    // 获取K币信息
    private void getKbInfo() {
        // The conversion rate is fetched only from the GET_KB_LIST success path, after each list
        // response.
        String sInput = "{\"ID\":\"" + iClientID + "\"}";
        // Its reply is handled under KB_SET, where iKCoin is set.
        httpUtilHelper.doCommandHttp(ConfigUrl.OtherSettings_Get,
                sInput, ConfigUrl.DoCommand, KB_SET);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dealer_center_chongzhi_commint:
                // Utils.isNotEmpty gates the purchase; an empty count only shows a toast.
                if(!Utils.isNotEmpty(edit_kcoin_num.getText().toString())){
                    UIHelper.showToast(this, "K币数量不能为空", false);
                }else{
                    Intent intentBalance = new Intent(this,SelectPayWayActivity.class);
                    intentBalance.putExtra("KBCount", edit_kcoin_num.getText().toString());
                    // The price is passed as the displayed text, so it is "0.00" or stale if the
                    // rate has not arrived.
                    intentBalance.putExtra("dPrice",tv_pay_money.getText().toString());
                    startActivityForResult(intentBalance, 0);
                }
                break;
            case R.id.tv_lookkb_history:
                // The history screen's result comes back through onActivityResult with request
                // code LOOK_KB_ACTIVITY.
                Intent intent = new Intent(this, HistoryBooksListActivity.class);
                startActivityForResult(intent, LOOK_KB_ACTIVITY);
                break;
            case R.id.btn_lookkb_commint:
                // Both inputs are trimmed and kept in fields, because the success reply reads
                // strKBnum and strPhone later.
                strKBnum = etKBnum.getText().toString().trim();
                strPhone = etZhangHu.getText().toString().trim();
                if (!Utils.isNotEmpty(strKBnum)) {
                    UIHelper.showToast(LookKBActivity.this, "请输入赠送K币数量", false);
                    return;
                }
                // Also rejects the literal "0".
                if (!Utils.isNotEmpty(strKBnum) || strKBnum.equals("0")) {
                    UIHelper.showToast(LookKBActivity.this, "请输入赠送K币数量", false);
                    return;
                }
                // The phone must be non-empty and pass Utils.isValidPhoneNum.
                if (!Utils.isNotEmpty(strPhone)||!Utils.isValidPhoneNum(strPhone)) {
                    UIHelper.showToast(LookKBActivity.this, "请输入有效的手机号码", false);
                    return;
                }
                // iCount is sent quoted as text, while iClientId is sent as a bare number.
                String sInput = "{\"sPhone\": \""
                        + strPhone
                        + "\",\"iCount\":\""
                        + strKBnum + "\",\"iClientId\":"
                        + iClientID + "}";
                httpUtilHelper.doCommandHttp(
                        ConfigUrl.KCoinPresent_Add, sInput, ConfigUrl.DoCommand,
                        KCOINPRESENT_ADD);
                // Closed in successCallback or errorCallback when the reply arrives.
                progressDialog.showDialog();
                break;
            case R.id.img_titlebar_back:
                finish();
                break;
            case R.id.img_titlebar_function:
            case R.id.ll_title_set:
                // The title-bar area and its function icon both open the same pop-up.
                Utils.showPopWindow(this, llLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public void successCallback(int tab, String result) {
        // Closed first for every tab, including the rate reply, which never opened it.
        progressDialog.closeDialog();
        JSONObject jsonObject;
        switch (tab) {
            case KB_SET:
                if (Utils.isNotEmpty(result)) {
                    // A literal "{}" counts as no data, the same as an empty reply.
                    if (!result.equals("{}")) {
                        try {
                            jsonObject =new JSONObject(result);
                            // Item is read as a string and parsed again as its own object before
                            // iKCoin is taken.
                            JSONObject object=new JSONObject(jsonObject.getString("Item"));
                            iKCoin=object.getInt("iKCoin");
                            // A rate of 0 is reported as a failure, and the price stays
                            // uncomputed.
                            if(iKCoin==0){
                                UIHelper.showToast(this, "获取信息失败", false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UIHelper.showToast(this, "获取信息失败", false);
                        }
                    }else{
                        UIHelper.showToast(this, "获取信息失败", false);
                    }
                }else{
                    UIHelper.showToast(this, "获取信息失败", false);
                }
                break;
            case GET_KB_LIST:
                if (Utils.isNotEmpty(result)) {
                    if (!result.equals("{}")) {
                        try {
                            jsonObject = new JSONObject(result);
                            JSONArray array = jsonObject
                                    .getJSONArray("rows");
                            for (int i = 0; i < array.length(); i++) {
                                // Each row string is mapped to a KCoin and appended; lists is the
                                // adapter's own list, so notifying redraws it.
                                KCoin coin = UtilJSONHelper.getSingleBean(array.getString(i), KCoin.class);

                                lists.add(coin);
                            }
                            adapter.notifyDataSetChanged();
                            // A page shorter than iPageSize marks the end, for example 7 rows with
                            // a page size of 10, and load-more is turned off.
                            if (array.length() < iPageSize) {
                                mlv.setPullLoadEnable(false);
                                UIHelper.showToast(this, "数据加载完毕！", false);
                            }
                            // Only later pages have a footer load in progress to stop.
                            if (iPageIndex > 1) {
                                mlv.stopLoadMore();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing threw, so rows added before the failure are still
                        // shown.
                        adapter.notifyDataSetChanged();
                    }
                }
                if (!Utils.isNotEmpty(result) || result.equals("{}")) {
                    // An empty reply ends the log: the footer stops and no further page is asked.
                    mlv.setPullLoadEnable(false);
                }
                // Runs after the rows are handled even when parsing threw or the log is empty, so
                // the rate is still requested.
                getKbInfo();
                break;
            case KCOINPRESENT_ADD:
                if (UtilJSONHelper.isSuccess(result)) {
                    UIHelper.showToast(this, "赠送成功", false);
                    // Subtracts the count still held in strKBnum from the click; the balance is
                    // changed only locally.
                    MyApplication.user.iKbi = MyApplication.user.iKbi
                            - Integer.parseInt(strKBnum);
                    tvKBnum.setText(MyApplication.user.iKbi + "个");
                    etKBnum.setText("");
                    // A history record is inserted only when dBhelper.isAdd returns true for this
                    // phone and user ID pair.
                    if (dBhelper.isAdd(strPhone,
                            MyApplication.user.ID+"")) {
                        HistoryBook historyBook = new HistoryBook();
                        historyBook.phone = strPhone;
                        historyBook.clientID = MyApplication.user.ID+"";
                        dBhelper.insertGoods(historyBook);
                    }
                } else {
                    try {
                        jsonObject = new JSONObject(result);
                        // On failure the server's own message is shown; a reply that is not JSON
                        // is only logged.
                        UIHelper.showToast(this, jsonObject.getString("message"), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void errorCallback(int tab) {
        progressDialog.closeDialog();
        // Only a failed later page of the log is undone; a failed first page or other tab only
        // closes the dialog.
        if (tab == GET_KB_LIST && iPageIndex > 1) {
            // The failed page is asked again by the next pull: the footer stops and the index
            // goes back.
            --iPageIndex;
            mlv.stopLoadMore();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data is used, whatever the request or result code.
        if (data != null) {
            // The extra named isSetSuccess is put into the account field.
            etZhangHu.setText(data.getStringExtra("isSetSuccess"));
        }
    }
}
