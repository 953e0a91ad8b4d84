/*
 * Drives the order-confirmation screen for one purchase. It loads the goods for the given goods
 * ID, then chains server requests for shipping addresses, dealer pickup points, carrier names, the
 * remote-area setting, freight and coupons, and finally posts the order. Every request goes
 * through one HttpUtilHelper and comes back to successCallback or errorCallback, keyed by the int
 * tags below. Many replies start the next request, so the order is: goods, then addresses, then
 * carriers, dealers and the remote-area setting, then freight and coupons. Prices live in shared
 * fields: allPrice is the goods total after any K-coin offset, totalPrice adds youfei, and the
 * payable figure shown subtracts youhui.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.AddressListAdapter;
import com.ixsario.kekeShoes.adapter.DistanceAdapter;
import com.ixsario.kekeShoes.adapter.MyGoodsListAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.Coupon;
import com.ixsario.kekeShoes.entity.LogisticModel;
import com.ixsario.kekeShoes.entity.MerchantAddress;
import com.ixsario.kekeShoes.entity.MyCarList;
import com.ixsario.kekeShoes.entity.MyCarListItem;
import com.ixsario.kekeShoes.entity.ShippingAddress;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.MD5Utils;
import com.ixsario.kekeShoes.utils.PullToRefreshBase;
import com.ixsario.kekeShoes.utils.PullToRefreshScrollView;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.ClearEditText;
import com.ixsario.kekeShoes.widget.NoScrollListView;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the HTTP callback target, so every tap and every server
 * reply funnels through onClick and successCallback on this instance.
 */
public class SubmitOrdersActivity extends BaseActivity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Filled by the GET_ADDRESS reply and shared with addressAdapter. It is cleared only before a
	 * reload after an address edit, because the reply appends to it.
	 */
	private List<ShippingAddress> addressList = new ArrayList<ShippingAddress>();
	private UtilProgressDialog dialog;
	private HttpUtilHelper utilHelper;
	private TextView tv_add_reciever_address;
	private TextView tv_department_reciever_address;
	private TextView tv_department_reciever_person;
	private TextView tv_delivr_by_myself;
	private TextView tv_delivr_send;
	private TextView tv_deliver_workday;
	private TextView tv_deliver_restday;
	private TextView tv_deliver_everyday;
	private TextView tv_kb_count;
	private TextView tv_deliver_price;
	private TextView tv_goods_total_price;
	private TextView tv_department_store_total_price;
	private TextView tv_deliver;
	private TextView tv_deliver_by_myself_address;
	private TextView tv_submitorder_deliver_result;
	private TextView tv_shoes_coupon_result;
	private TextView tv_balance_canuse;
	private TextView tv_set_pay_password;
	private TextView title_name;
	private ImageView img_titlebar_back;
	private ImageView img_pack_down;
	private ImageView img_pack_up;
	private ImageView img_pack_up_distance;
	private ImageView img_use_balance_payment;
	private Button btn_department_submit_order;
	private ClearEditText edit_balance_pay_password;
	private RelativeLayout rl_submit_orders;
	private RelativeLayout rl_department_reciever_address;
	private RelativeLayout rl_shoes_coupon;
	private RelativeLayout rl_pay_password;
	private LinearLayout ll_select_deliver;
	private LinearLayout ll_department_select_method;
	private NoScrollListView lv_department_goods_list;
	private NoScrollListView lv_department_reciever_address;
	private NoScrollListView lv_department_distance_address;
	private MyGoodsListAdapter myGoodsListAdapter;
	private LinearLayout ll_department_deliver_shape_1;
	private LinearLayout ll_department_deliver_shape_2;
	private EditText edit_remarks;
	private EditText edit_balance_count;
	private Drawable drawable_select;
	private Drawable drawable_unselect;
	private AddressListAdapter addressAdapter;
	private DistanceAdapter distanceAdapter;
	private PullToRefreshScrollView ptrs_submitorder;
	
	private int iClientID;// 用户编号
	private String sGoodsID;// 商品编号
	private String sStandardIDs;// 规格编号组合
	private String sPurchaseVolume;//购买数量
	private String sAddressID;// 收货地址编号
	private String sLogisticsName;// 物流方式名称
	private String sLogisticsIDs;// 物流方式编号组合
	private String sCouponID = "0";// 优惠券ID(没有使用优惠券传0)
	private boolean sUseBlanceFlag;// 是否使用余额
	/**
	 * Kept as text because it is pasted straight into the submit JSON. Submit overwrites it from
	 * the balance box; coupon and balance-toggle handling recompute it before then.
	 */
	private String sBalance = "0";// 使用余额支付金额
	private String sDescribe;// 订单描述
	private int iSource = 3;// 订单来源
	private String iDeliveryTimeFlag;// 收货时间标志0:工作日、1:休息日、2:所有时间
	private String iDeliveryType;//收货方式 1-快递配送 2-经销商自提 3-派送上门
	/**
	 * Stays -1 until dealer data or a delivery-mode tap sets it, and becomes 0 when no dealer is
	 * available; submit sends whatever value it holds.
	 */
	private int iDistributorID = -1;//经销商编号
	
	private Coupon coupon;
	private List<MyCarList> sumbmit_carLists = new ArrayList<MyCarList>();
	private List<MerchantAddress> mAddresses = new ArrayList<MerchantAddress>();
	private MerchantAddress mAddress;
	private MyCarList sumbmit_carList;
	private MyCarListItem carListItem;
	/**
	 * allPrice starts as the server's dTotalPrice and drops by the K-coin offsets when the user
	 * holds enough coins. totalPrice is allPrice plus youfei, and youhui is subtracted only for
	 * the displayed and balance amounts.
	 */
	private double allPrice;
	private double totalPrice = 0.0d;
	private double youfei = 0.0d;
	private double youhui = 0.0d;
	/**
	 * A static list, so its contents outlive this activity instance; the coupon reply clears it
	 * before refilling.
	 */
	public static List<Coupon> coupon_lists = new ArrayList<Coupon>();
	/**
	 * Set once a coupon result arrives; after that, isAvailabel and the balance toggle keep the
	 * coupon-adjusted sBalance instead of resetting it to the full total.
	 */
	private boolean isSelectCoupon;
	private List<MyCarListItem> sumbmit_carListItems;
	/**
	 * Sum of iKCoinAmount times purchase volume over rows flagged bIsSendKCoin; it is compared
	 * with the user's iKbi to decide the deduction and the warning text.
	 */
	private int totalKb = 0;
	private int couponID;
	/**
	 * Total purchase volume across all rows and standards, summed in viewEvent; the freight code
	 * uses it as the piece count.
	 */
	private int goodsCount=0;
	private LogisticModel logisticModel;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;//title布局
	private double diyong_price = 0.0d;
	/**
	 * Tags sent with each request and echoed back to successCallback and errorCallback to tell the
	 * replies apart, so the values must stay distinct.
	 */
	public static final int GET_ADDRESS = 0;
	public static final int GET_DISTANCE = 1;
	public static final int SUBMIT_ORDER = 2;
	public static final int GET_DELIVER = 3;
	public static final int GET_DELIVER_PRICE = 4;
	public static final int GET_COUPON = 5;
	public static final int ORDERLIST = 6;
	public static final int Settings_Get = 7;
	/**
	 * Carrier names from the GET_DELIVER reply, in server order; only the first is used.
	 */
	private String[] delivers;
	/**
	 * Each of these is set true only after its reply succeeds. The pull-to-refresh task re-sends
	 * only the requests whose flag is still false, and submit checks isGetAddress and
	 * isGetDeliver.
	 */
	private boolean isGetAddress;
	private boolean isGetDeliver;
	private boolean isGetCoupon;
	/**
	 * When true, getCarlistGoods skips showing the progress dialog.
	 */
	private boolean isLoadOrRefresh;
	/**
	 * True when the first goods row has iType 0. It switches the K-coin label between earned and
	 * spent and bypasses the coin-shortfall branches in price display.
	 */
	private boolean isShoes;
	/**
	 * Start as empty strings, so the dealer lookup is skipped until an address supplies a city or
	 * county.
	 */
	private String sCity="";
	private String sCounty="";
	private boolean isPackUp=false; //收货方式是否展开
	/**
	 * True while dealer pickup is the chosen mode. Address picks then skip the freight request,
	 * and submit requires a non-empty dealer list.
	 */
	private boolean isZiti;
	private boolean isGetDistance;
	private String province;
	/**
	 * Null until the Settings_Get reply arrives. Its null state is how the carrier reply and the
	 * settings reply decide which of them sends the freight request.
	 */
	private String sFarawayArea;
	/**
	 * Name of the first carrier from the GET_DELIVER reply; it is sent with every freight request.
	 */
	private String logisticsName;
	private PullToRefreshBase.OnRefreshListener2<ScrollView> oListener2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_orders);
		MyApplication.addActivity(this);
		// Reads the logged-in user's ID, so MyApplication.user must already be set when this
		// screen opens.
		iClientID = MyApplication.user.ID;
		Intent intent = getIntent();
		// The goods ID is passed unchanged to both the goods request and the coupon request.
		sGoodsID = intent.getStringExtra("sGoodsID");
		// initView ends by requesting the goods, and that request starts the whole loading chain.
		initView();
	}

	/**
	 * 判断用户余额是否可用
	 * 
	 * @param goodTotalPrice
	 *            商品总金额
	 * @param availabelPrice
	 *            用户余额
	 */
	private void judge(double goodTotalPrice, double availabelPrice) {
		// Only the available balance decides: any positive amount switches balance payment on,
		// while zero or a negative amount switches it off.
		if (availabelPrice > 0) {
			sUseBlanceFlag = true;
		} else {
			sUseBlanceFlag = false;
		}
		isAvailabel(sUseBlanceFlag);
	}

	/**
	 * Applies sUseBlanceFlag to the switch image, the amount box and the password row, then
	 * chooses the amount to prefill.
	 */
	private void isAvailabel(boolean flag) {
		if (sUseBlanceFlag) {
			sUseBlanceFlag = true;
			img_use_balance_payment.setImageResource(R.drawable.switch_on);
			edit_balance_count.setVisibility(View.VISIBLE);
			rl_pay_password.setVisibility(View.VISIBLE);
			// Example: an available balance of 50 against a totalPrice of 80 fills both the box
			// and sBalance with 50.00. An available balance of 200 falls through to the else
			// branch and uses 80.
			if (MyApplication.user.dAvailablePrice < totalPrice) {
				Log.i("dPrice", MyApplication.user.dAvailablePrice + "");
				Log.i("totalPrice", totalPrice + "");
				edit_balance_count.setText(Utils.setTwocount(MyApplication.user.dAvailablePrice));
				sBalance = Utils.setTwocount(MyApplication.user.dAvailablePrice);
			} else {
				img_use_balance_payment.setImageResource(R.drawable.switch_on);
				// After a coupon pick, sBalance already holds totalPrice minus youhui, so that
				// value is reused rather than replaced by the full total.
				if (isSelectCoupon) {
					edit_balance_count.setText(Utils.setTwocount(Double.parseDouble(sBalance)));
				} else {
					edit_balance_count.setText(Utils.setTwocount(totalPrice));
					sBalance = totalPrice + "";
				}
			}
		} else {
			sUseBlanceFlag = false;
			edit_balance_count.setVisibility(View.INVISIBLE);
			rl_pay_password.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds every view, sets the default delivery type "1" and time flag "0", creates the dialog
	 * and the HTTP helper, and then fires the goods request. Listeners and adapters are attached
	 * later in viewEvent, once the goods are known.
	 */
	private void initView() {
		// Injects the @ViewInject field llLayout, which must happen before llLayout is used on the
		// next line.
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);
		iDeliveryType = "1";
		iDeliveryTimeFlag = "0";
		dialog = new UtilProgressDialog(this, false);
		// The activity is passed as the callback, so every reply lands in successCallback or
		// errorCallback on this instance.
		utilHelper = new HttpUtilHelper(this, this);
		rl_submit_orders = (RelativeLayout) findViewById(R.id.rl_submit_orders);
		rl_department_reciever_address = (RelativeLayout) findViewById(R.id.rl_department_reciever_address);
		rl_pay_password = (RelativeLayout) findViewById(R.id.rl_pay_password);
		ll_select_deliver = (LinearLayout) findViewById(R.id.ll_select_deliver);
		ll_department_select_method = (LinearLayout) findViewById(R.id.ll_department_select_method);
		rl_shoes_coupon = (RelativeLayout) findViewById(R.id.rl_shoes_coupon);
		lv_department_goods_list = (NoScrollListView) findViewById(R.id.lv_department_goods_list);
		lv_department_reciever_address = (NoScrollListView) findViewById(R.id.lv_department_reciever_address);
		lv_department_distance_address = (NoScrollListView) findViewById(R.id.lv_department_distance_address);
		ptrs_submitorder = (PullToRefreshScrollView) findViewById(R.id.ptrs_submitorder);
		
		// 初始化标题栏
				title_name = (TextView) this.findViewById(R.id.tv_title_name);
				
				img_titlebar_back = (ImageView) this
						.findViewById(R.id.img_titlebar_back);
				title_name.setText(R.string.str_tv_department_submit_orders);
				img_titlebar_back.setVisibility(View.VISIBLE);
		edit_remarks = (EditText) findViewById(R.id.edit_remarks);
		edit_balance_count = (EditText) findViewById(R.id.edit_balance_count);
		edit_balance_pay_password = (ClearEditText) findViewById(R.id.edit_balance_pay_password);
		tv_add_reciever_address = (TextView) findViewById(R.id.tv_add_reciever_address);
		tv_department_reciever_address = (TextView) findViewById(R.id.tv_department_reciever_address);
		tv_department_reciever_person = (TextView) findViewById(R.id.tv_department_reciever_person);
		tv_submitorder_deliver_result = (TextView) findViewById(R.id.tv_submitorder_deliver_result);
		tv_deliver_by_myself_address = (TextView) findViewById(R.id.tv_deliver_by_myself_address);
		tv_deliver = (TextView) findViewById(R.id.tv_deliver);
		tv_delivr_by_myself = (TextView) findViewById(R.id.tv_delivr_by_myself);
		tv_delivr_send = (TextView) findViewById(R.id.tv_delivr_send);
		tv_deliver_workday = (TextView) findViewById(R.id.tv_deliver_workday);
		tv_deliver_restday = (TextView) findViewById(R.id.tv_deliver_restday);
		tv_deliver_everyday = (TextView) findViewById(R.id.tv_deliver_everyday);
		tv_shoes_coupon_result = (TextView) findViewById(R.id.tv_shoes_coupon_result);
		

		tv_diyong_kb = (TextView) findViewById(R.id.tv_diyong_kb);
		tv_kb_count = (TextView) findViewById(R.id.tv_kb_count);
		tv_deliver_price = (TextView) findViewById(R.id.tv_deliver_price);
		tv_goods_total_price = (TextView) findViewById(R.id.tv_goods_total_price);
		tv_department_store_total_price = (TextView) findViewById(R.id.tv_department_store_total_price);
		tv_balance_canuse = (TextView) findViewById(R.id.tv_balance_canuse);
		tv_set_pay_password = (TextView) findViewById(R.id.tv_set_pay_password);
		tv_warming_str= (TextView) findViewById(R.id.tv_warming_str);//温馨提示
		
		tv_coupon_count = (TextView) findViewById(R.id.tv_coupon_count);

		img_pack_down = (ImageView) findViewById(R.id.img_pack_down);
		img_pack_up = (ImageView) findViewById(R.id.img_pack_up);
		img_pack_up_distance=(ImageView)findViewById(R.id.img_pack_up_distance);
		btn_department_submit_order = (Button) findViewById(R.id.btn_department_submit_order);
		img_use_balance_payment = (ImageView) findViewById(R.id.img_use_balance_payment);
		// Drawables placed with setCompoundDrawables need explicit bounds, so each one is sized
		// here to its minimum width and height; without bounds they do not draw.
		drawable_select = getResources().getDrawable(R.drawable.img_select);
		drawable_unselect = getResources().getDrawable(R.drawable.img_unselect);
		drawable_select.setBounds(0, 0, drawable_select.getMinimumWidth(),
				drawable_select.getMinimumHeight());
		drawable_unselect.setBounds(0, 0,
				drawable_unselect.getMinimumWidth(),
				drawable_unselect.getMinimumHeight());
		ll_select_deliver.setVisibility(View.INVISIBLE);
		ll_department_deliver_shape_1 = (LinearLayout) findViewById(R.id.ll_department_deliver_shape_1);
		ll_department_deliver_shape_2 = (LinearLayout) findViewById(R.id.ll_department_deliver_shape_2);
		rl_submit_orders.setFocusableInTouchMode(true);
		// The goods reply calls viewEvent, which wires all the listeners, so the screen handles no
		// taps until that reply has been parsed.
		getCarlistGoods(sGoodsID);
	}

	private TextView tv_coupon_count;
	private TextView tv_diyong_kb;
	private TextView tv_warming_str;

	/**
	 * Runs after each goods reply. It totals the pieces, decides isShoes, fills the K-coin and
	 * price labels, creates the three list adapters, attaches the click and item listeners, and
	 * builds the comma-joined ID strings that later requests and submit use.
	 */
	private void viewEvent() {
			for (int i = 0; i < sumbmit_carLists.size(); i++) {
				for (int j = 0; j < sumbmit_carLists.get(i).myCarListItems
						.size(); j++) {
					// goodsCount adds to its previous value, giving the total piece count across
					// all rows and standards.
					goodsCount +=sumbmit_carLists.get(i).myCarListItems.get(j).iPurchaseVolume;
				}
				// Only the first row's iType is checked, so the whole order is classed by its
				// first row.
				if(sumbmit_carLists.get(0).iType==0){
					isShoes=true;
				}
			}
				// Placeholder dealer text, kept until a GET_DISTANCE reply with dealers replaces
				// it.
				tv_deliver_by_myself_address.setText("(没有获取到经销商)");
				
				// A non-empty stored pay password switches the hint to the forgot-password
				// wording; an empty one leaves the view's existing text.
				if (!MyApplication.user.sPayPassWord.equals("")) {
					tv_set_pay_password.setText("(忘记支付密码？点击我！)");
				}
		// For shoes, the K-coin label reads as coins earned and the payable figure is allPrice
		// unchanged.
		if (isShoes) {
			tv_diyong_kb.setText("获得K币：");
			tv_kb_count.setText(totalKb + "个");
			tv_goods_total_price.setText("￥"
					+ Utils.setTwocount(allPrice));
			tv_department_store_total_price.setText("￥"
					+ Utils.setTwocount(allPrice));
			Log.i("Pay:", allPrice + "元");
		} else {
			tv_diyong_kb.setText("使用K币：");
			/*
			 * 判断用户是否抵用K币
			 */
			for (int i = 0; i < sumbmit_carLists.size(); i++) {
				if (sumbmit_carLists.get(i).bIsSendKCoin) {
					for (int j = 0; j < sumbmit_carLists.get(i).myCarListItems
							.size(); j++) {
						diyong_price += sumbmit_carLists.get(i).dSubMoney
								* sumbmit_carLists.get(i).myCarListItems.get(j).iPurchaseVolume;
					}
				}
			}

			tv_kb_count.setText(totalKb + "个,已抵消金额:"
					+ Utils.setTwocount(diyong_price) + "元");
			tv_goods_total_price.setText("￥"
					+ Utils.setTwocount(allPrice));
			// Every branch shows allPrice. The only difference is that a coin shortfall (iKbi
			// below totalKb) also reveals the warning text.
			if (totalKb == 0) {
				tv_department_store_total_price.setText("￥"
						+ Utils.setTwocount(allPrice));
			} else {
				if (MyApplication.user.iKbi < totalKb) {
					tv_warming_str.setVisibility(View.VISIBLE);
					tv_department_store_total_price.setText("￥"
							+ Utils.setTwocount(allPrice));
				} else {
					tv_department_store_total_price.setText("￥"
							+ Utils.setTwocount(allPrice));
				}
			}
			Log.i("Pay:", allPrice + "元");
		}
		
		// Adapters wrap the current list objects. The goods reply replaced sumbmit_carLists just
		// before calling here, so they bind to the fresh list, and later notifyDataSetChanged
		// calls depend on those same lists being changed in place.
		addressAdapter = new AddressListAdapter(this, addressList);
		lv_department_reciever_address.setAdapter(addressAdapter);
		myGoodsListAdapter = new MyGoodsListAdapter(this, sumbmit_carLists);
		lv_department_goods_list.setAdapter(myGoodsListAdapter);
		distanceAdapter = new DistanceAdapter(this, mAddresses);
		lv_department_distance_address.setAdapter(distanceAdapter);
		//余额门票优惠券设置
		tv_balance_canuse.setText("￥"
				+ Utils.setTwocount(MyApplication.user.dAvailablePrice));
		// Freight shows zero until a freight reply or a pickup or door-delivery choice sets it.
		tv_deliver_price.setText("0.00");
		edit_remarks.setSingleLine(false);
		img_titlebar_back.setOnClickListener(this);
		tv_add_reciever_address.setOnClickListener(this);
		img_pack_down.setOnClickListener(this);
		img_pack_up.setOnClickListener(this);
		img_pack_up_distance.setOnClickListener(this);
		ll_select_deliver.setOnClickListener(this);
		img_use_balance_payment.setOnClickListener(this);
		tv_deliver.setOnClickListener(this);
		tv_delivr_by_myself.setOnClickListener(this);
		tv_delivr_send.setOnClickListener(this);
		tv_deliver_workday.setOnClickListener(this);
		tv_deliver_restday.setOnClickListener(this);
		tv_deliver_everyday.setOnClickListener(this);
		tv_set_pay_password.setOnClickListener(this);
		tv_set_pay_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //下划线
		tv_set_pay_password.getPaint().setAntiAlias(true);//抗锯齿  
		
		btn_department_submit_order.setOnClickListener(this);
		rl_shoes_coupon.setOnClickListener(this);
		lv_department_reciever_address
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking an address shows it, marks it as the only default and records
						// its ID and region. It re-requests freight for the new province unless
						// pickup is chosen, refreshes dealers for the new city and county, and
						// collapses the list.
						tv_department_reciever_address.setText(addressList
								.get(position).sProvince
								+ addressList.get(position).sCity
								+ addressList.get(position).sRegion
								+ addressList.get(position).sAddress);
						tv_department_reciever_person.setText(addressList.get(position).sName
								+ " "
								+ addressList.get(position).sMobilePhone);
						for (int i = 0; i < addressList.size(); i++) {
							if (i == position) {
								addressList.get(i).bIsDefault = true;
								sAddressID = addressList.get(i).ID + "";
								//选择收获地址  获取地址信息（省市区信息）
								province = addressList.get(i).sProvince;
								sCity=addressList.get(i).sCity;
								sCounty=addressList.get(i).sRegion;
								
								if(!isZiti){
									// Uses the carrier name from the last GET_DELIVER reply;
									// before that reply logisticsName is null and is concatenated
									// into the request as the text null.
									getLogisticMode(sLogisticsIDs, logisticsName, province);
								}
							} else {
								addressList.get(i).bIsDefault = false;
							}
						}
						//选择收货地址时更新经销商地址列表
						getDistance(sCity, sCounty, sumbmit_carLists.get(0).iType+"");
						addressAdapter.notifyDataSetChanged();
						rl_department_reciever_address
								.setVisibility(View.VISIBLE);
						lv_department_reciever_address
								.setVisibility(View.GONE);
						img_pack_up.setVisibility(View.GONE);
					}
				});
		lv_department_distance_address
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Marks exactly one dealer as selected and stores its ID in
						// iDistributorID, which submit sends. The label joins province, city,
						// county, street and name inside brackets.
						for (int i = 0; i < mAddresses.size(); i++) {
							if (i == position) {
								mAddresses.get(i).isSelect = true;
								//经销商自提选择经销商后(获得经销商编号)
								iDistributorID=mAddresses.get(i).iDistributorID;
								tv_deliver_by_myself_address.setText("("
										+ mAddresses.get(i).sProvice
										+ mAddresses.get(i).sCity
										+ mAddresses.get(i).sCounty
										+ mAddresses.get(i).sAddress
										+ mAddresses.get(i).sName + ")");
							} else {
								mAddresses.get(i).isSelect = false;
							}
						}
						distanceAdapter.notifyDataSetChanged();
					}
				});
		// Builds the comma-joined lists: every standard ID and its volume in row order, and one
		// logistics ID per row. Example: row A with standards 11 (×1) and 12 (×2) and logistics 3,
		// plus row B with standard 21 (×1) and logistics 4, gives "11,12,21", "1,2,1" and "3,4".
		String sStandardIDs_1="";
		String sPurchaseVolume_1="";
		String sLogisticsIDs_1="";
		for(int i=0;i<sumbmit_carLists.size();i++){
			for (int j = 0; j < sumbmit_carLists.get(i).myCarListItems.size(); j++) {
				sStandardIDs_1+=sumbmit_carLists.get(i).myCarListItems.get(j).ID+",";
				sPurchaseVolume_1+=sumbmit_carLists.get(i).myCarListItems.get(j).iPurchaseVolume+",";
			}
			sLogisticsIDs_1+=sumbmit_carLists.get(i).iLogisticsID+",";
		}
		
		// Drops the trailing comma. With no rows these fields stay null and later go into requests
		// as the text null.
		if(sStandardIDs_1.length()>0){
			sStandardIDs=sStandardIDs_1.substring(0,sStandardIDs_1.length()-1);
		}
		if(sPurchaseVolume_1.length()>0){
			sPurchaseVolume=sPurchaseVolume_1.substring(0,sPurchaseVolume_1.length()-1);
		}
		if(sLogisticsIDs_1.length()>0){
			sLogisticsIDs=sLogisticsIDs_1.substring(0,sLogisticsIDs_1.length()-1);
		}
		
		// Pull-down runs GetDataTask to retry whichever loads have not yet succeeded; pull-up does
		// nothing.
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				
			}

		};

		ptrs_submitorder.setOnRefreshListener(oListener2);
	}

	/**
	 * Retries the loading chain on pull-to-refresh. It pauses briefly off the UI thread, then
	 * sends requests from the UI thread, and onPostExecute ends the refresh animation. Replies
	 * come later through successCallback, so the animation can stop before they arrive.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Pauses 100 ms; any exception, including an interrupt, is swallowed by the empty
				// catch and the task still completes.
				Thread.sleep(100);
				// The requests show the progress dialog and read the goods, so they go out on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(sumbmit_carLists.size()==0){
							// The goods' reply fetches the addresses and what follows them.
							getCarlistGoods(sGoodsID);
							return;
						}
						// Each request goes out only while its flag is false. The dealer lookup
						// also needs a city or county from a chosen address.
						if(!isGetAddress){
							GetShippingAddress();
						}
						if(!isGetDistance){
							if(!sCity.equals("")||!sCounty.equals("")){
								getDistance(sCity, sCounty, sumbmit_carLists.get(0).iType+"");
								
							}
						}
						// A carrier reply also requests coupons, so when both flags are false the
						// coupons may be fetched twice. The coupon branch clears coupon_lists
						// before refilling, so entries do not pile up.
						if(!isGetDeliver){
							getDeliverMethod(sLogisticsIDs);
						}
						if(!isGetCoupon){
							getCouponData();
						}
					}
				});
				
			   } catch (Exception e) {}
			   return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Ends the pull-to-refresh animation on the UI thread.
				ptrs_submitorder.onRefreshComplete();
			}
	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_reciever_address:
			// Adds the noAddress extra when the list is empty. The request code 2 is not what
			// onActivityResult switches on; it switches on the result code.
			Intent intent_add_new_address = new Intent(SubmitOrdersActivity.this, AddNewRecievAddress.class);
			if(addressList.size()==0){
				intent_add_new_address.putExtra("noAddress", "yes");
			}
			startActivityForResult(intent_add_new_address, 2);
			break;
		// The two arrows swap between the one-line address summary and the full address list.
		case R.id.img_pack_down:
			rl_department_reciever_address.setVisibility(View.GONE);
			lv_department_reciever_address.setVisibility(View.VISIBLE);
			img_pack_up.setVisibility(View.VISIBLE);
			break;
		case R.id.img_pack_up:
			rl_department_reciever_address.setVisibility(View.VISIBLE);
			lv_department_reciever_address.setVisibility(View.GONE);
			img_pack_up.setVisibility(View.GONE);
			break;
		// Express delivery re-requests freight for the current carrier and province, hides the
		// dealer and time-slot views, takes the first dealer's ID if there is one, and sets the
		// time flag to 2. totalPrice is left for the freight reply to recompute.
		case R.id.tv_deliver:
			isZiti=false;
			if(!isZiti){
				getLogisticMode(sLogisticsIDs, logisticsName, province);
			}
			tv_deliver.setCompoundDrawables(drawable_select, null, null, null);
			tv_delivr_by_myself.setCompoundDrawables(drawable_unselect, null,
					null, null);
			tv_delivr_send.setCompoundDrawables(drawable_unselect, null,
					null, null);
			tv_deliver_by_myself_address.setVisibility(View.GONE);
			ll_department_select_method.setVisibility(View.GONE);
			lv_department_distance_address.setVisibility(View.GONE);
			img_pack_up_distance.setVisibility(View.GONE);
			//收货类型(快递配送)
			iDeliveryType="1";
			if(mAddresses.size()>0){
				iDistributorID=mAddresses.get(0).iDistributorID;
			}
			iDeliveryTimeFlag = "2";
			break;
		// Dealer pickup shows the dealer list, takes the first dealer's ID (or 0 when there are
		// none) and uses the fixed pickup carrier label. It sets youfei to 0, recomputes
		// totalPrice and shows totalPrice minus youhui. Example: allPrice 120 and youhui 20 show
		// ¥100.00.
		case R.id.tv_delivr_by_myself:
				isZiti=true;
				// Setting isPackUp to true matches the list being visible, so the next arrow tap
				// collapses it.
				isPackUp=true;
			tv_deliver.setCompoundDrawables(drawable_unselect, null, null,
					null);
			tv_delivr_by_myself.setCompoundDrawables(drawable_select, null,
					null, null);
			tv_delivr_send.setCompoundDrawables(drawable_unselect, null,
					null, null);
			tv_deliver_by_myself_address.setVisibility(View.VISIBLE);
			img_pack_up_distance.setVisibility(View.VISIBLE);
			lv_department_distance_address.setVisibility(View.VISIBLE);
			ll_department_select_method.setVisibility(View.GONE);
			iDeliveryType="2";
			if(mAddresses.size()>0){
				iDistributorID=mAddresses.get(0).iDistributorID;
			}else{
				iDistributorID=0;
			}
			sLogisticsName = "自提";//物流方式名称(自提)
			iDeliveryTimeFlag="0";
			youfei = 0;
			totalPrice = allPrice + youfei;
			// Every branch shows totalPrice minus youhui; only a coin shortfall adds the warning
			// text.
			if (!isShoes) {
				if (totalKb == 0) {
					tv_department_store_total_price.setText("￥"
							+ Utils.setTwocount(totalPrice-youhui));
				} else {
					if (MyApplication.user.iKbi < totalKb) {
						tv_warming_str.setVisibility(View.VISIBLE);
						tv_department_store_total_price.setText("￥"
								+ Utils.setTwocount(totalPrice-youhui));
					} else {
						tv_department_store_total_price.setText("￥"
								+ Utils.setTwocount(totalPrice-youhui));
					}
				}
			} else {
				tv_department_store_total_price.setText("￥"
						+ Utils.setTwocount(totalPrice-youhui));
			}
			tv_deliver_price.setText("0.0");
			// The balance box gets the same payable amount, but sBalance is not updated until
			// submit reads the box.
			edit_balance_count.setText(Utils.setTwocount(totalPrice-youhui));
			break;
		// Door delivery uses the same price handling as pickup (youfei 0) but shows the time-slot
		// selector instead of the dealer list.
		case R.id.tv_delivr_send:
				isZiti=false;
			tv_deliver.setCompoundDrawables(drawable_unselect, null, null,
					null);
			tv_delivr_by_myself.setCompoundDrawables(drawable_unselect, null,
					null, null);
			tv_delivr_send.setCompoundDrawables(drawable_select, null, null,
					null);
			tv_deliver_by_myself_address.setVisibility(View.GONE);
			ll_department_select_method.setVisibility(View.VISIBLE);
			lv_department_distance_address.setVisibility(View.GONE);
			img_pack_up_distance.setVisibility(View.GONE);
			iDeliveryType="3";
			if(mAddresses.size()>0){
				iDistributorID=mAddresses.get(0).iDistributorID;
			}else{
				iDistributorID=0;
			}
			sLogisticsName = "送货上门";//物流方式名称(派送上门)
			iDeliveryTimeFlag="0";
			youfei = 0;
			totalPrice = allPrice + youfei;
			if (!isShoes) {
				if (totalKb == 0) {
					tv_department_store_total_price.setText("￥"
							+ Utils.setTwocount(totalPrice-youhui));
				} else {
					if (MyApplication.user.iKbi < totalKb) {
						tv_warming_str.setVisibility(View.VISIBLE);
						tv_department_store_total_price.setText("￥"
								+ Utils.setTwocount(totalPrice-youhui));
					} else {
						tv_department_store_total_price.setText("￥"
								+ Utils.setTwocount(totalPrice-youhui));
					}
				}
			} else {
				tv_department_store_total_price.setText("￥"
						+ Utils.setTwocount(totalPrice-youhui));
			}
			tv_deliver_price.setText("0.0");
			edit_balance_count.setText(Utils.setTwocount(totalPrice-youhui));
			break;
		// Toggles the dealer list and flips the arrow image, with isPackUp tracking the visible
		// state.
		case R.id.img_pack_up_distance:
			if(isPackUp){
				img_pack_up_distance.setImageResource(R.drawable.img_pack_down);
				lv_department_distance_address.setVisibility(View.GONE);
				isPackUp=false;
			}else{
				img_pack_up_distance.setImageResource(R.drawable.img_pack_up);
				lv_department_distance_address.setVisibility(View.VISIBLE);
				isPackUp=true;
			}
			break;
		// The three time-slot options act like radio buttons: the tapped one gets the selected
		// drawable, the other two the unselected one, and iDeliveryTimeFlag records 0, 1 or 2.
		case R.id.tv_deliver_workday:
			tv_deliver_workday.setCompoundDrawables(drawable_select, null,
					null, null);
			tv_deliver_restday.setCompoundDrawables(drawable_unselect, null,
					null, null);
			tv_deliver_everyday.setCompoundDrawables(drawable_unselect, null,
					null, null);
			//收货时间标志0:工作日
			iDeliveryTimeFlag="0";
			break;
		case R.id.tv_deliver_restday:
			tv_deliver_workday.setCompoundDrawables(drawable_unselect, null,
					null, null);
			tv_deliver_restday.setCompoundDrawables(drawable_select, null,
					null, null);
			tv_deliver_everyday.setCompoundDrawables(drawable_unselect, null,
					null, null);
			//收货时间标志1:休息日
			iDeliveryTimeFlag="1";
			break;
		case R.id.tv_deliver_everyday:
			tv_deliver_workday.setCompoundDrawables(drawable_unselect, null,
					null, null);
			tv_deliver_restday.setCompoundDrawables(drawable_unselect, null,
					null, null);
			tv_deliver_everyday.setCompoundDrawables(drawable_select, null,
					null, null);
			//收货时间标志2:所有时间
			iDeliveryTimeFlag="2";
			break;
		case R.id.rl_shoes_coupon:
			// The coupon picker opens only if the coupon reply kept at least one usable coupon;
			// its result is handled under result code 1.
			if (coupon_lists.size() > 0) {
				Intent intent_select_coupon = new Intent(
						SubmitOrdersActivity.this, SelectCouponActivity.class);
				startActivityForResult(intent_select_coupon, 1);
			}
			break;
		// Toggles balance payment. This prefill compares totalPrice with user.dPrice: below it,
		// the whole dPrice is used; otherwise totalPrice, or the coupon-adjusted sBalance after a
		// coupon pick.
		case R.id.img_use_balance_payment:
			if (!sUseBlanceFlag) {
				img_use_balance_payment.setImageResource(R.drawable.switch_on);
				sUseBlanceFlag = true;
				edit_balance_count.setVisibility(View.VISIBLE);
				rl_pay_password.setVisibility(View.VISIBLE);
				if (MyApplication.user.dPrice < totalPrice) {
					edit_balance_count.setText(Utils.setTwocount(MyApplication.user.dPrice));
					sBalance = Utils.setTwocount(MyApplication.user.dPrice);
				} else {
					if (isSelectCoupon) {
						edit_balance_count.setText(Utils.setTwocount(Double.parseDouble(sBalance)));
					} else {
						edit_balance_count.setText(Utils.setTwocount(totalPrice));
						sBalance = totalPrice + "";
					}
				}
			} else {
				img_use_balance_payment.setImageResource(R.drawable.switch_off);
				sUseBlanceFlag = false;
				edit_balance_count.setVisibility(View.INVISIBLE);
				rl_pay_password.setVisibility(View.GONE);
			}
			break;
		// 去设置支付密码
		case R.id.tv_set_pay_password:
			//跳转到修改支付密码页面
			Intent intent= new Intent(this, UserSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_department_submit_order:
			// Checks run in this order. A carrier list is required only for express (type "1"),
			// and the address list must have loaded. Pickup also needs at least one dealer; when
			// pickup has none, the tap does nothing and shows no message.
			if (!iDeliveryType.equals("1") || isGetDeliver) {	
				if (isGetAddress){
					// Any mode other than pickup sends the carrier name shown in the result label,
					// which replaces the label set by the door-delivery tap.
					if(!iDeliveryType.equals("2")){//如果不是经销商自提,获取物流Name
						sLogisticsName = tv_submitorder_deliver_result.getText().toString();
					}
					if (mAddresses.size() != 0 || !isZiti) {
						sDescribe = edit_remarks.getText().toString();
						String sInput;
						if (!sUseBlanceFlag) {
							// The JSON is built by concatenation, with IDs and flags placed inside
							// quotes without escaping. Only the remark goes through
							// JSONObject.quote, which adds its own quotes and escapes, so remarks
							// containing quotes or line breaks still give valid JSON.
							sInput = "{\"iClientID\":\"" + iClientID
									+ "\",\"sStandardIDs\":\"" + sStandardIDs
									+ "\",\"sPurchaseVolume\":\"" + sPurchaseVolume
									+ "\",\"sAddressID\":\"" + sAddressID
									+ "\",\"sLogisticsName\":\"" + sLogisticsName
									+ "\",\"sLogisticsIDs\":\"" + sLogisticsIDs
									+ "\",\"sCouponID\":\"" + sCouponID
									+ "\",\"sUseBlanceFlag\":\"" + sUseBlanceFlag
									+ "\",\"sDescribe\":" + JSONObject.quote(sDescribe)
									+ ",\"iSource\":\"" + iSource+ "\", \"iDeliveryTimeFlag\":\""+iDeliveryTimeFlag+"\",\"iDeliveryType\":\"" +iDeliveryType+ "\", \"iDistributorID\":\"" +iDistributorID+ "\"}";
							utilHelper.doCommandHttp(ConfigUrl.Orders_Submit, sInput,
									ConfigUrl.DoCommand, SUBMIT_ORDER);
							dialog.showDialog();
						} else {
							// With balance payment on, the typed amount replaces sBalance. Then
							// the amount, the entered password and the stored password are checked
							// in turn, and each failure shows its own toast.
							sBalance = edit_balance_count.getText().toString();
							String payPassword = edit_balance_pay_password
									.getText().toString().trim();
							if (TextUtils.isEmpty(sBalance)) {
								UIHelper.showToast(SubmitOrdersActivity.this,
										"请输入支付金额！", false);
							} else {
								if (payPassword.equals("")) {
									UIHelper.showToast(SubmitOrdersActivity.this,
											"请输入支付密码！", false);
								} else {
									if (MyApplication.user.sPayPassWord.equals("")) {
										UIHelper.showToast(SubmitOrdersActivity.this,"您还没有设置支付密码！",false);
									} else {
										// The entered password is hashed with MD5Utils and
										// compared with the stored hash. On a match, the request
										// also carries sBalance and that hash.
										if (MD5Utils.MD5(payPassword).equals(MyApplication.user.sPayPassWord)) {
											sInput = "{\"iClientID\":\"" + iClientID
													+ "\",\"sStandardIDs\":\""
													+ sStandardIDs
													+ "\",\"sPurchaseVolume\":\""
													+ sPurchaseVolume
													+ "\",\"sAddressID\":\""
													+ sAddressID
													+ "\",\"sLogisticsName\":\""
													+ sLogisticsName
													+ "\",\"sLogisticsIDs\":\""
													+ sLogisticsIDs
													+ "\",\"sCouponID\":\""
													+ sCouponID
													+ "\",\"sUseBlanceFlag\":\""
													+ sUseBlanceFlag
													+ "\",\"sBalance\":\""
													+ sBalance
													+ "\",\"sPayPassword\":\""
													+ MD5Utils.MD5(payPassword)
													+ "\",\"sDescribe\":"
													+ JSONObject.quote(sDescribe) + ",\"iSource\":\""
													+ iSource+ "\", \"iDeliveryTimeFlag\":\""+iDeliveryTimeFlag+"\",\"iDeliveryType\":\"" +iDeliveryType+ "\", \"iDistributorID\":\"" +iDistributorID+ "\"}";
											utilHelper.doCommandHttp(
													ConfigUrl.Orders_Submit, sInput,
													ConfigUrl.DoCommand, SUBMIT_ORDER);
											dialog.showDialog();
										} else {
											UIHelper.showToast(SubmitOrdersActivity.this,
													"支付密码错误!", false);
										}
									}
								}
							}
						}
					}
				}else{
					UIHelper.showToast(SubmitOrdersActivity.this, "没有收获地址！订单提交失败", false);
				}
			}else{
				UIHelper.showToast(SubmitOrdersActivity.this, "获取物流信息失败！订单提交失败", false);
			}
			break;
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			// Both the title-bar function icon and the title row open the shared popup anchored on
			// llLayout.
			Utils.showPopWindow(this,llLayout);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code. Result 1 carries the picked coupon,
		// and AddNewRecievAddress.EDIT_ADDRESS triggers an address reload.
		switch (resultCode) {
		case 1:// 返回优惠券Result
			// Gives -1 when the extra is absent. If no coupon matches, the minimum and the value
			// stay 0, so the minimum check passes and youhui becomes 0.
			couponID = data.getIntExtra("couponID", -1);
			//优惠券使用条件
			double dRequiredMinPrice = 0, dNominalValue = 0;
			for (int i = 0; i < coupon_lists.size(); i++) {
				if (coupon_lists.get(i).ID == couponID) {
					//优惠券使用条件
					dRequiredMinPrice = coupon_lists.get(i).dRequiredMinPrice;
					//优惠券
					dNominalValue = coupon_lists.get(i).dNominalValue;
				}
			}
			//判断总金额是否满足优惠券的使用条件
			if(allPrice<dRequiredMinPrice){
				// A coupon whose minimum is above allPrice is rejected, leaving sCouponID, youhui
				// and the labels unchanged. Example: a minimum of 200 against an allPrice of 150.
				UIHelper.showToast(SubmitOrdersActivity.this, "不满足使用该优惠券的条件", false);
				return;
			}
			sCouponID = couponID + "";
			tv_shoes_coupon_result.setText("满" + dRequiredMinPrice + "减"
					+ dNominalValue);
			// -1 is mapped to "0" for the request, and the label shows the no-coupon text.
			if (sCouponID.equals("-1")) {
				tv_shoes_coupon_result.setText("不使用");
				sCouponID = "0";
			}
			// youhui now feeds every later payable figure. Example: totalPrice 120 with a coupon
			// worth 20 shows ¥100.00.
			youhui=dNominalValue;
			if (totalKb == 0) {
				// Only this branch clamps a negative result to 0.00, for example totalPrice 15
				// with a coupon worth 20.
				if(totalPrice-youhui<0){
					tv_department_store_total_price.setText("￥0.00");
				}else{
					tv_department_store_total_price
					.setText("￥"
							+ Utils.setTwocount(totalPrice - youhui));
				}
			} else {
				if (MyApplication.user.iKbi < totalKb) {
					tv_department_store_total_price.setText("￥"
							+ Utils.setTwocount(totalPrice - youhui));
				} else {
					if(sumbmit_carLists.get(0).iType==0){
						tv_department_store_total_price.setText("￥"
								+ Utils.setTwocount(totalPrice - youhui));
					}else if(sumbmit_carLists.get(0).iType==1){
						tv_department_store_total_price.setText("￥"
								+ Utils.setTwocount(totalPrice - youhui));
					}
				}
			}
			// The balance amount follows the coupon. With the switch on and dPrice below
			// totalPrice, the whole dPrice is kept; otherwise totalPrice minus youhui. The amount
			// is stored even when the switch is off, and isSelectCoupon makes a later toggle reuse
			// it.
			if (sUseBlanceFlag) {
				if (MyApplication.user.dPrice < totalPrice) {
					edit_balance_count.setText(Utils.setTwocount(MyApplication.user.dPrice));
					sBalance = Utils.setTwocount(MyApplication.user.dPrice);
				} else {
					edit_balance_count.setText(Utils.setTwocount(totalPrice-youhui));
					sBalance = Utils.setTwocount(totalPrice-youhui);
				}
			} else {
				sBalance =Utils.setTwocount(totalPrice-youhui);
				
			}
			isSelectCoupon = true;
			break;
		case AddNewRecievAddress.EDIT_ADDRESS:// 提示更新地址列表
			// Reloads only after a reported success; the list is cleared first because the address
			// reply appends.
			boolean isSetSuccess = data.getBooleanExtra("isSetSuccess", false);
			if (isSetSuccess) {
				addressList.clear();
				GetShippingAddress();
				addressAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	// 获取商品信息
	private void getCarlistGoods(String sGoodsID) {
		// Requests this purchase's goods as a direct buy (bIsBuyCar false); the ORDERLIST reply
		// continues the chain.
		String sInput = "{\"iClientID\":" + iClientID + ", \"sGoodsID\":\""
				+ sGoodsID + "\",\"bIsBuyCar\":false}";
		utilHelper.webServiceHttp(sInput, ConfigUrl.GetGoodsPurchaseOrder,
				ORDERLIST);
		if(!isLoadOrRefresh){	
			dialog.showDialog();
		}
	}

	private void GetShippingAddress() {
		// Fetches this client's saved addresses; the GET_ADDRESS reply then triggers the carrier,
		// settings and dealer requests.
		String sInput = "{\"iClientID\":" + iClientID + "}";
		utilHelper.doCommandHttp(ConfigUrl.ShippingAddress_GetList, sInput,
				ConfigUrl.DoCommand, GET_ADDRESS);
	}

	private void getDistance(String sCity, String sCounty,String iType) {
		// Looks up dealers by city, county and goods type. It shows the progress dialog, which the
		// GET_DISTANCE reply or errorCallback closes.
		String sInput = "{\"sCity\":\"" + sCity + "\",\"sCounty\":\"" + sCounty + "\",\"iType\":\""+iType
				+ "\"}";
		utilHelper.doCommandHttp(ConfigUrl.Point_GetDistance, sInput,
				ConfigUrl.DoCommand, GET_DISTANCE);
		dialog.showDialog();
	}
	
	private void getDeliverMethod(String ids) {
		// Asks for the carriers available for the comma-joined logistics IDs.
		String sInput = "{\"sIds\":\"" + ids
				+ "\"}";
		utilHelper.doCommandHttp(ConfigUrl.LogisticsInfo_GetAvailableList, sInput,
				ConfigUrl.DoCommand, GET_DELIVER);
	}
	
	private void getCouponData() {
		// Asks for this client's coupons that apply to the goods ID.
		String sInput = "{\"iClientID\":" + iClientID + ", \"sGoodsIDs\":\""
				+ sGoodsID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.CouponDetail_GetCouponDetailListByClient, sInput,
				ConfigUrl.DoCommand, GET_COUPON);
	}
	
	private void getPianyuan() {
		// Fetches the settings record with ID 0; its reply supplies sFarawayArea.
		String sInput = "{\"ID\":" +"0"
				+ "}";
		utilHelper.doCommandHttp(ConfigUrl.Settings_Get, sInput,
				ConfigUrl.DoCommand, Settings_Get);
	}
	private void getLogisticMode(String ids, String logisticsName, String province) {
		// Sends the freight request for a carrier name and province and shows the dialog, which
		// the GET_DELIVER_PRICE reply closes. Null arguments become the text null through
		// concatenation.
		String sInput = "{\"sIds\":\"" + ids
				+ "\",\"sName\":\""+logisticsName+"\",\"sProvince\":\""+province+"\"}";
		utilHelper.doCommandHttp(ConfigUrl.Get_Yunfei, sInput,
				ConfigUrl.DoCommand, GET_DELIVER_PRICE);
		dialog.showDialog();
	}
	
	@Override
	public void successCallback(int tab, String result) {
		// All replies arrive here, told apart by tab; most branches swallow malformed JSON in
		// empty or logging catches.
		Log.i("Submit", result);
		switch (tab) {
		case ORDERLIST://商品信息
			// Rejects an empty body and the literal {} before parsing.
			if (Utils.isNotEmpty(result)&&!result.equals("{}")) {
				try {
					JSONObject object = new JSONObject(result);
					// The server's dTotalPrice becomes the starting allPrice, which the K-coin
					// offset may lower below.
					allPrice = object.getDouble("dTotalPrice");
					JSONArray array_GoodRows = object
							.getJSONArray("GoodRows");
					// A new list replaces the old one, and viewEvent later binds the adapters to
					// it.
					sumbmit_carLists = new ArrayList<MyCarList>();
					for (int i = 0; i < array_GoodRows.length(); i++) {
						sumbmit_carListItems = new ArrayList<MyCarListItem>();
						sumbmit_carList = new MyCarList();
						sumbmit_carList.iType = array_GoodRows
								.getJSONObject(i).getInt("iType");
						sumbmit_carList.iClientID = array_GoodRows
								.getJSONObject(i).getInt("iClientID");
						sumbmit_carList.iGoodsID = array_GoodRows
								.getJSONObject(i).getInt("iGoodsID");
						sumbmit_carList.sGoodsNo = array_GoodRows
								.getJSONObject(i).getString("sGoodsNo");
						sumbmit_carList.sGoodsName = array_GoodRows
								.getJSONObject(i).getString("sGoodsName");
						sumbmit_carList.sPicPath = array_GoodRows
								.getJSONObject(i).getString("sPicPath");
						sumbmit_carList.dInsertTime = array_GoodRows
								.getJSONObject(i).getString("dInsertTime");
						sumbmit_carList.iLogisticsID = array_GoodRows
								.getJSONObject(i).getInt("iLogisticsID");
						sumbmit_carList.bCoupon = array_GoodRows
								.getJSONObject(i).getBoolean("bCoupon");
						sumbmit_carList.bShelves = array_GoodRows
								.getJSONObject(i).getBoolean("bShelves");
						sumbmit_carList.bIsSeckill = array_GoodRows
								.getJSONObject(i).getBoolean("bIsSeckill");
						sumbmit_carList.dSeckillEndTime = array_GoodRows
								.getJSONObject(i).getString(
										"dSeckillEndTime");
						sumbmit_carList.bIsSendKCoin = array_GoodRows
								.getJSONObject(i)
								.getBoolean("bIsSendKCoin");//是否抵消K币
						sumbmit_carList.iKCoinAmount = array_GoodRows
								.getJSONObject(i).getInt("iKCoinAmount");//k币数量
						sumbmit_carList.dSubMoney = array_GoodRows
								.getJSONObject(i).getDouble("dSubMoney");//抵消金额
						JSONArray array_Standards = array_GoodRows
								.getJSONObject(i).getJSONArray(
										"Standards");
						for (int j = 0; j < array_Standards.length(); j++) {
							carListItem = new MyCarListItem();
							// Each standard copies its row's iType, coin amount, offset money and
							// flag; the deduction loop below reads dSubMoney from the item, not
							// the row.
							carListItem.iType = sumbmit_carList.iType;
							carListItem.IndetityID = array_Standards
									.getJSONObject(j)
									.getInt("IndetityID");
							carListItem.ID = array_Standards
									.getJSONObject(j).getInt("ID");
							carListItem.sStandardName1 = array_Standards
									.getJSONObject(j).getString(
											"sStandardName1");
							carListItem.sStandardName2 = array_Standards
									.getJSONObject(j).getString(
											"sStandardName2");
							carListItem.sColorName = array_Standards
									.getJSONObject(j).getString(
											"sColorName");
							carListItem.sColorValue = array_Standards
									.getJSONObject(j).getString(
											"sColorValue");
							carListItem.sColorICon = array_Standards
									.getJSONObject(j).getString(
											"sColorICon");
							carListItem.sSizeName = array_Standards
									.getJSONObject(j).getString(
											"sSizeName");
							carListItem.dPrice = array_Standards
									.getJSONObject(j)
									.getDouble("dPrice");
							carListItem.iKCoinAmount = sumbmit_carList.iKCoinAmount;//k币数量
							carListItem.dOriginalPrice = array_Standards
									.getJSONObject(j).getDouble(
											"dOriginalPrice");
							carListItem.iAmount = array_Standards
									.getJSONObject(j).getInt(
											"iAmount");
							carListItem.iPurchaseVolume = array_Standards
									.getJSONObject(j).getInt(
											"iPurchaseVolume");
							carListItem.dSubtotal = array_Standards
									.getJSONObject(j).getDouble(
											"dSubtotal");
							carListItem.dSubMoney = sumbmit_carList.dSubMoney;//抵用的k币 返回的金额
							carListItem.bIsSendKCoin = sumbmit_carList.bIsSendKCoin;//k币是否可以抵用
							sumbmit_carListItems.add(carListItem);
						}
						sumbmit_carList.myCarListItems = sumbmit_carListItems;
						sumbmit_carLists.add(sumbmit_carList);
					}
					// Example: a flagged row with iKCoinAmount 50 and items with volumes 1 and 2
					// adds 50 + 100 = 150 to totalKb. totalKb is added to and is not reset here.
					for (int j = 0; j < sumbmit_carLists.size(); j++) 
					{
						if (sumbmit_carLists.get(j).bIsSendKCoin) {
							int get_kb = sumbmit_carLists.get(j).iKCoinAmount;
							for (int k = 0; k < sumbmit_carLists
									.get(j).myCarListItems.size(); k++) {
								totalKb = totalKb
										+ get_kb
										* sumbmit_carLists.get(j).myCarListItems
												.get(k).iPurchaseVolume;
							}
						}
					}//查看购物车是否抵槽K币
					
					// All or nothing: every item is compared against the whole totalKb, so either
					// every flagged item's offset leaves allPrice or none does. Example: offset
					// 10, volumes 1 and 2, totalKb 150; a user holding at least 150 coins lowers
					// allPrice by 30.
					for (int j = 0; j < sumbmit_carLists.size(); j++) 
					{
						if (sumbmit_carLists.get(j).bIsSendKCoin) 
						{
							for (int k = 0; k < sumbmit_carLists
									.get(j).myCarListItems.size(); k++) 
							{
								if (MyApplication.user.iKbi >= totalKb)
								{
									allPrice -= sumbmit_carLists
											.get(j).myCarListItems
											.get(k).dSubMoney
											* sumbmit_carLists
													.get(j).myCarListItems
													.get(k).iPurchaseVolume;
								}
							}
						}
					}//查看购物车抵用k币
					// viewEvent must run after allPrice and totalKb are final, because it prints
					// them.
					viewEvent();
					if (sumbmit_carLists.size() == 0) {
						UIHelper.showToast(SubmitOrdersActivity.this,
								"获取商品信息失败", false);
						dialog.closeDialog();
					} else {
						// Addresses are fetched only when at least one goods row came back.
						GetShippingAddress();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				UIHelper.showToast(SubmitOrdersActivity.this,
						 "获取商品信息失败", false);
			}
			break;
		case GET_ADDRESS:
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					JSONObject object = new JSONObject(result);
					// rows is read as text and then parsed into an array.
					String str_array = object.getString("rows");
					JSONArray array = new JSONArray(str_array);
					for (int i = 0; i < array.length(); i++) {
						addressList.add(UtilJSONHelper.getSingleBean(array.getString(i), ShippingAddress.class));
					}
					// Having an address enables the pickup and door-delivery choices and sets
					// isGetAddress; only in this case is the carrier request sent.
					if(addressList.size()>0){
						tv_delivr_by_myself.setVisibility(View.VISIBLE);
						tv_delivr_send.setVisibility(View.VISIBLE);
						ll_department_deliver_shape_1.setVisibility(View.VISIBLE);
						ll_department_deliver_shape_2.setVisibility(View.VISIBLE);
						isGetAddress=true;
						getDeliverMethod(sLogisticsIDs);
					}else{
						tv_delivr_by_myself.setVisibility(View.GONE);
						tv_delivr_send.setVisibility(View.GONE);
						ll_department_deliver_shape_1.setVisibility(View.GONE);
						ll_department_deliver_shape_2.setVisibility(View.GONE);
						UIHelper.showToast(SubmitOrdersActivity.this, "没有获取到收货地址，请添加", false);
						dialog.closeDialog();
					}
					// The settings request is sent whether or not any address exists.
					getPianyuan();
					addressAdapter.notifyDataSetChanged();
				}catch (JSONException e) {
					tv_delivr_by_myself.setVisibility(View.GONE);
					tv_delivr_send.setVisibility(View.GONE);
					e.printStackTrace();
				}finally {
					// Picks the address to show. The first one flagged default wins and stops the
					// loop; if none is flagged, every pass writes address 0, so address 0 is used.
					// An empty list leaves the labels and IDs unchanged.
					for (int j = 0; j < addressList.size(); j++) {
						if (!addressList.get(j).bIsDefault) {
							tv_department_reciever_address
									.setText(addressList.get(0).sProvince
											+ addressList.get(0).sCity
											+ addressList.get(0).sRegion
											+ addressList.get(0).sAddress);
							tv_department_reciever_person
									.setText(addressList.get(0).sName
											+ " "
											+ addressList.get(0).sMobilePhone);
							sAddressID = addressList.get(0).ID + "";
							province = addressList.get(0).sProvince;
							sCity=addressList.get(0).sCity;
							sCounty=addressList.get(0).sRegion;
						} else {
							tv_department_reciever_address
									.setText(addressList.get(j).sProvince
											+ addressList.get(j).sCity
											+ addressList.get(j).sRegion
											+ addressList.get(j).sAddress);
							tv_department_reciever_person
									.setText(addressList.get(j).sName + " "
											+ addressList.get(j).sMobilePhone);
							sAddressID = addressList.get(j).ID + "";
							province = addressList.get(j).sProvince;
							sCity=addressList.get(j).sCity;
							sCounty=addressList.get(j).sRegion;
							break;
						}
					}
					// The dealer lookup needs a city or county; with an empty list both stay empty
					// and no request is sent.
					if (!sCity.equals("") || !sCounty.equals("")) {
						getDistance(sCity, sCounty, sumbmit_carLists.get(0).iType+"");
					}
					
				}
			}
			break;
		case GET_DISTANCE:	
			// Closes the dialog opened by getDistance. The old dealer list is emptied first, so a
			// failed reply leaves it empty.
			dialog.closeDialog();
				if (mAddresses.size() > 0) {
						mAddresses.clear();
					}	
				if (UtilJSONHelper.isSuccess(result)) {//判断 经销商数据是否正常
				try {
					JSONObject object = new JSONObject(result);
					JSONArray array_AddressRows = object
							.getJSONArray("rows");
					// No dealers disables and greys out pickup and door delivery and sets
					// iDistributorID to 0.
					if (array_AddressRows.length() == 0) {
						tv_delivr_by_myself.setClickable(false);
						tv_delivr_by_myself.setTextColor(0xFFE4E4E4);
						tv_delivr_send.setClickable(false);
						tv_delivr_send.setTextColor(0xFFE4E4E4);
						iDistributorID = 0;
						tv_deliver_by_myself_address.setText("(没有获取到经销商)");
					} else {
						tv_delivr_by_myself.setClickable(true);
						tv_delivr_by_myself.setTextColor(0xFF333333);
						tv_delivr_send.setClickable(true);
						tv_delivr_send.setTextColor(0xFF333333);
						for (int i = 0; i < array_AddressRows
								.length(); i++) {
							mAddress = new MerchantAddress();
							mAddress.iDistributorID = array_AddressRows
									.getJSONObject(i).getInt("Id");
							mAddress.sName = array_AddressRows
									.getJSONObject(i).getString(
											"Name");
							mAddress.sPhone = array_AddressRows
									.getJSONObject(i).getString(
											"Phone");
							mAddress.sProvice = array_AddressRows
									.getJSONObject(i).getString(
											"Provice");
							mAddress.sCity = array_AddressRows
									.getJSONObject(i).getString(
											"City");
							mAddress.sCounty = array_AddressRows
									.getJSONObject(i).getString(
											"County");
							mAddress.sAddress = array_AddressRows
									.getJSONObject(i).getString(
											"Address");
							mAddress.iType = array_AddressRows
									.getJSONObject(i).getInt("Type");
							// The first dealer starts selected, matching the iDistributorID set
							// after the loop.
							if (i == 0) {
								mAddress.isSelect = true;
							} else {
								mAddress.isSelect = false;
							}
							mAddresses.add(mAddress);
						}			
						if (mAddresses.size() == 0) {
							lv_department_distance_address.setVisibility(View.GONE);
						} else {
							// The dealer list is made visible only while pickup is the current
							// mode.
							if(isZiti){
								lv_department_distance_address.setVisibility(View.VISIBLE);
							}
						}
						iDistributorID=mAddresses.get(0).iDistributorID;
						tv_deliver_by_myself_address.setText("("
								+ mAddresses.get(0).sProvice
								+ mAddresses.get(0).sCity
								+ mAddresses.get(0).sCounty
								+ mAddresses.get(0).sAddress
								+ mAddresses.get(0).sName + ")");
					}
					distanceAdapter.notifyDataSetChanged();
					isGetDistance=true;
				} catch (Exception e) {
					dialog.closeDialog();
				}
			}else{
				// On a failed status, the server's message is shown if it can be parsed.
				dialog.closeDialog();
				try {
					JSONObject object = new JSONObject(result);
					String message = object.getString("message");
					UIHelper.showToast(SubmitOrdersActivity.this, message, false);
				} catch (Exception e) {}
			}
			break;
		case GET_DELIVER:
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					JSONObject object = new JSONObject(result);
					JSONArray array_deliver=object.getJSONArray("rows");
					// Collects each carrier's sName in server order.
					delivers=new String[array_deliver.length()];
					for (int j = 0; j < array_deliver.length(); j++) {
						delivers[j]=array_deliver.getJSONObject(j).getString("sName");
					}
					//获取物流方式名称
					if(delivers.length>0){
						// The first carrier is preselected. Freight needs both this name and
						// sFarawayArea: if the settings reply already arrived the request is sent
						// here, otherwise the Settings_Get branch sends it.
						tv_submitorder_deliver_result.setText(delivers[0]);
						logisticsName=delivers[0];
						if (sFarawayArea != null) {//运费要按偏远地区算，偏远地区设置后到时由它报运费
							getLogisticMode(sLogisticsIDs, logisticsName, province);
						}
						// isGetDeliver becomes true only when at least one carrier came back,
						// which is what submit needs for express.
						isGetDeliver=true;
					}else{
						UIHelper.showToast(SubmitOrdersActivity.this, "获取物流信息失败", false);
						dialog.closeDialog();
					}
				} catch (Exception e) {
				} 
			}
			// Coupons are requested after every carrier reply, including empty or unparsable ones.
			getCouponData();
			break;
		case GET_DELIVER_PRICE:
			dialog.closeDialog();
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					 JSONObject object = new JSONObject(result);
					 logisticModel=UtilJSONHelper.getSingleBean(object.getString("Item"),LogisticModel.class);
					// Freight is charged only when both thresholds are unmet: fewer pieces than
					// iPackagePiece and allPrice below dPackagePrice. Example: with iPackagePiece
					// 3 and dPackagePrice 199, two pieces costing 150 call youFei, while three
					// pieces or 199 in goods give 0.
					if(logisticModel.iPackagePiece>goodsCount&&logisticModel.dPackagePrice>allPrice){
					     youfei=youFei(goodsCount, logisticModel);
					     tv_deliver_price.setText(Utils.setTwocount(youfei));
					     // Reads the displayed text back, so youfei equals the figure shown in the
					     // label.
					     youfei=Double.parseDouble(tv_deliver_price.getText().toString());
					}else{
					     youfei=0;
					}
					   // totalPrice is recomputed from the current allPrice, and every branch
					   // below shows totalPrice minus youhui.
					   totalPrice = allPrice + youfei;
					if (!isShoes) {
						if (totalKb == 0) {
							tv_department_store_total_price.setText("￥"
									+ Utils.setTwocount(totalPrice-youhui));
						} else {
							if (MyApplication.user.iKbi < totalKb) {
								tv_department_store_total_price.setText("￥"
										+ Utils.setTwocount(totalPrice-youhui));
							} else {
								tv_department_store_total_price.setText("￥"
										+ Utils.setTwocount(totalPrice-youhui));
							}
						}
					} else {
						tv_department_store_total_price.setText("￥"
								+ Utils.setTwocount(totalPrice-youhui));
					}
					edit_balance_count.setText(Utils.setTwocount(totalPrice-youhui));
						Log.i("infoooo", "商品总金额"+totalPrice +"  用户可用余额"+MyApplication.user.dAvailablePrice);
						// Balance use is decided again after each freight reply, replacing any
						// earlier toggle by the user.
						judge(totalPrice, MyApplication.user.dAvailablePrice);
				} catch (Exception e) {
				} 
			}
			break;
		case GET_COUPON:
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					JSONObject object = new JSONObject(result);
					JSONArray array_coupon = object.getJSONArray("rows");
					// coupon_lists is static, so it is cleared before refilling to drop coupons
					// from an earlier reply or instance.
					if (coupon_lists.size() > 0) {
						coupon_lists.clear();
					}
					for (int i = 0; i < array_coupon.length(); i++) {
						coupon = UtilJSONHelper.getSingleBean(array_coupon.getString(i), Coupon.class);
						// Only coupons with iState 0 are kept.
						if (coupon.iState == 0) {
							coupon_lists.add(coupon);
						}
					}
					if (coupon_lists.size() > 0) {
						tv_shoes_coupon_result.setText("不使用");
						tv_coupon_count.setText(coupon_lists.size() + "张可用");
						// isGetCoupon is set only when usable coupons exist, so a pull-to-refresh
						// asks again when none were found.
						isGetCoupon=true;
					} else {
						tv_shoes_coupon_result.setText("暂无优惠券");
						tv_coupon_count.setText("0张可用");
						rl_shoes_coupon
								.setClickable(false);
					}
				} catch (Exception e) {
					// On a parse failure the dialog is closed here, and the break skips the shared
					// close below.
					dialog.closeDialog();
					break;
				}
			}
			dialog.closeDialog();
			break;
		case SUBMIT_ORDER:
			if (UtilJSONHelper.isSuccess(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String message=object.getString("message");
					// orderID and orderNo arrive Base64-encoded and are decoded with the
					// platform's default charset.
					String orderID = new String(Base64.decode(object.getString("orderID"),Base64.DEFAULT));
					String orderNum = new String(Base64.decode(object.getString("orderNo"),Base64.DEFAULT));
					boolean redirctFlag = object.getBoolean("redirctFlag");
					
					// An empty message or the NoStore marker shows the out-of-stock text; any
					// other message is shown as the server sent it.
					if(!(Utils.isNotEmpty(message))||message.equals("NoStore")){
						UIHelper.showToast(SubmitOrdersActivity.this, "库存不足", false);
					}else{
						UIHelper.showToast(SubmitOrdersActivity.this, message, false);
					}
					
					// Local user state is adjusted to match the order: dPrice drops by the balance
					// sent, and for iType 1 goods iKbi drops by totalKb.
					if (sUseBlanceFlag) {
						MyApplication.user.dPrice = MyApplication.user.dPrice - Double.parseDouble(sBalance);
					}
					if(sumbmit_carLists.get(0).iType==1){
						MyApplication.user.iKbi = MyApplication.user.iKbi - totalKb;
					}
					// redirctFlag false opens the payment chooser with orderID in a bundle.
					// Otherwise the order number, shown total, ID and success flags go onto
					// MyApplication and WXPayEntryActivity opens directly. In both cases this
					// screen then finishes.
					if(!redirctFlag){
						// 跳转到支付页面
						Intent intent = new Intent(SubmitOrdersActivity.this,
								SelectPaymentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderID", orderID);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}else{
						MyApplication.isSendChouJiang=true;
						MyApplication.orderNum=orderNum;
						MyApplication.money=tv_department_store_total_price.getText().toString();
						MyApplication.orderID=orderID;
						MyApplication.isPaySuccess=true;
						Intent intent = new Intent(SubmitOrdersActivity.this,
								WXPayEntryActivity.class);
						startActivity(intent);
					}
					finish();
				} catch (Exception e) {
				}
				
			} else {
				// On a failed status the dialog closes and the message is shown, or the
				// out-of-stock text when the message is empty or NoStore.
				dialog.closeDialog();
				try {
					JSONObject object = new JSONObject(result);
					String message=object.getString("message");
					if (Utils.isNotEmpty(message)&&!message.equals("NoStore")) {
						UIHelper.showToast(SubmitOrdersActivity.this, message, false);
					}else{
						UIHelper.showToast(SubmitOrdersActivity.this, "库存不足", false);
					}
				} catch (Exception e) {
				}
				
			}
			break;
		case Settings_Get:
			if(Utils.isNotEmpty(result)&&!result.equals("{}")){
				try {
					JSONObject object = new JSONObject(result);
					JSONObject object_item = new JSONObject(object.getString("Item"));
					// waiting is true only when the carrier reply came first and skipped the
					// freight request because sFarawayArea was null, so this branch sends it. If
					// the carrier reply has not arrived yet, that reply sends it.
					boolean waiting = sFarawayArea == null && logisticsName != null;
					sFarawayArea=object_item.getString("sFarawayArea");
					if (waiting) {
						getLogisticMode(sLogisticsIDs, logisticsName, province);
					}
				} catch (Exception e) {
				}
			}
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		// Every failure closes the shared dialog; a GET_DISTANCE failure shows no message.
		dialog.closeDialog();
		switch (tab) {
		case GET_ADDRESS:
			UIHelper.showToast(SubmitOrdersActivity.this, "获取收获地址失败，请检查网络", false);
			break;
		case SUBMIT_ORDER:
			UIHelper.showToast(SubmitOrdersActivity.this, "订单提交失败，请检查网络", false);
			break;
		case GET_DELIVER:
			UIHelper.showToast(SubmitOrdersActivity.this, "获取物流方式失败，请检查网络", false);
			break;
		case GET_DELIVER_PRICE:
			UIHelper.showToast(SubmitOrdersActivity.this, "获取物流信息失败，请检查网络", false);
			break;
		case GET_COUPON:
			UIHelper.showToast(SubmitOrdersActivity.this, "获取优惠券失败，请检查网络", false);
			break;
		case ORDERLIST:
			UIHelper.showToast(SubmitOrdersActivity.this, "获取商品信息失败，请检查网络", false);
			break;
		case Settings_Get:
			UIHelper.showToast(SubmitOrdersActivity.this, "获取偏远地区信息失败，请检查网络", false);
			break;	
		}
	}
	//计算运费
	public double youFei(int count, LogisticModel logisticModel) {
		// Returns 0 at or above iPackagePiece. Otherwise it picks a region from province, charges
		// that region's base fee plus perFee for each started block of perpieces beyond the
		// included pieces, and caps the total at dMaxPostage.
		double money=0;
		if (count >= logisticModel.iPackagePiece) {
			money = 0; //满足包邮条件
		} else {
			double maxPostage = 0;
			int pieces = 0;
			int perpieces = 0;
			double perFee = 0;
			int flag = 0; // 0:省内，1：其他省市，2：偏远地区
				
				// A province found neither in sFarawayArea nor matching the fixed home-province
				// name uses the out-of-province fields (flag 1). One listed in sFarawayArea uses
				// the remote fields (flag 2); otherwise the home fields (flag 0). Both strings
				// must be non-null here.
				if (!sFarawayArea.contains(province)&&!province.contains("四川")) {
					flag = 1;
					maxPostage = logisticModel.dMaxPostage;
					pieces = logisticModel.iOutProvincePieces;
					perpieces = logisticModel.iOutProvincePerItems;
					perFee = logisticModel.dOutProvincePerFee;
				} else if(sFarawayArea.contains(province)){
					flag = 2;
					maxPostage = logisticModel.dMaxPostage;
					pieces = logisticModel.iOtherPieces;
					perpieces = logisticModel.iOtherPerItems;
					perFee = logisticModel.dOtherPerFee;
				} else if (province.contains("四川")) {
					flag = 0;
					maxPostage = logisticModel.dMaxPostage;
					pieces = logisticModel.iInProvincePieces;
					perpieces = logisticModel.iInProvincePerItems;
					perFee = logisticModel.dInProvincePerFee;
				}
			
			// Example: pieces 2, perpieces 2, perFee 5 and count 5 leave 3 extra pieces with
			// remainder 1, so the extra is (3/2+1)×5 = 10. A base fee of 8 then gives 18, capped
			// to 15 when dMaxPostage is 15. perpieces 0 throws ArithmeticException.
			if (count > pieces) {
				int remainder = (count - pieces) % perpieces;
				double extrMoney;// 超出的部分金额
				if (remainder == 0) {
					extrMoney = (count - pieces) / perpieces * perFee;
				} else {
					extrMoney = ((count - pieces) / perpieces + 1) * perFee;
				}
				if (flag == 0) {
					if (logisticModel.dInProvinceFee + extrMoney > maxPostage) {
						money = maxPostage;
					} else {
						money = logisticModel.dInProvinceFee + extrMoney;
					}
				} else if (flag == 1) {
					if (logisticModel.dOutProvinceFee + extrMoney > maxPostage) {
						money = maxPostage;
					} else {
						money = logisticModel.dOutProvinceFee + extrMoney;
					}
				} else if (flag == 2) {
					if (logisticModel.dOtherFee + extrMoney > maxPostage) {
						money = maxPostage;
					} else {
						money = logisticModel.dOtherFee + extrMoney;
					}
				}
			} else {
				// Within the included pieces only the region's base fee applies, and no cap is
				// checked.
				if (flag == 0) {
					money = logisticModel.dInProvinceFee;
				} else if (flag == 1) {
					money = logisticModel.dOutProvinceFee;
				} else if (flag == 2) {
					money = logisticModel.dOtherFee;
				}
			}
		}
		return money;
	}
}
