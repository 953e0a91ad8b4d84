/*
 * Shows the current user's distribution earnings through three requests in a fixed chain, each
 * sent from successCallback once the previous reply has been handled. The user-info reply
 * (GETUSERINFO) writes the salary figures into the shared MyApplication.user and fills the money
 * label. The child-member reply sorts members into three level grids. The last request loads paged
 * earning-detail rows into the pull-to-load list. Each reply is routed by the tab constant that
 * was passed with its request, and a level header tap shows or hides its grid together with its
 * checkbox.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.IncomeLevalAdapter;
import com.ixsario.kekeShoes.adapter.IncomeMXAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.IncomeEntity;
import com.ixsario.kekeShoes.entity.MyIncomeUser;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.Utils;
import com.ixsario.kekeShoes.widget.MyGridView;
import com.ixsario.kekeShoes.widget.MyXlistView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IncomeActivity.java
 * 收益
 */
public class IncomeActivity extends BaseActivity implements HttpUtilHelper.HttpUtilHelperCallback,MyXlistView.IXListViewListener{
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.nslv_income)
	private MyXlistView mxv;
	@ViewInject(R.id.tv_income_leval_one)
	private TextView tvLevalOne;
	@ViewInject(R.id.tv_income_leval_two)
	private TextView tvLevalTwo;
	@ViewInject(R.id.tv_income_leval_th)
	private TextView tvLevalTh;
	@ViewInject(R.id.mgv_income_leval_one)
	private MyGridView mvLevalOne;
	@ViewInject(R.id.mgv_income_leval_two)
	private MyGridView mvLevalTwo;
	@ViewInject(R.id.mgv_income_leval_th)
	private MyGridView mvLevalTh;
	@ViewInject(R.id.tv_income_money)
	private TextView tvMoney;
	@ViewInject(R.id.cb_income_levalone_right)
	private CheckBox cbone;
	@ViewInject(R.id.cb_income_levaltwo_right)
	private CheckBox cbtwo;
	@ViewInject(R.id.cb_income_levalth_right)
	private CheckBox cbth;
	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	
	private IncomeMXAdapter mxAdapter;
	private IncomeLevalAdapter levalAdapter1;
	private IncomeLevalAdapter levalAdapter2;
	private IncomeLevalAdapter levalAdapter3;
	
	private HttpUtilHelper httpUtilHelper;
	private UtilProgressDialog dialog;
	private String sInput;
	/**
	 * The first detail request asks for page 1; onLoadMore increments this before each later
	 * request, so the second load asks for page 2.
	 */
	private int iPageIndex=1;
	/**
	 * Besides being sent as the page size, this is compared with the number of returned rows to
	 * decide whether another page may exist.
	 */
	private int iPageSize =10;
	
	/**
	 * These lists back the adapters and are only ever appended to, so a repeated reply for the
	 * same tab adds duplicate rows.
	 */
	private List<IncomeEntity> incomeEntities = new ArrayList<IncomeEntity>();
	private List<MyIncomeUser> levaList1 = new ArrayList<MyIncomeUser>();
	private List<MyIncomeUser> levaList2 = new ArrayList<MyIncomeUser>();
	private List<MyIncomeUser> levaList3 = new ArrayList<MyIncomeUser>();
	/**
	 * Tab codes passed to doCommandHttp and matched in successCallback to tell which request a
	 * reply belongs to.
	 */
	private static final int SHRESALARY_GETLIST     = 1; //推荐，分销 分页
	private static final int CLIENT_GETCHILDLIST = 2;//获取该会员下的所有层级的子会员
	private static final int GETUSERINFO=3;//获取用户的基本信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		MyApplication.addActivity(this);
		httpUtilHelper = new HttpUtilHelper(this, this);
		dialog = new UtilProgressDialog(this, false);
		getCurrent(MyApplication.user.ID+"");
		inintView();
	}
	
	private void inintView() {
		ViewUtils.inject(this);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("我的分销收益");
		llLayout.setVisibility(View.VISIBLE);
		mxAdapter = new IncomeMXAdapter(this, incomeEntities);
		// Loading more stays disabled until a full page of detail rows arrives.
		mxv.setPullRefreshEnable(false);
		mxv.setPullLoadEnable(false);
		mxv.setXListViewListener(this);
	    mxv.setAdapter(mxAdapter);
	    levalAdapter1 = new IncomeLevalAdapter(this, levaList1);
	    mvLevalOne.setAdapter(levalAdapter1);
	    levalAdapter2 = new IncomeLevalAdapter(this, levaList2);
	    mvLevalTwo.setAdapter(levalAdapter2);
	    levalAdapter3 = new IncomeLevalAdapter(this, levaList3);
	    mvLevalTh.setAdapter(levalAdapter3);
	}
	
	
	private void getCurrent(String iClientID){
		String sInput="{\"ID\":\""+iClientID+"\"}";
		httpUtilHelper.doCommandHttp(ConfigUrl.Client_GetCurrent, sInput, ConfigUrl.DoCommand, GETUSERINFO);
		dialog.showDialog();
				
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_income_tixian:
			UIHelper.startIntent(this, TiXianActivity.class);
			break;
		case R.id.rl_income_leval_one:
			setVisibi(mvLevalOne, cbone);
			break;
		case R.id.rl_income_leval_two:
			setVisibi(mvLevalTwo, cbtwo);
			break;
		case R.id.rl_income_leval_th:
			setVisibi(mvLevalTh, cbth);
			break;
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.img_titlebar_function:
		case R.id.ll_title_set:
			Utils.showPopWindow(this, llLayout);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The checkbox mirrors the grid: checked means the grid is shown, so each tap flips both
	 * together.
	 */
	private void setVisibi(MyGridView mgv, CheckBox cBox){
		if (cBox.isChecked()) {
			mgv.setVisibility(View.GONE);
			cBox.setChecked(false);
		} else {
			mgv.setVisibility(View.VISIBLE);
			cBox.setChecked(true);
		}
	}

	@Override
	public void successCallback(int tab, String result) {
		// The dialog is closed for every reply; the next step in the chain opens it again.
		dialog.closeDialog();
		switch (tab) {
		case SHRESALARY_GETLIST:
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray array = jsonObject.getJSONArray("rows");
				for (int i = 0; i < array.length(); i++) {
					IncomeEntity incomeEntity = UtilJSONHelper.getSingleBean(
							array.getString(i), IncomeEntity.class);
					incomeEntities.add(incomeEntity);
				}
				// For example, 10 rows turn load-more on; 7 rows after earlier pages report that
				// all data is loaded; 0 rows on the first page report no records. The list can
				// only be empty here when no rows were returned at all.
				if (array.length() >= iPageSize) {
					mxv.setPullLoadEnable(true);
				} else if (array.length() < iPageSize && incomeEntities.size() == 0) {
					mxv.setPullLoadEnable(false);
					UIHelper.showToast(this, "亲，您暂无分销明细记录", false);
				} else {
					mxv.setPullLoadEnable(false);
					UIHelper.showToast(this, "数据已加载完毕", false);
				}
				mxAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			case CLIENT_GETCHILDLIST:
				try {
					// On a failed result the chain stops here, and the earning-detail request is
					// never sent.
					if(UtilJSONHelper.isSuccess(result)){
						JSONObject object = new JSONObject(result);
						JSONObject itemJSonObject=object.getJSONObject("Item");
						JSONArray array = itemJSonObject.getJSONArray("ChildList");
					for (int i = 0; i < array.length(); i++) {
					JSONObject objectItem=array.getJSONObject(i);
					// Members are split by their Level field; levels other than 1, 2 and 3 are
					// dropped.
					if (objectItem.getInt("Level")==1) {
						MyIncomeUser wUser1 = UtilJSONHelper.getSingleBean(array.getString(i), MyIncomeUser.class);
						levaList1.add(wUser1);
					}else if (objectItem.getInt("Level")==2) {
						MyIncomeUser wUser2 = UtilJSONHelper.getSingleBean(array.getString(i), MyIncomeUser.class);
						levaList2.add(wUser2);
					} else if (objectItem.getInt("Level")==3) {
						MyIncomeUser wUser3 = UtilJSONHelper.getSingleBean(array.getString(i), MyIncomeUser.class);
						levaList3.add(wUser3);
					}
				}
						levalAdapter1.notifyDataSetChanged();
						// The header counts are the number of members collected for each level.
						tvLevalOne.setText(levaList1.size()+"");
						levalAdapter2.notifyDataSetChanged();
						tvLevalTwo.setText(levaList2.size()+"");
						levalAdapter3.notifyDataSetChanged();
						tvLevalTh.setText(levaList3.size()+"");
						// Requests the first page of earning details sorted by dCalcTime, using
						// the current iPageIndex.
						sInput="{\"iPageIndex\":\""+iPageIndex+"\",\"iPageSize\":\""+iPageSize+"\",\"iClientId\":\""+MyApplication.user.ID+"\",\"sSortField\":\"dCalcTime\"}";
						httpUtilHelper.doCommandHttp(ConfigUrl.ShareSalary_GetList, sInput, ConfigUrl.DoCommand, SHRESALARY_GETLIST);
						dialog.showDialog();
					}else {
						UIHelper.showToast(this, "亲，没有获取到您的分销用户", false);
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				case GETUSERINFO:
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject item = jsonObject.getJSONObject("Item");
						// The values read here are stored on the shared user object, so other
						// screens reading MyApplication.user see the refreshed figures.
						double dPrice = item.getDouble("dPrice");//积分
						double salary = item.getDouble("dSalary");//佣金，组队销售所得
						int iKbi = item.getInt("iKbi");//萌币
						MyApplication.user.dSalary=salary;
						MyApplication.user.dPrice = dPrice;
						MyApplication.user.iKbi = iKbi;
						MyApplication.user.dBlockOrderSalary=item.getDouble("dBlockOrderSalary");// 冻结的订单佣金
						MyApplication.user.dBlockSalary=item.getDouble("dBlockSalary");// 冻结的推荐佣金
						MyApplication.user.dAvailableSalary=item.getDouble("dAvailableSalary");// 可提佣金
						if (MyApplication.user != null) {
							// The frozen amount shown is the sum of the order and recommendation
							// frozen salaries; for example, 10 and 5 show as 15 inside the
							// parentheses.
							tvMoney.setText(Utils.setTwocount(MyApplication.user.dSalary) + "(冻结:"+ Utils.setTwocount(MyApplication.user.dBlockOrderSalary+MyApplication.user.dBlockSalary) + ")");
						} else {
							tvMoney.setText("0");
						}						
						// Starts the child-list step only after the user info has been stored.
						httpUtilHelper.doCommandHttp(ConfigUrl.Client_GetChildList, "{\"ID\":\""+MyApplication.user.ID+"\"}", ConfigUrl.DoCommand, CLIENT_GETCHILDLIST);
						dialog.showDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
			break;
		default:
			break;
		}
	}

	@Override
	public void errorCallback(int tab) {
		// No request is retried on failure, so an error at any step stops the rest of the chain.
		dialog.closeDialog();
		switch (tab) {
		case SHRESALARY_GETLIST:
			break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request is sent.
		iPageIndex++;
		sInput="{\"iPageIndex\":\""+iPageIndex+"\",\"iPageSize\":\""+iPageSize+"\",\"iClientID\":\""+MyApplication.user.ID+"\",\"sSortField\":\"dCalcTime\"}";
		httpUtilHelper.doCommandHttp(ConfigUrl.ShareSalary_GetList, sInput, ConfigUrl.DoCommand, SHRESALARY_GETLIST);
		dialog.showDialog();
	}
	
}
