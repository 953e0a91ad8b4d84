/*
 * Shows the signed-in user's orders by state tab and optional date range, and lets the user act on
 * each order (pay, comment, cancel, delete, confirm receipt). getOrderList() reads the checked
 * radio button, resets paging and both order lists, and calls getOrderList(boolean), which posts a
 * JSON query through HttpUtilHelper tagged ORDERS_GETMYLIST; pull-to-refresh reloads or appends
 * pages with the same filters. successCallback and errorCallback dispatch on that tag, fill
 * goodOrders and refresh the adapter, which shares that list. Row buttons report back through
 * leftClick/rightClick, which store the row position in item and the pending action in caoZuo.
 * confirmCallback reads both once the user accepts the dialog, so they must be set first.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.OrderUserAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.GoodOrder;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.PullToRefreshBase;
import com.ixsario.kekeShoes.utils.PullToRefreshScrollView;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilCustomDialog;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 
 * @ClassName: UserOrderListActivity
 * @Description: 我的订单列表界面
 */
public class UserOrderListActivity extends BaseActivity implements
        HttpUtilHelper.HttpUtilHelperCallback, OrderUserAdapter.OrderCallback,
        UtilCustomDialog.CustomDialogCallback, View.OnClickListener {
    /**
     * Request tags passed to doCommandHttp and handed back as tab in successCallback and
     * errorCallback, so one callback can tell which request answered.
     */
    private final static int ORDERS_GETMYLIST = 0;
    private final static int ORDERS_DELETE = 1;
    private final static int ORDERS_UPDATESTATE = 2;
    private final static int ORDERS_UPDATESTATE_OK = 3;
    // 开始时间
    private String startTime = "";
    // 结束时间
    private String endTime = "";
    // 开始条数
    private int iPageIndex = 1;
    // 每页的数量
    private int iPageSzie = 5;
    // 订单状态
    private String iState = "-1";
    // 客户端类型
    private String iType = "";
    /**
     * The adapter is built on this same list object, so clearing or adding here followed by
     * notifyDataSetChanged is what changes the screen; item and the click tags index into it.
     */
    private List<GoodOrder> goodOrders = new ArrayList<GoodOrder>();
    // 待评论
    private List<GoodOrder> goodOrdersPl = new ArrayList<GoodOrder>();
    /**
     * Pull down restarts at page 1 and pull up appends the next page, both keeping the current
     * state and date range.
     */
    private PullToRefreshBase.OnRefreshListener2<ScrollView> oListener2;
    // titlebar返回按钮
    @ViewInject(R.id.img_titlebar_back)
    private ImageView ivBack;
    // 显示标题
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitle;
    // 气泡的位置
    @ViewInject(R.id.ll_title_set)
    private LinearLayout llLayout;
    // 开始时间
    @ViewInject(R.id.tv_util_search_start_time)
    private TextView tvStartTime;
    // 结束时间
    @ViewInject(R.id.tv_util_search_end_time)
    private TextView tvEndTime;
    // 查询按钮
    @ViewInject(R.id.btn_util_search)
    private Button btn_util_search;
    // 拉动刷新
    @ViewInject(R.id.ptrsv_user_order_list)
    private PullToRefreshScrollView ptsv;
    // 自定义的ListView
    @ViewInject(R.id.mxv_order_user)
    private NoScrollListView nslv;
    // 切换午栏的布局
    @ViewInject(R.id.rg_user_order_myorders)
    private RadioGroup rg;
    // 全部
    @ViewInject(R.id.rg_user_order_all)
    private RadioButton rbAll;
    // 待付款
    @ViewInject(R.id.rg_user_order_dfk)
    private RadioButton rbDfk;
    // 待收货
    @ViewInject(R.id.rg_user_order_dsh)
    private RadioButton rbDsh;
    // 待评论
    @ViewInject(R.id.rg_user_order_dpl)
    private RadioButton rbDpl;
    // 售后
    @ViewInject(R.id.rg_user_order_sh)
    private RadioButton rbShouHou;
    // 适配器
    private OrderUserAdapter adapter;
    // 自定义对话框
    private UtilCustomDialog customDialog;
    // dialog进度条
    private UtilProgressDialog progressDialog;
    // 用户访问参数的ID
    private String iClientID;
    // 网络访问帮助类
    private HttpUtilHelper utilHelper;
    // 操作的类型
    private int caoZuo;
    // 点击的具体位置
    private int item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_list);
        MyApplication.addActivity(this);
        // Null when the caller passes no "key" extra; inintView then skips inintRadio, and the tab
        // checked by the layout decides the first request.
        iState = getIntent().getStringExtra("key");
        // Without a signed-in user both fields keep their initial values, and those go into the
        // query as they are.
        if (MyApplication.user != null) {
            iClientID = MyApplication.user.ID + "";
            iType = MyApplication.user.iType + "";
        }
        inintView();
        // A passed position (-1 means none) is dropped from the list, but only if the list already
        // holds entries at this point.
        item = this.getIntent().getIntExtra("item", -1);
        if (item != -1 && goodOrders.size() > 0) {
            goodOrders.remove(item);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Coming back from pay, comment or receipt screens reloads page 1 of the checked tab, so
        // orders whose state changed elsewhere are shown fresh; the date range is cleared too.
        super.onRestart();
        goodOrders.clear();
        // 获取订单
        getOrderList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***
     * 界面初始化
     */
    private void inintView() {
        // Must run before any @ViewInject field is touched, or they are all still null.
        ViewUtils.inject(this);
        llLayout.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("我的订单");
        // With a key, inintRadio checks the matching tab before the first getOrderList() call
        // reads which tab is checked.
        if (iState != null) {
            // 切换radioGroup
            inintRadio(iState);
        }
        // 自定义对话框
        customDialog = new UtilCustomDialog(this, this);
        // 初始化网络访问帮助类
        utilHelper = new HttpUtilHelper(UserOrderListActivity.this, this);
        // 初始化进度框
        progressDialog = new UtilProgressDialog(this, false);
        // 适配器初始化
        adapter = new OrderUserAdapter(UserOrderListActivity.this, goodOrders,
                this);
        nslv.setAdapter(adapter);
        // OnRefreshListener2的初始化
        oListener2 = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Both lists are cleared so the reload replaces the data instead of appending a
                // second copy of page 1.
                iPageIndex = 1;
                goodOrders.clear();
                goodOrdersPl.clear();
                // Calls the paged request directly rather than getOrderList(), so the typed date
                // range survives and no progress dialog covers the pull indicator.
                getOrderList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number goes up before the request; errorCallback takes it back down if
                // the request fails.
                iPageIndex++;
                getOrderList(false);
            }
        };
        ptsv.setOnRefreshListener(oListener2);
        // 初始化Radio
        rbAll.setOnClickListener(this);
        rbDfk.setOnClickListener(this);
        rbDpl.setOnClickListener(this);
        rbDsh.setOnClickListener(this);
        rbShouHou.setOnClickListener(this);
        // 获取订单
        getOrderList();
    }

    /**
     * Maps a state code to its tab: "0" unpaid, "2" awaiting receipt, "4" awaiting comment, "6"
     * after-sales, and "" all. Any other code checks nothing. The "all" tab itself later sends -1,
     * not "". The key must not be null, which inintView ensures.
     */
    protected void inintRadio(String key) {
        if (key.equals("0")) {
            rbDfk.setChecked(true);
        }
        if (key.equals("2")) {
            rbDsh.setChecked(true);
        }
        if (key.equals("4")) {
            rbDpl.setChecked(true);
        }
        if (key.equals("6")) {
            rbShouHou.setChecked(true);
        }
        if (key.equals("")) {
            rbAll.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks reload from page 1 with the new state. The other cases only act for views
        // whose listeners are attached outside this method.
        switch (v.getId()) {
            case R.id.rg_user_order_all:
            case R.id.rg_user_order_dfk:
            case R.id.rg_user_order_dsh:
            case R.id.rg_user_order_dpl:
            case R.id.rg_user_order_sh:
                getOrderList();
                break;
            case R.id.img_titlebar_back:
                finish();
                break;
            case R.id.ll_title_set:
            case R.id.img_titlebar_function:
                Utils.showPopWindow(UserOrderListActivity.this, llLayout);
                break;
            case R.id.rl_util_search_start_time:
                Utils.showDateTimePicker(UserOrderListActivity.this, tvStartTime);
                startTime = tvStartTime.getText().toString().trim();
                break;
            case R.id.rl_util_search_end_time:
                Utils.showDateTimePicker(UserOrderListActivity.this, tvEndTime);
                endTime = tvEndTime.getText().toString().trim();
                break;
            case R.id.btn_util_search:
                // Search re-reads both text views at tap time, so the range sent is whatever the
                // pickers last wrote, and it restarts at page 1 keeping the current state.
                startTime = tvStartTime.getText().toString().trim();
                endTime = tvEndTime.getText().toString().trim();
                iPageIndex = 1;
                goodOrders.clear();
                getOrderList(true);
                break;
            default:
                break;
        }
    }

    /***
     * 按当前条件请求一页订单
     */
    private void getOrderList(boolean isShowDialog) {
        // The JSON is built by concatenation with values inserted as they are. iClientID, iState
        // and the page numbers go in unquoted, so they must be numeric text; for client 12 on the
        // "all" tab, page 1, it starts {"iClientID":12, "iState":-1, "iPageIndex":1,
        // "iPageSize":5. An empty date range is sent as empty strings.
        String sInput = "{\"iClientID\":" + iClientID + ", \"iState\":" + iState
                + ", \"iPageIndex\":" + iPageIndex + ", \"iPageSize\":"
                + iPageSzie + ",\"dStartTime\":\"" + startTime
                + "\",\"dEndTime\":\"" + endTime + "\",\"iClientType\":\""
                + iType + "\",\"iDeliveryType\":\"-1\"}";
        utilHelper.doCommandHttp(ConfigUrl.Orders_GetMyList, sInput,
                ConfigUrl.DoCommand, ORDERS_GETMYLIST);
        // Only tab switches and searches pass true; pull refreshes rely on the pull indicator
        // instead.
        if (isShowDialog)
            progressDialog.showDialog();
    }

    @Override
    public void successCallback(int tab, String result) {
        // Runs for every tag, so any finished request clears both the dialog and the pull
        // indicator.
        progressDialog.closeDialog();
        ptsv.onRefreshComplete();
        switch (tab) {
            case ORDERS_GETMYLIST:
                List<GoodOrder> list = UtilJSONHelper.getGoodOrder(result);
                if (list != null && list.size() > 0) {
                    // For state "4", only orders with an uncommented good are shown.
                    // goodOrdersPl is cleared first so each page appends just its own matches.
                    // Other states show every returned order with isComment set.
                    if (iState.equals("4")) {
                        goodOrdersPl.clear();
                        getListPingLun(list);
                        goodOrders.addAll(goodOrdersPl);
                    } else {
                        goodOrders.addAll(getListPingLun(list));
                    }
                } else {
                    // An empty page toasts "no orders" when nothing is loaded yet and "all loaded"
                    // when earlier pages are shown. A null parse result shows nothing, and neither
                    // does a state-4 page whose orders are all commented, since its list is not
                    // empty.
                    if (UtilJSONHelper.getGoodOrder(result) != null
                            && UtilJSONHelper.getGoodOrder(result).size() <= 0
                            && goodOrders.size() == 0) {
                        UIHelper.showToast(this, "亲，您还没有订单", false);
                    } else if (UtilJSONHelper.getGoodOrder(result) != null
                            && UtilJSONHelper.getGoodOrder(result).size() <= 0
                            && goodOrders.size() > 0) {
                        UIHelper.showToast(this, "订单已加载完毕", false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case ORDERS_DELETE:
                if (UtilJSONHelper.isSuccess(result)) {
                    UIHelper.showToast(this, "订单已删除", false);
                    // Removes by the position rightClick stored, so it assumes the list has not
                    // been reloaded between the tap and this reply.
                    goodOrders.remove(item);
                    adapter.notifyDataSetChanged();
                } else {
                    UIHelper.showToast(this, "订单删除失败", false);
                }
                break;
            case ORDERS_UPDATESTATE:
                if (UtilJSONHelper.isSuccess(result)) {
                    UIHelper.showToast(this, "订单已取消", false);
                    goodOrders.remove(item);
                    adapter.notifyDataSetChanged();
                } else {
                    UIHelper.showToast(this, "订单取消失败", false);
                }
                break;
            case ORDERS_UPDATESTATE_OK:
                if (UtilJSONHelper.isSuccess(result)) {
                    UIHelper.showToast(this, "操作已处理", false);
                    goodOrders.remove(item);
                    adapter.notifyDataSetChanged();
                } else {
                    UIHelper.showToast(this, "操作失败", false);
                }
                break;
        }
    }

    @Override
    public void errorCallback(int tab) {
        progressDialog.closeDialog();
        ptsv.onRefreshComplete();
        // A failure leaves the loaded list as it is; a failed pull-up's page is asked for again.
        if (tab == ORDERS_GETMYLIST && iPageIndex > 1)
            iPageIndex--;
        UIHelper.showToast(this, "亲，您的操作失败了，请检查您的网络是否连接正常？", false);
    }

    /***
     * 某种状态订单数据的加载
     */
    public void getOrderList() {
        // Switching tabs always drops the date range, both in the fields sent and in the views the
        // search button reads.
        endTime = "";
        startTime = "";
        tvStartTime.setText("");
        tvEndTime.setText("");
        // Each branch resets to page 1, empties both lists, sets the server state code for its tab
        // (-1 all, 0 unpaid, 2 awaiting receipt, 4 awaiting comment, 6 after-sales) and requests
        // with the dialog. If no tab is checked, no request is sent.
        if (rbAll.isChecked()) {
            iPageIndex = 1;
            goodOrders.clear();
            goodOrdersPl.clear();
            iState = "-1";
            getOrderList(true);
        } else if (rbDfk.isChecked()) {
            iPageIndex = 1;
            goodOrders.clear();
            goodOrdersPl.clear();
            iState = "0";
            getOrderList(true);
        } else if (rbDsh.isChecked()) {
            iPageIndex = 1;
            goodOrders.clear();
            goodOrdersPl.clear();
            iState = "2";
            getOrderList(true);
        } else if (rbDpl.isChecked()) {
            iPageIndex = 1;
            goodOrders.clear();
            goodOrdersPl.clear();
            iState = "4";
            getOrderList(true);
        } else if (rbShouHou.isChecked()) {
            iPageIndex = 1;
            goodOrders.clear();
            goodOrdersPl.clear();
            iState = "6";
            getOrderList(true);
        }
    }

    @Override
    public void leftClick(View v, int iState) {
        // The tag must be the Integer row position in goodOrders set by the adapter; the iState
        // parameter is the button's state from the row and hides the field of that name.
        item = (Integer) v.getTag();
        switch (iState) {
            case 0:// 去支付
                UIHelper.showToast(this, "去支付", false);
                Intent intentPay = new Intent(this,
                        SelectPaymentActivity.class);
                Bundle bundle = new Bundle();
                // The payment screen gets the raw order ID inside a Bundle stored under "bundle".
                bundle.putString("orderID", goodOrders.get(item).ID);
                intentPay.putExtra("bundle", bundle);
                startActivity(intentPay);
                break;
            case 1:
                UIHelper.showToast(this, "1leftClick", false);
                break;
            case 2:// 左边的按钮
                UIHelper.showToast(this, "2leftClick", false);
                break;
            case 3:// 左边按钮
                UIHelper.showToast(this, "3leftClick", false);
                break;
            case 4:// 评论
                Intent intent = new Intent(this, PingLunListActivity.class);
                // The cast requires the order's goods list to be Serializable, or putExtra cannot
                // accept it as one.
                intent.putExtra("pinglunlist",
                        (Serializable) (goodOrders.get(item).goods));
                intent.putExtra("iOrderID", goodOrders.get(item).ID);
                intent.putExtra("sOrderNo", goodOrders.get(item).sOrderNo);
                startActivity(intent);
                break;
            case 5:
                UIHelper.showToast(this, "5leftClick", false);
                break;
            default:
                break;
        }
    }

    @Override
    public void rightClick(View v, int iState) {
        item = (Integer) v.getTag();
        switch (iState) {
            case 0:// 团购完善信息、支付或取消订单
                // The order of checks matters. A finished, successful group purchase without a
                // receiver goes to WanSanActivity. Any other successful group purchase goes to
                // payment. Everything else asks to cancel.
                if (goodOrders.get(item).iGroupPurchase == 1
                        && goodOrders.get(item).bIsGroupOver
                        && goodOrders.get(item).bIsGroupSuccess
                        && !Utils.isNotEmpty(goodOrders.get(item).sReceiver)) {
                    Intent intent = new Intent(this, WanSanActivity.class);
                    // The extra carries the Base64 text of the ID, not the raw ID, with no
                    // trailing newline.
                    intent.putExtra("orderID", new String(Base64.encode(
                            goodOrders.get(item).ID.getBytes(),
                            Base64.NO_WRAP)));
                    startActivity(intent);
                } else if (goodOrders.get(item).iGroupPurchase == 1
                        && goodOrders.get(item).bIsGroupSuccess) {
                    Intent intentPay = new Intent(this,
                            SelectPaymentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderID", goodOrders.get(item).ID);
                    intentPay.putExtra("bundle", bundle);
                    startActivity(intentPay);
                } else {
                    // The dialog is only shown here; the cancel request waits for confirmCallback,
                    // which reads caoZuo 2 set just below, before the user can tap.
                    customDialog.showCustomDialog("温馨提示！", "亲，您确定要取消订单吗？",
                            "确定", "取消");
                    caoZuo = 2;
                }
                break;
            case 1:
                UIHelper.showToast(this, "1rightClick", false);
                break;
            case 2:// 确认收货
                // caoZuo is set but no dialog is shown; the receipt screen takes the raw order ID,
                // unlike WanSanActivity, which gets Base64.
                caoZuo = 3;
                Intent intent = new Intent(this, ConfirmReceiptActivity.class);
                intent.putExtra("ID", goodOrders.get(item).ID);
                startActivity(intent);
                break;
            case 3:// 删除订单
                // Deletion goes through the same dialog and confirmCallback path as cancel, with
                // caoZuo 1 selecting ORDERS_DELETE.
                customDialog.showCustomDialog("温馨提示！", "亲，您确定要删除吗？", "删除", "取消");
                caoZuo = 1;
                break;
            case 4:// 删除订单
            case 5:// 已评论：删除订单
                customDialog.showCustomDialog("温馨提示！", "亲，您确定要删除吗？", "删除", "取消");
                caoZuo = 1;
                break;
            case 6:
                // Same screen as case 2, but caoZuo keeps whatever value it had.
                Intent inten = new Intent(this, ConfirmReceiptActivity.class);
                inten.putExtra("ID", goodOrders.get(item).ID);
                startActivity(inten);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallback() {
        // Acts on the last action and row stored by rightClick; if neither was set, caoZuo is 0
        // and nothing is sent.
        switch (caoZuo) {
            case 1:// 删除订单
                // The ID goes in as a quoted string here, but unquoted in the two state updates
                // below.
                String sInput = "{\"ID\":\"" + goodOrders.get(item).ID + "\"}";
                utilHelper.doCommandHttp(ConfigUrl.Orders_Delete, sInput,
                        ConfigUrl.DoCommand, ORDERS_DELETE);
                progressDialog.showDialog();
                break;
            case 2:// 取消订单
                // Cancel sets state 3 in both the outer field and the Item; the operator is the
                // current user, so MyApplication.user must be non-null here.
                String Orders_UpdateState = "{\"iState\":3,\"Item\":{\"iOrderID\":"
                        + goodOrders.get(item).ID
                        + ", \"sOrderNo\":\""
                        + goodOrders.get(item).sOrderNo
                        + "\",\"iState\":3,\"iOperatorID\":"
                        + MyApplication.user.ID + ",\"sDescribe\":\"取消订单\"}}";
                utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateState,
                        Orders_UpdateState, ConfigUrl.DoCommand,
                        ORDERS_UPDATESTATE);
                progressDialog.showDialog();
                break;
            case 3:// 确认收货
                // Confirm receipt follows the same shape as cancel but with state 4.
                String Orders_UpdateStateOK = "{\"iState\":4,\"Item\":{\"iOrderID\":"
                        + goodOrders.get(item).ID
                        + ", \"sOrderNo\":\""
                        + goodOrders.get(item).sOrderNo
                        + "\",\"iState\":4,  \"iOperatorID\":"
                        + MyApplication.user.ID + ",\"sDescribe\":\"确认收货\"}}";
                utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateState,
                        Orders_UpdateStateOK, ConfigUrl.DoCommand,
                        ORDERS_UPDATESTATE_OK);
                progressDialog.showDialog();
                break;
        }
    }

    /**
     * Dismissing leaves caoZuo and item as they were; the next confirmation needs a new
     * rightClick, which overwrites them.
     */
    @Override
    public void cancelCallback() {
    }

    /**
     * 标记每个订单是否已评论，返回订单列表，未评论的订单同时加入goodOrdersPl
     * 
     * @param lists
     * @return
     */
    protected List<GoodOrder> getListPingLun(List<GoodOrder> lists) {
        // This local list hides the field of the same name; each order with at least one good is
        // added to it exactly once, on j 0 in either branch.
        List<GoodOrder> goodOrders = new ArrayList<GoodOrder>();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                // Each order's goods list must be non-null; an order with no goods is added to
                // neither list and keeps its previous isComment.
                for (int j = 0; j < lists.get(i).goods.size(); j++) {
                    // Goods are scanned in order. For goods with iComment 1 and 1, isComment ends
                    // true and the order goes only into the returned list; a 0 on the first good
                    // sets false, adds it to both lists and stops.
                    if (lists.get(i).goods.get(j).iComment != 0) {
                        lists.get(i).isComment = true;
                        if (j == 0) {
                            goodOrders.add(lists.get(i));
                        }
                    } else {
                        lists.get(i).isComment = false;
                        // The first uncommented good puts the order into goodOrdersPl. With goods
                        // iComment 1 then 0, the order was already added to goodOrders at j 0, and
                        // goes into goodOrdersPl at j 1.
                        if (j == 0) {
                            goodOrders.add(lists.get(i));
                        }
                        // goodOrdersPl is appended to and never cleared here; callers clear it
                        // before a state-4 page, and other tabs clear it only on reload or tab
                        // switch.
                        goodOrdersPl.add(lists.get(i));
                        break;
                    }
                }
            }
        }
        return goodOrders;

    }
}
