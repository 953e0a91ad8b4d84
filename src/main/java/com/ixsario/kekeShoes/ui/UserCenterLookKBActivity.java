/*
 * Shows the user's K-coin total, a paged K-coin history and the recharge promotion, turns an
 * entered coin count into a payment amount, and redeems a scanned QR code for coins. A resume with
 * canRefresh set clears the list and requests page 1. Each page reply then requests the promotion
 * text and, when its rows parse, the coin price setting (iKCoin), so both arrive after the list.
 * Tapping scan clears canRefresh so the return from the scanner does not reload; the scan result
 * is sent as a KCOINPRESENT_SCAN request whose success adds coins to MyApplication.user and
 * reloads from page 1.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.LookKBMingXiAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.KCoin;
import com.ixsario.kekeShoes.entity.User;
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
import org.json.JSONTokener;

/**
 * K币
 *
 */
public class UserCenterLookKBActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback {
    private User user;
    @ViewInject(R.id.ll_title_saomiao)
    private LinearLayout llSaoMiao;         // 扫描图标
    @ViewInject(R.id.img_titlebar_back)
    private ImageView ivBack;               // 返回
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitle;               // 标题
    @ViewInject(R.id.mxv_usercenter_lookkb)
    private MyXlistView mlv;                // 查看K币
    private HttpUtilHelper httpUtilHelper;
    private UtilProgressDialog progressDialog;
    @ViewInject(R.id.tv_usercenter_kbnum)
    private TextView tvKbNuM;               // K币总数
    @ViewInject(R.id.tv_lookkb_miaosu)
    private TextView tv_lookkb_miaosu;             // 充值送K币
    @ViewInject(R.id.tv_usercenter_lookkb_paymoney)
    private TextView tvPayMoney;            // 支付金额
    @ViewInject(R.id.et_usercenter_chongzhikb_num)
    private EditText etNum;                 // 输入充值K币数量
    private LookKBMingXiAdapter adapter;
    private List<KCoin> lists = new ArrayList<>();
    private int iPageIndex = 1;
    private int iPageSize = 10;
    private int iClientID;
    /**
     * Coins per payment unit from the settings reply; while it is 0 the text watcher does not
     * recalculate the payment label.
     */
    private int iKCoin = 0;
    /**
     * Last entered coin count, held as a double so the division by iKCoin keeps its fraction.
     */
    private double KCoinCount = 0.0;
    /**
     * Used as the request code for the scanner, the result code expected back from it and the tag
     * of the redemption request.
     */
    private static final int KCOINPRESENT_SCAN = 100;
    private String iQid = "";// 二维码的内容
    /**
     * False from tapping scan until the next callback, so the resume that follows the scanner
     * leaves the list and views as they are.
     */
    private boolean canRefresh = true;        // 是否能刷新

    public final static int GET_KB_LIST = 0;
    public final static int KB_SET = 1;
    public final static int CLIENTRECHARGE_GETACTION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_lookkb);
        // The screen needs MyApplication.user set when it is created, since its ID is read here.
        user = MyApplication.user;
        iClientID = user.ID;
        MyApplication.addActivity(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while a scan is pending; otherwise the list, views and page counter are rebuilt
        // as on first start.
        if (canRefresh) {
            if (lists.size() > 0) {
                lists.clear();
            }
            iPageIndex = 1;
            inintView();
            getKBList();
        }

    }

    /**
     * 初始化页面
     */
    private void inintView() {
        ViewUtils.inject(this);
        httpUtilHelper = new HttpUtilHelper(this, this);
        progressDialog = new UtilProgressDialog(this, false);
        llSaoMiao.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("查看K币");
        // The total comes from the shared MyApplication.user, which the scan callback also
        // updates.
        tvKbNuM.setText(MyApplication.user.iKbi + "");

        adapter = new LookKBMingXiAdapter(UserCenterLookKBActivity.this, lists);
        mlv.setAdapter(adapter);
        mlv.setPullLoadEnable(true);
        // 设置下拉框和上拉加载监听
        mlv.setXListViewListener(new MyXlistView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                iPageIndex++;
                getKBList();
            }
        });
        // 充值K币输入框监听事件
        etNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!etNum.getText().toString().equals("")) {
                    // Example: 250 entered with iKCoin 100 gives 250.0 / 100 = 2.5, which
                    // Utils.setTwocount turns into the payment label; clearing the field sets the
                    // label to 0.00.
                    KCoinCount = Integer.parseInt(etNum.getText().toString());
                    if (iKCoin != 0) {
                        tvPayMoney.setText(Utils.setTwocount(KCoinCount / iKCoin) + "");
                    }
                } else {
                    tvPayMoney.setText("0.00");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 获取K币信息
     */
    private void getKbInfo() {
        // Only the client ID is sent; the reply's Item object carries iKCoin.
        String sInput = "{\"ID\":\"" + iClientID + "\"}";
        httpUtilHelper.doCommandHttp(ConfigUrl.OtherSettings_Get, sInput, ConfigUrl.DoCommand, KB_SET);
    }

    /**
     * 获取K币列表
     */
    private void getKBList() {
        String sInput = "{\"iPageIndex\":\"" + iPageIndex + "\",\"iPageSize\":\"" + iPageSize + "\",\"iClientID\":\""
                + iClientID + "\",\"sSortField\":\"dApplyTime\",\"iOrderType\":\"1\"}";
        httpUtilHelper.doCommandHttp(ConfigUrl.KCoinLog_GetList, sInput, ConfigUrl.DoCommand, GET_KB_LIST);
        // Only the first page shows the blocking dialog; every callback closes it.
        if (iPageIndex == 1) {
            progressDialog.showDialog();
        }
    }

    /**
     * 获取充值活动
     */
    private void clientRechargeGetAction() {
        String sInput = "";
        httpUtilHelper.doCommandHttp(ConfigUrl.ClientRecharge_GetAction, sInput, ConfigUrl.DoCommand,
                CLIENTRECHARGE_GETACTION);
        progressDialog.showDialog();
    }

    /**
     * 扫描确认赠送K币
     */
    private void kCoinPresentScan(String iClientID, String iQid) {
        String sInput;
        try {
            JSONObject input = new JSONObject();
            // Both values pass through toJsonValue, so a numeric ID is sent as a JSON number, not
            // a quoted string.
            input.put("iClientId", toJsonValue(iClientID));
            input.put("iQid", toJsonValue(iQid));
            sInput = input.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        httpUtilHelper.doCommandHttp(ConfigUrl.KCoinPresent_Scan, sInput, ConfigUrl.DoCommand, KCOINPRESENT_SCAN);
        progressDialog.showDialog();
    }

    /**
     * 将字符串转换为单个JSON值，无法完整解析时按字符串处理
     */
    private static Object toJsonValue(String value) {
        // String.valueOf turns null into "null", which the tokener reads as JSONObject.NULL.
        String text = String.valueOf(value);
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object parsed = tokener.nextValue();
            // nextClean returns '\0' only when nothing but whitespace follows the first value:
            // "42" becomes the number 42, while "42 x" or text that fails to parse is returned
            // unchanged as a string.
            if (tokener.nextClean() == '\0') {
                return parsed;
            }
        } catch (JSONException e) {
        }
        return text;
    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_titlebar_back:// 返回
                this.finish();
                break;
            case R.id.btn_usercenter_chongzhi_commint:// 确认充值
                // The toast is shown when Utils.isNotEmpty returns false for the entered count.
                if (!Utils.isNotEmpty(etNum.getText().toString())) {
                    UIHelper.showToast(this, "K币数量不能为空", false);
                    break;
                }
                Intent intentBalance = new Intent(this, SelectPayWayActivity.class);
                // The pay-way screen gets both the coin count and the amount text currently in the
                // payment label, as last set by the text watcher.
                intentBalance.putExtra("KBCount", etNum.getText().toString());
                intentBalance.putExtra("dPrice", tvPayMoney.getText().toString());
                startActivityForResult(intentBalance, 0);
                break;
            case R.id.ll_title_saomiao:// 扫描按钮
                // Set before leaving, so onResume on return skips the reload and leaves the scan
                // result to onActivityResult.
                canRefresh = false;
                Intent intentKCoin = new Intent(this, MipcaActivityCapture.class);
                startActivityForResult(intentKCoin, KCOINPRESENT_SCAN);
                break;
            default:
                break;
        }
    }

    /**
     * 成功回调
     */
    @Override
    public void successCallback(int tab, String result) {
        progressDialog.closeDialog();
        // Any reply, whichever request it answers, lets the next resume reload again.
        canRefresh = true;
        switch (tab) {
            case GET_KB_LIST:// 获取K币列表回调
                KCoin kcoin;
                if (Utils.isNotEmpty(result) && !result.equals("{}")) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        JSONArray ja = jo.getJSONArray("rows");
                        for (int i = 0; i < ja.length(); i++) {
                            kcoin = UtilJSONHelper.getSingleBean(ja.getString(i), KCoin.class);
                            lists.add(kcoin);
                        }
                        adapter.notifyDataSetChanged();
                        if (ja.length() < iPageSize) {
                            mlv.setPullLoadEnable(false);
                            UIHelper.showToast(this, "数据加载完毕！", false);
                        }
                        if (iPageIndex > 1) {
                            mlv.stopLoadMore();
                        }
                        // The coin setting is requested only when the page parsed without an
                        // exception, and again for every later page.
                        getKbInfo();
                    } catch (Exception e) {
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs after every list reply, including an empty or "{}" body.
                clientRechargeGetAction();
                break;
            case KB_SET:// 获取K币配置回调
                if (Utils.isNotEmpty(result) && !result.equals("{}")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonObj = new JSONObject(jsonObject.getString("Item"));
                        // An iKCoin of 0 is reported as a failure, and the text watcher then
                        // leaves the payment label unchanged.
                        iKCoin = jsonObj.getInt("iKCoin");
                        if (iKCoin == 0) {
                            UIHelper.showToast(this, "获取信息失败", false);
                        }
                    } catch (Exception e) {
                        UIHelper.showToast(this, "获取信息失败", false);
                    }
                } else {
                    UIHelper.showToast(this, "获取信息失败", false);
                }
                break;
            case CLIENTRECHARGE_GETACTION:// 获取活动回调
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject rows = jo.getJSONObject("rows");
                    JSONArray tableArr = rows.getJSONArray("Table");
                    String strMiaoShu = "";
                    for (int i = 0; i < tableArr.length(); i++) {
                        if (i == tableArr.length() - 1) {
                            strMiaoShu += tableArr.getJSONObject(i).getString("sRemark");

                        } else {
                            strMiaoShu += tableArr.getJSONObject(i).getString("sRemark") + ",";

                        }
                    }
                    // When Table1 has rows they replace the text built from Table: Table "A","B"
                    // with Table1 "C","D" gives "C,D"; an empty Table1 keeps "A,B".
                    JSONArray tableArr1 = rows.getJSONArray("Table1");
                    for (int i = 0; i < tableArr1.length(); i++) {
                        if (i == 0) {
                            strMiaoShu = tableArr1.getJSONObject(i).getString("sRemark");
                        } else {
                            strMiaoShu += "," + tableArr1.getJSONObject(i).getString("sRemark");
                        }
                    }
                    if (Utils.isNotEmpty(strMiaoShu)) {
                        tv_lookkb_miaosu.setText("充值送K币:" + strMiaoShu);
                    } else {
                        tv_lookkb_miaosu.setText("暂无充值活动");
                    }
                } catch (Exception e) {

                }
                break;
            case KCOINPRESENT_SCAN:// 扫描二维码获取K币回调
                if (Utils.isNotEmpty(result) && !result.equals("{}")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {// 成功
                            Utils.showToast(UserCenterLookKBActivity.this, jsonObject.getString("message"));
                            // 更改K币数量
                            int iSendKbiCount = jsonObject.getInt("iSendKbiCount");
                            // Example: a total of 50 with iSendKbiCount 20 becomes 70, both in the
                            // shared user and on screen.
                            MyApplication.user.iKbi += iSendKbiCount;
                            tvKbNuM.setText(MyApplication.user.iKbi + "");
                            // The list is emptied and reloaded from page 1 so existing rows are not
                            // shown twice.
                            if (lists.size() > 0) {
                                lists.clear();
                            }
                            iPageIndex = 1;
                            // Turned back on because an earlier short page may have switched
                            // pull-up loading off.
                            mlv.setPullLoadEnable(true);
                            // 刷新K币列表
                            getKBList();
                        } else {
                            Utils.showToast(UserCenterLookKBActivity.this, jsonObject.getString("message"));// 失败
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.closeDialog();
                    }
                } else {
                    Utils.showToast(UserCenterLookKBActivity.this, "扫描送K币失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 失败回调
     */
    @Override
    public void errorCallback(int tab) {
        progressDialog.closeDialog();
        // A failure shows no message. It re-enables reloading on resume, and a failed load-more
        // frees the footer and asks for the same page again next time.
        canRefresh = true;
        if (tab == GET_KB_LIST && iPageIndex > 1) {
            mlv.stopLoadMore();
            iPageIndex--;
        }
    }

    /**
     * 扫描返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redemption starts only when data is present and the result code, not the request code,
        // equals KCOINPRESENT_SCAN; the QR content is read from the "iQid" extra.
        if (data != null && resultCode == KCOINPRESENT_SCAN) {
            iQid = data.getStringExtra("iQid");
            kCoinPresentScan(MyApplication.user.ID + "", iQid);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
