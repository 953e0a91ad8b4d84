/*
 * Shows the logged-in user's available balance, a paged list of recharge records and the current
 * recharge promotion text, and opens the pay-way screen with an entered amount. Each resume with a
 * user present clears the list, rebuilds the views and requests page 1, and pulling up requests
 * the next page. Both requests go through one HttpUtilHelper and come back to successCallback or
 * errorCallback, tagged GET_BALANCE_LIST or CLIENTRECHARGE_GETACTION. The promotion request is
 * sent from the list callback, not on its own. The screen and the adapter share record_lists, so
 * rows are appended in place and the adapter is notified.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.LookBalanceMingXiAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.RechargeRecord;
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
import org.json.JSONObject;

/**
 * 查看账户余额页面
 *
 */
public class UserCenterLookBalanceActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback {
    /**
     * Copied from MyApplication.user in onResume; while no user is logged in it stays null and
     * nothing is loaded.
     */
    private User user;
    @ViewInject(R.id.ll_title_set)
    private LinearLayout llLayout;          // 图片
    @ViewInject(R.id.img_titlebar_back)
    private ImageView ivBack;               // 返回
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitle;               // 标题
    @ViewInject(R.id.mxv_usercenter_balance_look)
    private MyXlistView mlv;                // 账户明细
    private HttpUtilHelper httpUtilHelper;
    private UtilProgressDialog progressDialog;
    @ViewInject(R.id.tv_usercenter_balance_money)
    private TextView tvBanceMoney;          // 账户余额
    @ViewInject(R.id.et_usercenter_balance_czmoney)
    private EditText etBanceMoney;          // 账户充值金额
    @ViewInject(R.id.tv_usercenter_miaoshu)
    private TextView tvMiaoShu;             // 充值送余额
    private LookBalanceMingXiAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared and appended to in place, so the adapter
     * keeps seeing the same instance.
     */
    private List<RechargeRecord> record_lists = new ArrayList<>();
    /**
     * One-based page number sent with each list request; reset to 1 on resume, raised on load-more
     * and lowered again when a load-more request fails.
     */
    private int iPageIndex = 1;
    private int iPageSize = 10;
    private int iClientID;
    /**
     * Request tags passed to doCommandHttp and handed back as tab in the callbacks, so the two
     * replies can be told apart.
     */
    public final static int GET_BALANCE_LIST = 0;
    public final static int CLIENTRECHARGE_GETACTION = 1;
    @ViewInject(R.id.ptr_scrollview)
    private ScrollView ptr_scrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_lookbalance);
        MyApplication.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyApplication.user != null) {
            user = MyApplication.user;
            iClientID = user.ID;
            if (record_lists.size() > 0) {
                record_lists.clear();
            }
            iPageIndex = 1;
            // Views are injected and the adapter and listener recreated on every such resume,
            // which also re-enables pull-up loading after an earlier last page turned it off.
            inintView();
            getBalanceList();
        }
    }

    /**
     * 初始化页面
     */
    private void inintView() {
        ViewUtils.inject(this);
        httpUtilHelper = new HttpUtilHelper(this, this);
        progressDialog = new UtilProgressDialog(this, false);
        llLayout.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("查看账户余额");
        if (user != null) {
            // The balance is read from the shared MyApplication.user, so a balance changed
            // elsewhere shows on the next resume.
            tvBanceMoney.setText(Utils.setTwocount(MyApplication.user.dAvailablePrice));
        }

        adapter = new LookBalanceMingXiAdapter(UserCenterLookBalanceActivity.this, record_lists);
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
                getBalanceList();
            }
        });
    }

    /**
     * 获取活动描述
     */
    private void clientRechargeGetAction() {
        String sInput = "";
        httpUtilHelper.doCommandHttp(ConfigUrl.ClientRecharge_GetAction, sInput, ConfigUrl.DoCommand,
                CLIENTRECHARGE_GETACTION);
        progressDialog.showDialog();
    }

    /**
     * 获取账户金额明细
     */
    private void getBalanceList() {
        // The body is built by concatenation with every number quoted; page 2 for client 7 reads
        // {"iPageIndex":"2","iPageSize":"10","iClientID":"7","sSortField":"dChangeTime","iOrderType":"1"}.
        String sInput = "{\"iPageIndex\":\"" + iPageIndex + "\",\"iPageSize\":\"" + iPageSize + "\",\"iClientID\":\""
                + iClientID + "\",\"sSortField\":\"dChangeTime\",\"iOrderType\":\"1\"}";
        httpUtilHelper.doCommandHttp(ConfigUrl.ClientRecharge_GetList, sInput, ConfigUrl.DoCommand, GET_BALANCE_LIST);

        // Only the first page shows the blocking dialog; later pages show none, and every callback
        // closes it.
        if (iPageIndex == 1) {
            progressDialog.showDialog();
        }
    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_titlebar_back:// 返回
                this.finish();
                break;
            case R.id.ll_title_set:// 图片
            case R.id.img_titlebar_function:// 图片
                Utils.showPopWindow(this, llLayout);
                break;
            case R.id.btn_usercenter_balance_chongzhi_commint:// 充值提交
                String payMoney = etBanceMoney.getText().toString().trim();
                // The toast is shown when Utils.isNotEmpty returns false for the trimmed amount.
                // Otherwise the amount text goes to the payment screen as "dPrice".
                if (!Utils.isNotEmpty(payMoney)) {
                    UIHelper.showToast(this, "请输入充值金额", false);
                    break;
                }
                Intent intentBalance = new Intent(this, SelectPayWayActivity.class);
                intentBalance.putExtra("dPrice", payMoney);
                startActivityForResult(intentBalance, 0);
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
        switch (tab) {
            case GET_BALANCE_LIST:// 获取账户余额明细回调
                RechargeRecord record;
                // Parsing runs only when Utils.isNotEmpty returns true and the body is not the
                // literal "{}".
                if (Utils.isNotEmpty(result) && !result.equals("{}")) {
                    try {
                        // An empty list means this is the first page since the last resume, so the
                        // promotion text is requested once here, before the rows are parsed.
                        if (record_lists.size() == 0 || record_lists == null) {
                            clientRechargeGetAction();
                        }
                        JSONObject jo = new JSONObject(result);
                        JSONArray ja = jo.getJSONArray("rows");
                        for (int i = 0; i < ja.length(); i++) {
                            record = UtilJSONHelper.getSingleBean(ja.getString(i), RechargeRecord.class);
                            record_lists.add(record);

                        }
                        adapter.notifyDataSetChanged();
                        // A short page marks the end: with 10 per page, a reply of 7 rows turns
                        // off pull-up loading and shows the finished toast; if the last page is
                        // exactly full, the next request returns 0 rows and ends it then.
                        if (ja.length() < iPageSize) {
                            mlv.setPullLoadEnable(false);
                            UIHelper.showToast(this, "数据加载完毕！", false);
                        }
                        // Page 1 is started by onResume, not by the footer, so only later pages
                        // have a load-more to stop.
                        if (iPageIndex > 1) {
                            mlv.stopLoadMore();
                        }
                    } catch (Exception e) {
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case CLIENTRECHARGE_GETACTION:// 获取描述回调
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject rows = jo.getJSONObject("rows");
                    JSONArray tableArr = rows.getJSONArray("Table");
                    String strMiaoShu = "";
                    // Remarks are joined with commas and no trailing comma: rows "A" and "B" give
                    // "A,B".
                    for (int i = 0; i < tableArr.length(); i++) {
                        if (i == tableArr.length() - 1) {
                            strMiaoShu += tableArr.getJSONObject(i).getString("sRemark");

                        } else {
                            strMiaoShu += tableArr.getJSONObject(i).getString("sRemark") + ",";

                        }
                    }
                    JSONArray tableArr1 = rows.getJSONArray("Table1");
                    for (int i = 0; i < tableArr1.length(); i++) {
                    }
                    // The "充值送余额:" text is used when Utils.isNotEmpty returns true for the joined
                    // remarks. Otherwise "暂无充值活动" is shown.
                    if (Utils.isNotEmpty(strMiaoShu)) {
                        tvMiaoShu.setText("充值送余额:" + strMiaoShu.trim());
                    } else {
                        tvMiaoShu.setText("暂无充值活动");
                    }
                } catch (Exception e) {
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
        // Every failed request, list or activity, ends here with the same network message. A
        // failed load-more frees the footer and asks for the same page again next time.
        progressDialog.closeDialog();
        if (tab == GET_BALANCE_LIST && iPageIndex > 1) {
            mlv.stopLoadMore();
            iPageIndex--;
        }
        UIHelper.showToast(this, "数据请求失败，请检查网络是否连接正常", false);
    }

}
