/*
 * Shows the signed-in client's shopping cart as a pull-to-refresh list, where the user can tick
 * goods, delete them, change spec quantities and send the ticked lines on to order submission.
 * Every server call goes through httpHelper with one of the tab constants, and successCallback or
 * errorCallback branches on that tab to handle the reply. onResume runs initView, which creates
 * the views, adapter and helper, clears carLists and reloads the cart, so nothing can send a
 * request before the first resume. Fields such as thisPosition, thisTag, flag, delete_positions
 * and the joined ID strings carry state from a request to its reply. getKbAndPrice recomputes the
 * shown totals from carLists after every change.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.MyCarListAdapter;
import com.ixsario.kekeShoes.adapter.MyCarListAdapter.CountCallback;
import com.ixsario.kekeShoes.adapter.MyCarListAdapter.MyGoodsCallback;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.MyCarList;
import com.ixsario.kekeShoes.entity.MyCarListItem;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.HttpUtilHelper.HttpUtilHelperCallback;
import com.ixsario.kekeShoes.utils.PullToRefreshBase;
import com.ixsario.kekeShoes.utils.PullToRefreshBase.OnRefreshListener2;
import com.ixsario.kekeShoes.utils.PullToRefreshListView;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilCustomDialog;
import com.ixsario.kekeShoes.utils.UtilCustomDialog.CustomDialogCallback;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener and HTTP callback, so each view click and each server reply for
 * this screen comes back to this class.
 */
public class CarListActivity extends BaseActivity implements OnClickListener,HttpUtilHelperCallback {
	
	@ViewInject(R.id.ll_title_set)	
	private LinearLayout llLayout;
	
	@ViewInject(R.id.ll_show_null)	
	private LinearLayout ll_show_null;
	
	@ViewInject(R.id.img_show_null)	
	private ImageView img_show_null;
	
	/**
	 * Time of the last back press that showed the exit hint. A second press within 2000 ms of it
	 * exits the app.
	 */
	private long exitTime = 0;// 退出程序时间
	
	private TextView tv_title_name,tv_carlist_delete,tv_carlist_needkb,tv_carlist_total_price,tv_carlist_freight;
	
	private PullToRefreshListView lv_carlist;
	
	private MyCarListAdapter carListAdapter;
	
	private List<MyCarList> carLists = new ArrayList<MyCarList>();
	
	/**
	 * Copies of the ticked goods holding only spec rows with a volume above zero. Checkout builds
	 * it, and it is cleared after the save reply or error, or when the goods types are mixed.
	 */
	private List<MyCarList> sumbmit_carLists = new ArrayList<MyCarList>();
	
    private MyCarListItem carListItem;
	
	/**
	 * Scratch references, filled one at a time while parsing the cart reply and while building the
	 * checkout copies.
	 */
	private MyCarList carList,sumbmit_carList;

	private UtilProgressDialog dialog;
	
	private HttpUtilHelper httpHelper;
	
	private OnRefreshListener2<ListView> oListener2;//更新方式监听
	
	/**
	 * Sum of dPrice × iPurchaseVolume over the ticked goods, rebuilt from zero by getKbAndPrice.
	 */
	private double allPrice = 0.00d;
	
	private Button btn_carlist_checkout;
	
	private CheckBox cb_carlist_select_all;
	
	/**
	 * Goods position and spec-row tag of the last + or −, used to undo the count if the edit
	 * request fails.
	 */
	private int thisPosition,thisTag;
	
	private List<MyCarListItem> carListItems,sumbmit_carListItems;
	//是否是上拉加载或下拉刷新
	private boolean isLoadOrRefresh = false;
	//判断是否点击了结算
	private boolean isJieSuan = false;
	//会员ID
	private int iClientID;  
	
	/**
	 * Positions in carLists waiting for a successful DEL_CARLIST response. They are removed from
	 * the list and cleared there; each delete starts them afresh, so a refused or failed one leaves
	 * none behind.
	 */
	private List<Integer> delete_positions = new ArrayList<Integer>();
	
	//计算总抵扣K币
	private int totalKb = 0;
	
	/**
	 * Each request sends one of these tags, and the callbacks get the same tag back to tell which
	 * reply has arrived.
	 */
	public static final int CARLIST = 0,DEL_CARLIST= 1,SAVE_COUNT = 2,GET_GOODS_COUNT = 3,ADD_MIN = 4;
	
	/**
	 * The first three are comma-joined lists built at checkout and reset after the save. flag is
	 * "add", "min" or "" and tells the ADD_MIN reply how to undo a refused edit.
	 */
	private String sStandardDataIDs = "",sPurchaseVolumes = "",sGoodsID = "",flag = "";
	
	/**
	 * Sent as the text "true" or "false" in the edit request.
	 */
	private String bIsAdd = "";
	
	/**
	 * Becomes false when the ticked goods do not all share the same iType.
	 */
	private boolean isSameGoods;//是否是同一属性的商品 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_carlist);
		// View setup does not happen here. It is left to initView, which onResume calls on every
		// resume.
		MyApplication.addActivity(this);
	}
	
	/**
	* 初始化控件
	*/
	private void initView() {
		// Fills the @ViewInject fields, so it must come before any use of img_show_null, llLayout
		// or ll_show_null.
		ViewUtils.inject(this);
		img_show_null.setOnClickListener(this);
		llLayout.setVisibility(View.VISIBLE);   
		dialog = new UtilProgressDialog(this,false);
		httpHelper = new HttpUtilHelper(this,this);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_carlist_delete = (TextView) findViewById(R.id.tv_carlist_delete);
		tv_carlist_delete.setOnClickListener(this);
		tv_carlist_needkb = (TextView) findViewById(R.id.tv_carlist_needkb);
		tv_carlist_total_price = (TextView) findViewById(R.id.tv_carlist_total_price);
		tv_carlist_freight = (TextView) findViewById(R.id.tv_carlist_freight);
		tv_title_name.setText("购物车");
		tv_carlist_needkb.setText("0");
		tv_carlist_total_price.setText("0.00");
		tv_carlist_freight.setText("￥0");
		btn_carlist_checkout = (Button) findViewById(R.id.btn_carlist_checkout);
		btn_carlist_checkout.setOnClickListener(this);
		// 全选按钮监听回调
		cb_carlist_select_all = (CheckBox) findViewById(R.id.cb_carlist_select_all);
		// Ticks or unticks every goods entry, redraws the list and recomputes the totals.
		// setChecked calls made from code reach this listener too whenever the state changes, so
		// they also reset every row.
		cb_carlist_select_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					for(int i = 0; i < carLists.size() ; i++){
						carLists.get(i).isSelect = true;
					}	
					carListAdapter.notifyDataSetChanged();
				}else{
					for(int i = 0; i < carLists.size() ; i++){
						carLists.get(i).isSelect = false;
					}	
					carListAdapter.notifyDataSetChanged();
				}
				getKbAndPrice();
			}
		});
		
		carListAdapter = new MyCarListAdapter(this, carLists, new MyGoodsCallback() {
			
			@Override
			public void goodsDeleteClick(View v) {
				// The row position comes from the view's tag. On confirm, every cart row of that
				// goods ID is deleted on the server, and the position is recorded so the
				// DEL_CARLIST reply can drop it from carLists.
				final int position = (Integer) v.getTag();
				new UtilCustomDialog(CarListActivity.this, new CustomDialogCallback() {
					
					@Override
					public void confirmCallback() {
						delCarlistGoods(carLists.get(position).iGoodsID+"");
						delete_positions.clear();
						delete_positions.add(position);
					}
					
					@Override
					public void cancelCallback() {
						
					}
				}).showCustomDialog("温馨提示", "确定删除选中条目", "确定", "取消");
			}
			
			@Override
			public void goodsSelectClick(View v) {
				// A tag beyond the current list size is ignored. Otherwise the goods is ticked and
				// the totals are recomputed.
				int position_select = (Integer) v.getTag();
				if(carLists.size() > position_select){
					carLists.get(position_select).isSelect = true;
					getKbAndPrice();
				}
			}
			
			@Override
			public void goodsUnselectClick(View v) {
				int position_unselect = (Integer) v.getTag();
				if(carLists.size() > position_unselect){
					carLists.get(position_unselect).isSelect = false;
					getKbAndPrice();
				}
			}
		}, new CountCallback() {
			
			@Override
			public void countPlus(int position, View v) {
				//增加
				bIsAdd = "true";
				// Raises the count locally first, recomputes the totals, ticks the goods, then
				// sends the new volume. thisPosition, thisTag and flag let a refused reply take it
				// back, for example 2 → 3, then back to 2. The totals are computed again in the
				// ADD_MIN reply, after the goods has been ticked.
				thisTag = (Integer) v.getTag();
				thisPosition = position;
				flag = "add";
				isJieSuan = false;
				carLists.get(position).myCarListItems.get(thisTag).iPurchaseVolume++;
				getKbAndPrice();
				carLists.get(position).isSelect = true;
				goodsPurchaseOrderEdit(carLists.get(position).myCarListItems.get(thisTag).ID,
						iClientID, carLists.get(position).iGoodsID, 
						carLists.get(position).myCarListItems.get(thisTag).iPurchaseVolume, 
						carLists.get(position).bIsSeckill,
						bIsAdd);
			}
			
			@Override
			public void countMinus(int position, View v) {
				//减少
				bIsAdd = "false";
				// The count never goes below zero. At zero the edit request is still sent, with
				// volume 0 and flag cleared.
				int tag = thisTag = (Integer) v.getTag();
				thisPosition = position;
				isJieSuan = false;
				flag = "min";
				if(carLists.get(position).myCarListItems.get(tag).iPurchaseVolume > 0){
					carLists.get(position).myCarListItems.get(tag).iPurchaseVolume--;
					getKbAndPrice();
				}else{
					carLists.get(position).myCarListItems.get(tag).iPurchaseVolume = 0;
					// Nothing was taken off, so a refusal has nothing to undo.
					flag = "";
				}
				carLists.get(position).isSelect = true;
				goodsPurchaseOrderEdit(carLists.get(position).myCarListItems.get(tag).ID,
						iClientID, carLists.get(position).iGoodsID, 
						carLists.get(position).myCarListItems.get(tag).iPurchaseVolume, 
						carLists.get(position).bIsSeckill,
						bIsAdd);
			}
		
		});
		lv_carlist = (PullToRefreshListView) findViewById(R.id.pull_lv_carlist);
		lv_carlist.setAdapter(carListAdapter);
		carListAdapter.notifyDataSetChanged();
		// Pulling down clears the list and reloads it. Setting isLoadOrRefresh first keeps the
		// progress dialog hidden during the reload. Pulling up only sets the flag and sends no
		// request.
		oListener2 = new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				isLoadOrRefresh = true;
				carLists.clear();
				getCarlistGoods();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadOrRefresh  = true;

			}
		};
		lv_carlist.setOnRefreshListener(oListener2);
		lv_carlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	}
	
	 /**
	   * 获取购物车列表
	   */
	  private void getCarlistGoods(){
		  // Asks for the whole cart, with an empty sGoodsID and bIsBuyCar true. The reply is
		  // handled under CARLIST. The dialog appears only for a load that is not a pull, and the
		  // flag is then reset so the next plain load shows it again.
		  String sInput = "{\"iClientID\":"+iClientID+", \"sGoodsID\":\"\"," +
		  		"\"bIsBuyCar\":true"+"}";
		  httpHelper.webServiceHttp(sInput, ConfigUrl.GetGoodsPurchaseOrder, CARLIST);
		  if(!isLoadOrRefresh){
				dialog.showDialog();
			}
		  isLoadOrRefresh = false;
	  }
	  
	  /**
	   * 删除购物车商品
	   * @param goodsID
	   */
	  private void delCarlistGoods(String goodsID){
		  // goodsID is either one ID or several IDs joined by commas. Here iClientID is sent as a
		  // quoted string, while the cart query sends it as a bare number.
		  String sInput = "{\"iClientID\":\""+iClientID+"\", \"IDs\":\""+
				  		goodsID+"\"}";
		  httpHelper.doCommandHttp(ConfigUrl.GoodsPurchaseOrder_DeleteByGoodsID,
				  sInput, ConfigUrl.DoCommand,DEL_CARLIST);
		  dialog.showDialog();
	  }
	  
	  /**
	   * 保存购物车商品数量
	   * @param sStandardDataIDs sPurchaseVolumes
	   */
	  private void saveCarlistCount(String sStandardDataIDs,String sPurchaseVolumes){
		  // The spec IDs and volumes are joined in the same order, so each position pairs up: IDs
		  // "11,12" with volumes "2,1" sets spec 11 to 2 and spec 12 to 1. The SAVE_COUNT reply
		  // opens the order screen when the save came from checkout.
		  String sInput = "{\"iClientID\":\""+iClientID+"\"," +
		  		"\"sStandardDataIDs\":\""+sStandardDataIDs+"\", " +
		  		"\"sPurchaseVolumes\":\""+sPurchaseVolumes+"\"}";
		  httpHelper.doCommandHttp(ConfigUrl.GoodsPurchaseOrder_BatchUpdate,
				  sInput, ConfigUrl.DoCommand,SAVE_COUNT);
		  dialog.showDialog();
	  }
	  
	  /**
	   * 单个商品添加或减少
	   * @param iStandardDataID iClientID iGoodsID iPurchaseVolume
	   */
	  private void goodsPurchaseOrderEdit(int iStandardDataID,int iClientID, int iGoodsID,
			  int iPurchaseVolume,boolean bIsSeckill,String bIsAdd){
		  // The two branches differ only in bIsSeckill, which is sent as 1 or 0. Every value is
		  // sent as a quoted string.
		  String sInput;
		  if(bIsSeckill){
			  sInput = "{\"iStandardDataID\":\""+iStandardDataID+"\"," +
			  		"\"iClientID\":\""+iClientID+"\"," +
			  		"\"iGoodsID\":\""+iGoodsID+"\"," +
			  		"\"iPurchaseVolume\":\""+iPurchaseVolume+"\"," +
			  		"\"bIsSeckill\":\""+1+"\"," +
			  		"\"bIsAdd\":\""+bIsAdd+"\"" +
			  "}";
		  }else{
			  sInput = "{\"iStandardDataID\":\""+iStandardDataID+"\"," +
				  		"\"iClientID\":\""+iClientID+"\"," +
				  		"\"iGoodsID\":\""+iGoodsID+"\"," +
				  		"\"iPurchaseVolume\":\""+iPurchaseVolume+"\"," +
				  		"\"bIsSeckill\":\""+0+"\"," +
				  		"\"bIsAdd\":\""+bIsAdd+"\"" +
				  "}";
		  }
		  
		  httpHelper.doCommandHttp(ConfigUrl.GoodsPurchaseOrder_Edit,
				  sInput, ConfigUrl.DoCommand,ADD_MIN);
		  dialog.showDialog();
	  }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_carlist_checkout:
			// Makes a fresh MyCarList for each ticked goods and adds to it the same MyCarListItem
			// objects whose volume is above zero. Goods left with no such item are skipped.
			isSameGoods = true;
			isJieSuan = true;
			for (int i = 0; i < carLists.size(); i++) {
				if(carLists.get(i).isSelect){
					sumbmit_carList = new MyCarList();
					sumbmit_carListItems = new ArrayList<MyCarListItem>();
					sumbmit_carList.iType = carLists.get(i).iType;
					sumbmit_carList.isSelect = carLists.get(i).isSelect;
					sumbmit_carList.iClientID = carLists.get(i).iClientID;
					sumbmit_carList.iGoodsID = carLists.get(i).iGoodsID;
					sumbmit_carList.sGoodsNo = carLists.get(i).sGoodsNo;
					sumbmit_carList.sPicPath = carLists.get(i).sPicPath;
					sumbmit_carList.dInsertTime = carLists.get(i).dInsertTime;
					sumbmit_carList.sGoodsName = carLists.get(i).sGoodsName;
					sumbmit_carList.iLogisticsID = carLists.get(i).iLogisticsID;
					sumbmit_carList.bCoupon = carLists.get(i).bCoupon;
					sumbmit_carList.bShelves = carLists.get(i).bShelves;
					sumbmit_carList.bIsSeckill = carLists.get(i).bIsSeckill;
					sumbmit_carList.dSeckillEndTime = carLists.get(i).dSeckillEndTime;
					sumbmit_carList.bIsSendKCoin = carLists.get(i).bIsSendKCoin;
					sumbmit_carList.dSubMoney = carLists.get(i).dSubMoney;
					sumbmit_carList.iKCoinAmount = carLists.get(i).iKCoinAmount;
					for (int j = 0; j < carLists.get(i).myCarListItems.size(); j++) {
						if(carLists.get(i).myCarListItems.get(j).iPurchaseVolume > 0){
							sumbmit_carListItems.add(carLists.get(i).myCarListItems.get(j));
						}
					}
					if(sumbmit_carListItems.size() > 0){
						sumbmit_carList.myCarListItems = sumbmit_carListItems;
						sumbmit_carLists.add(sumbmit_carList);
					}
					}
				}
				//鞋品不能与百货商品混合购买 
			if(sumbmit_carLists.size() > 0){
				for (int i = 0; i < sumbmit_carLists.size(); i++) {
					if(sumbmit_carLists.get(0).iType != sumbmit_carLists.get(i).iType){
						isSameGoods = false;
						sumbmit_carLists.clear();
						break;
					}else{
						isSameGoods = true;
					}
				}
				if(isSameGoods){
					for (int i = 0; i < sumbmit_carLists.size(); i++) {
						for (int j = 0; j < sumbmit_carLists.get(i).myCarListItems.size(); j++) {
							// Builds the lists goods by goods, then spec by spec, and trims the
							// trailing comma. Goods 5 with specs 11(2) and 12(1), plus goods 7
							// with spec 20(3), give sGoodsID "5,7", IDs "11,12,20" and volumes
							// "2,1,3". Each string is non-empty here, because every entry kept has
							// at least one item.
							sStandardDataIDs = sStandardDataIDs + sumbmit_carLists.get(i).myCarListItems.get(j).ID+",";
							sPurchaseVolumes = sPurchaseVolumes + sumbmit_carLists.get(i).myCarListItems.get(j).iPurchaseVolume+",";
						}
						sGoodsID = sGoodsID + sumbmit_carLists.get(i).iGoodsID+",";
					}
					sGoodsID = sGoodsID.substring(0, sGoodsID.length() - 1);
					sStandardDataIDs = sStandardDataIDs.substring(0, sStandardDataIDs.length() - 1);
					sPurchaseVolumes = sPurchaseVolumes.substring(0, sPurchaseVolumes.length() - 1);
					saveCarlistCount(sStandardDataIDs,sPurchaseVolumes);
				}else{
					UIHelper.showToast(CarListActivity.this, "亲！鞋品与百货商品不能同时提交订单", false);
				}
			}else{
				UIHelper.showToast(CarListActivity.this, "没有选中任何商品或商品数量为0", false);
			}
			break;
		case R.id.tv_carlist_delete:
			new UtilCustomDialog(this, new CustomDialogCallback() {
				
				@Override
				public void confirmCallback() {
					String ids = "";
					// Positions are recorded in ascending order so the reply can remove them from
					// the end. ids.length() > 1 means at least one ID and its comma were added.
					delete_positions.clear();
					for (int i = 0; i < carLists.size(); i++) {
						if(carLists.get(i).isSelect){
							ids = ids + carLists.get(i).iGoodsID+",";
							delete_positions.add(i);
							}
						}
					if(ids.length() > 1){
						String goodsIDs = ids.substring(0, ids.length() - 1);
						delCarlistGoods(goodsIDs);
					}else{
						UIHelper.showToast(CarListActivity.this, "没有选中任何商品 ", false);
					}
				}
				
				@Override
				public void cancelCallback() {
					
				}
			}).showCustomDialog("温馨提示", "确定删除选中条目", "确定", "取消");
			break;
			
		case R.id.img_show_null:
			// Tapping the empty-cart image moves MainActivity's tab host to tab 2 and updates its
			// tab image.
			MainActivity.tabHost.setCurrentTab(2);
			MainActivity.switchImg(2);
			break;
			
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;

		default:
			break;
		}
	}
	
	/**
	   * 获取购物车笔数
	   * @param iClientID
	   */
	  public void getGoodCount(String iClientID){
		  // The GET_GOODS_COUNT reply writes the count into MainActivity's badge.
		  String sInput = "{\"iClientID\":\""+iClientID+"\"}";
		  httpHelper.doCommandHttp(ConfigUrl.GoodsPurchaseOrder_GetGoodsCount, sInput, ConfigUrl.DoCommand,GET_GOODS_COUNT);		  
	  }
	
	@Override
	protected void onResume() {
		super.onResume();
		// iClientID is refreshed before initView and the reload, so the requests carry the current
		// user's ID.
		if(MyApplication.user != null){
			iClientID = MyApplication.user.ID;
		}
		// Runs on every resume, so the adapter, helper, dialog and listeners are all created again
		// each time.
		initView(); 
		if(carLists.size() > 0){
			// Clearing first keeps the reload from appending to the rows already held.
			carLists.clear();
		}
		cb_carlist_select_all.setChecked(false);
		getCarlistGoods();
		if(MyApplication.user != null){
			getGoodCount(MyApplication.user.ID+"");
		}
	}
	
	@Override
	public void successCallback(int tab, String result) {
		// For every tab, the dialog is closed and any pull-refresh is ended first. The block after
		// the switch then shows either the list or the empty view, depending on carLists.
		dialog.closeDialog();
		lv_carlist.onRefreshComplete();
		switch (tab) {
		case CARLIST:
			// An empty result or "{}" counts as a failed load. An empty GoodRows array zeroes the
			// totals and shows the empty-cart toast.
			if (Utils.isNotEmpty(result) && !result.equals("{}")) {
				try {
					JSONObject jo_GoodRows = new JSONObject(result);
					JSONArray array_GoodRows = jo_GoodRows.getJSONArray("GoodRows");
					if(array_GoodRows.length() == 0){
						UIHelper.showToast(CarListActivity.this, "亲！购物车没有商品", false);
						carListAdapter.notifyDataSetChanged();
						tv_carlist_total_price.setText("0");
						tv_carlist_needkb.setText("0");
						allPrice = 0;
						totalKb = 0;
					}
					for (int i = 0; i < array_GoodRows.length(); i++) {
							// Each GoodRows entry becomes a MyCarList whose Standards become its
							// items. Each item copies iType, iKCoinAmount, dSubMoney and
							// bIsSendKCoin from its goods, because getKbAndPrice reads them per
							// item. A parse exception stops the loop, keeps the rows added so far
							// and shows a toast.
							carListItems = new ArrayList<MyCarListItem>();
							carList = new MyCarList();
							carList.iType = array_GoodRows.getJSONObject(i).getInt("iType");
							carList.iClientID = array_GoodRows.getJSONObject(i).getInt("iClientID");
							carList.iGoodsID = array_GoodRows.getJSONObject(i).getInt("iGoodsID");
							carList.sGoodsNo = array_GoodRows.getJSONObject(i).getString("sGoodsNo");
							carList.sGoodsName = array_GoodRows.getJSONObject(i).getString("sGoodsName");
							carList.sPicPath = array_GoodRows.getJSONObject(i).getString("sPicPath");
							carList.dInsertTime = array_GoodRows.getJSONObject(i).getString("dInsertTime");
							carList.iLogisticsID = array_GoodRows.getJSONObject(i).getInt("iLogisticsID");
							carList.bCoupon = array_GoodRows.getJSONObject(i).getBoolean("bCoupon");
							carList.bShelves = array_GoodRows.getJSONObject(i).getBoolean("bShelves");
							carList.bIsSeckill = array_GoodRows.getJSONObject(i).getBoolean("bIsSeckill");
							carList.dSeckillEndTime = array_GoodRows.getJSONObject(i).getString("dSeckillEndTime");
							carList.bIsSendKCoin = array_GoodRows.getJSONObject(i).getBoolean("bIsSendKCoin");
							carList.iKCoinAmount = array_GoodRows.getJSONObject(i).getInt("iKCoinAmount");
							carList.dSubMoney = array_GoodRows.getJSONObject(i).getDouble("dSubMoney");
								JSONArray array_Standards = array_GoodRows.getJSONObject(i).getJSONArray("Standards");
									for (int j = 0; j < array_Standards.length(); j++) {
										carListItem = new MyCarListItem();
										carListItem.iType = carList.iType;
										carListItem.IndetityID = array_Standards.getJSONObject(j).getInt("IndetityID");
										carListItem.ID = array_Standards.getJSONObject(j).getInt("ID");
										carListItem.sStandardName1 = array_Standards.getJSONObject(j).getString("sStandardName1");
										carListItem.sStandardName2 = array_Standards.getJSONObject(j).getString("sStandardName2");
										carListItem.sColorName = array_Standards.getJSONObject(j).getString("sColorName");
										carListItem.sColorValue = array_Standards.getJSONObject(j).getString("sColorValue");
										carListItem.sColorICon = array_Standards.getJSONObject(j).getString("sColorICon");
										carListItem.sSizeName = array_Standards.getJSONObject(j).getString("sSizeName");
										carListItem.dPrice = array_Standards.getJSONObject(j).getDouble("dPrice");
										carListItem.iKCoinAmount = carList.iKCoinAmount;
										carListItem.dOriginalPrice = array_Standards.getJSONObject(j).getInt("dOriginalPrice");
										carListItem.iAmount = array_Standards.getJSONObject(j).getInt("iAmount");
										carListItem.iPurchaseVolume = array_Standards.getJSONObject(j).getInt("iPurchaseVolume");
										carListItem.dSubtotal = array_Standards.getJSONObject(j).getInt("dSubtotal");
										carListItem.dSubMoney = carList.dSubMoney;
										carListItem.bIsSendKCoin = carList.bIsSendKCoin;
										carListItems.add(carListItem);
									}
								carList.myCarListItems = carListItems;
								carLists.add(carList);
								carListAdapter.notifyDataSetChanged();
								// Unticking select-all after each row also unticks every row
								// already loaded, through the checkbox listener, whenever the box
								// was checked.
								cb_carlist_select_all.setChecked(false);
								getKbAndPrice();
							}
				} catch (Exception e) {
					UIHelper.showToast(CarListActivity.this, "获取数据异常，请重试 ", false);
				}
			}else{
				carListAdapter.notifyDataSetChanged();
				UIHelper.showToast(CarListActivity.this, "获取数据失败", false);
			}
			break;
			
		case DEL_CARLIST:
			if (UtilJSONHelper.isSuccess(result)) {
				String message;
				try {
					message = new JSONObject(result).getString("message");
					// Removes from the highest recorded position downward, so earlier removals do
					// not shift the later indices. Positions [1, 3] remove 3 first, then 1.
					for (int i = delete_positions.size() - 1; i >= 0; i--) {
						carLists.remove(delete_positions.get(i).intValue());
						carListAdapter.notifyDataSetChanged();
						if(carLists.size() == 0){
							cb_carlist_select_all.setChecked(false);
						}
					}
					if(delete_positions.size() > 0){
						delete_positions.clear();
					}
					UIHelper.showToast(CarListActivity.this, message, false);
					getGoodCount(MyApplication.user.ID+"");
				} catch (Exception e) {
					e.printStackTrace();
				}
				getKbAndPrice();
			}
			break;
			
		case SAVE_COUNT:
			if (UtilJSONHelper.isSuccess(result)) {
				// Opens SubmitOrdersActivity with the joined goods IDs only when the save came
				// from checkout. A save without isJieSuan only refreshes the totals and the badge.
				if(isJieSuan){
					Intent intent = new Intent(CarListActivity.this, SubmitOrdersActivity.class);
					intent.putExtra("sGoodsID", sGoodsID);
					startActivity(intent);
				}
				getKbAndPrice();
				getGoodCount(MyApplication.user.ID+"");
			}else{
				try {
					String message = new JSONObject(result).getString("message");
					UIHelper.showToast(CarListActivity.this, message, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The joined IDs, volumes and goods are reset after success and refusal alike, so the
			// next checkout sends only the lines ticked then.
			sStandardDataIDs = "";
			sPurchaseVolumes = "";
			sumbmit_carLists.clear();
			sGoodsID = "";
			break;
			
		case GET_GOODS_COUNT:
			if (UtilJSONHelper.isSuccess(result)) {
				try {
					// The reply's message holds the count as text. A count that does not parse is
					// caught, which leaves the badge view as it was, though goodsCount has already
					// been set.
					MainActivity.goodsCount = new JSONObject(result).getString("message") ;
					if(Integer.parseInt(MainActivity.goodsCount) > 0){
						MainActivity.tv_goods_count.setVisibility(View.VISIBLE);
						MainActivity.tv_goods_count.setText(MainActivity.goodsCount);
					}else{
						MainActivity.tv_goods_count.setVisibility(View.INVISIBLE);
						MainActivity.tv_goods_count.setText(MainActivity.goodsCount);
					}
				} catch (Exception e) {
				}
			}		
			break;
			
		case ADD_MIN:
			// On success, only a redraw and a badge refresh are needed, because the count was
			// already changed locally before the request was sent.
			if (UtilJSONHelper.isSuccess(result)) {
				carListAdapter.notifyDataSetChanged();
				getGoodCount(MyApplication.user.ID+"");
			}else{
				try {
					//请求失败时还原数量
					if(flag.equals("add")){
						// Only the most recent + or − can be undone, because a later tap
						// overwrites thisPosition, thisTag and flag. A flag of "" undoes nothing.
						carLists.get(thisPosition).myCarListItems.get(thisTag).iPurchaseVolume--;
					}else if(flag.equals("min")){
						carLists.get(thisPosition).myCarListItems.get(thisTag).iPurchaseVolume++;
					}
					
					carListAdapter.notifyDataSetChanged();
					String message = new JSONObject(result).getString("message");
					UIHelper.showToast(CarListActivity.this, message, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Recomputed after either outcome, so the totals match the count after any undo.
			getKbAndPrice();
			break;

		default:
			break;
		}
		// Decides between the list and the empty view after every reply, deletes included.
		if(carLists.size() > 0){
			lv_carlist.setVisibility(View.VISIBLE);
			ll_show_null.setVisibility(View.GONE);
		}else{
			lv_carlist.setVisibility(View.GONE);
			ll_show_null.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void errorCallback(int tab) {
		// Ends the dialog and the refresh, then shows the network error toast. Only a failed save
		// also clears the checkout state.
		dialog.closeDialog();
		lv_carlist.onRefreshComplete();
		UIHelper.showToast(CarListActivity.this,getResources().getString(R.string.str_network_error), false);
		lv_carlist.onRefreshComplete();
		// A failed save resets the joined lists as its reply does.
		if(tab == SAVE_COUNT){
			sStandardDataIDs = "";
			sPurchaseVolumes = "";
			sumbmit_carLists.clear();
			sGoodsID = "";
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The first back press shows a hint and records the time. A second press within 2000
			// ms calls MyApplication.AppExit. The key is consumed either way.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					UIHelper.showToast(this, "再按一次退出程序", false);
					exitTime = System.currentTimeMillis();
				} else {
					MyApplication.AppExit();
				}
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	
	 /**
	   * 计算实付金额与K币抵扣
	   */
	public void getKbAndPrice(){	
		// Both iType branches add the same sums. Only ticked goods count: dPrice × volume goes
		// into allPrice, and iKCoinAmount × volume goes into totalKb when bIsSendKCoin is set. A
		// spec at 99.5 × 2 with 10 K-coins gives 199.0 and 20, and the total shown is
		// Utils.setTwocount(179.0).
		allPrice = 0.00d;
		totalKb = 0;
		for (int i = 0; i < carLists.size(); i++) {
			if(carLists.get(i).isSelect){
				if(carLists.get(i).iType == 0){
					for (int j = 0; j < carLists.get(i).myCarListItems.size(); j++) {
						allPrice = allPrice + carLists.get(i).myCarListItems.get(j).dPrice *  
								carLists.get(i).myCarListItems.get(j).iPurchaseVolume;
						//商品是否赠送K币
						if(carLists.get(i).myCarListItems.get(j).bIsSendKCoin){
							totalKb = totalKb + carLists.get(i).myCarListItems.get(j).iKCoinAmount
									* carLists.get(i).myCarListItems.get(j).iPurchaseVolume;
						}
					} 
				}else{
					for (int j = 0; j < carLists.get(i).myCarListItems.size(); j++) {
						allPrice = allPrice + carLists.get(i).myCarListItems.get(j).dPrice *
								carLists.get(i).myCarListItems.get(j).iPurchaseVolume;
						if(carLists.get(i).myCarListItems.get(j).bIsSendKCoin){
							totalKb = totalKb + carLists.get(i).myCarListItems.get(j).iKCoinAmount
									* carLists.get(i).myCarListItems.get(j).iPurchaseVolume;
						}
					}
				}
			}
		}
		tv_carlist_needkb.setText(totalKb+"");
		tv_carlist_total_price.setText(Utils.setTwocount(allPrice-totalKb)+"");
	}
	 
}
