/*
 * Lists the user's coupons in a usable tab and an expired tab, and deletes coupons on request. Two
 * lists hold the parsed coupons. The radio group swaps which list the ListView's adapter wraps and
 * sets isOutOfTime, so later clicks and deletes act on that same list. Requests go through
 * HttpUtilHelper, and replies come back to successCallback or errorCallback tagged with GET_COUPON
 * or DEL_COUPON. A progress dialog is shown for each request and closed in both callbacks.
 * iClientID is read in onCreate before inintView, because inintView ends by fetching the data.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.CouponAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.Coupon;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilCustomDialog;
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
 * 优惠券
 */
public class CouponActivity extends BaseActivity implements CouponAdapter.CouponCallback,HttpUtilHelper.HttpUtilHelperCallback{
	@ViewInject(R.id.pull_lv_coupon)
	private ListView ptlv;
	
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;
	
	@ViewInject(R.id.img_titlebar_back)
	private ImageView ivBack;
	private RadioButton rg_coupon_ok,rg_coupon_no;
	private RadioGroup rg_coupon;
	/**
	 * True while the expired tab is shown; it picks the list used for position lookups and
	 * removals.
	 */
	private boolean isOutOfTime;
	private Coupon coupon;
	private CouponAdapter adapter;
	private int iClientID;

	/** 获取优惠券对象 */
	public static final int GET_COUPON = 0;
	/** 删除优惠券对象 */
	public static final int DEL_COUPON = 1;

	/**
	 * ID of the coupon waiting to be deleted, kept in a field because both the confirm callback
	 * and the later delete reply read it.
	 */
	private int couponID;

	@ViewInject(R.id.ll_title_set)
	private LinearLayout llLayout;
	
	private UtilProgressDialog dialog;
	
	private HttpUtilHelper utilHelper;
	
	/**
	 * Usable coupons (iState 0); backs the first tab's adapter.
	 */
	private List<Coupon> coupon_lists_ky = new ArrayList<Coupon>();
	/**
	 * Coupons with any other iState; backs the expired tab's adapter.
	 */
	private List<Coupon> coupon_lists_gq = new ArrayList<Coupon>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		MyApplication.addActivity(this);
		iClientID = MyApplication.user.ID;
		inintView();
	}
	private void inintView(){
		ViewUtils.inject(this);
		llLayout.setVisibility(View.VISIBLE);//开启标题栏
		ivBack.setVisibility(View.VISIBLE);//开启返回按钮
		tvTitle.setText("优惠券");
		rg_coupon = (RadioGroup) findViewById(R.id.rg_coupon);
		rg_coupon_ok = (RadioButton) findViewById(R.id.rg_coupon_ok);
		rg_coupon_no = (RadioButton) findViewById(R.id.rg_coupon_no);
		dialog = new UtilProgressDialog(this, false);
		utilHelper = new HttpUtilHelper(this, this);
		// The usable tab is shown first, matching isOutOfTime's default of false.
		adapter = new CouponAdapter(CouponActivity.this,coupon_lists_ky,CouponActivity.this);
		ptlv.setAdapter(adapter);
		rg_coupon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == rg_coupon_ok.getId()){//未过期，可用优惠券
					isOutOfTime = false;
					// Each tab change sets a fresh adapter over the selected list. The lists
					// themselves are shared, so data loaded later shows up through
					// notifyDataSetChanged.
					adapter = new CouponAdapter(CouponActivity.this,coupon_lists_ky,CouponActivity.this);
					ptlv.setAdapter(adapter);
				}else if(checkedId == rg_coupon_no.getId()){//已过期
					isOutOfTime = true;
					adapter = new CouponAdapter(CouponActivity.this,coupon_lists_gq,CouponActivity.this);
					ptlv.setAdapter(adapter);
				}
			}
		});
		getCouponData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		case R.id.ll_title_set:
		case R.id.img_titlebar_function:
			Utils.showPopWindow(this, llLayout);
			break;
		}
	}

	@Override
	public void couponDelClick(View v) {
		// The tag holds the row position in whichever list is on screen, so isOutOfTime must match
		// the visible tab for the right ID to be read.
		final int position = (Integer) v.getTag();
		if(isOutOfTime){
			couponID = coupon_lists_gq.get(position).ID;
		}else{
			couponID = coupon_lists_ky.get(position).ID;
		}
		
		new UtilCustomDialog(this, new UtilCustomDialog.CustomDialogCallback() {
			
			@Override
			public void confirmCallback() {
				// For a couponID of 17 the body is {"IDs":"17"}.
				String sInput = "{\"IDs\":\"" + couponID + "\"}";
				utilHelper.doCommandHttp(ConfigUrl.CouponDetail_Delete, sInput,
						ConfigUrl.DoCommand, DEL_COUPON);
				dialog.showDialog();
				
			}
			
			@Override
			public void cancelCallback() {
			}
		}).showCustomDialog("温馨提示", "确定删除优惠券", "确定", "取消");
		
	}
	
	public void getCouponData(){
		String sInput = "{\"iClientID\":\"" + iClientID + "\"}";
		utilHelper.doCommandHttp(ConfigUrl.CouponDetail_GetCouponDetailListByClient, sInput,
				ConfigUrl.DoCommand, GET_COUPON);
		dialog.showDialog();
	}

	@Override
	public void successCallback(int tab, String result) {
		dialog.closeDialog();
		JSONObject objCoupon;
		switch (tab) {
		case GET_COUPON:
			// Parses only when Utils.isNotEmpty(result) holds and the body is not the literal "{}".
			if(Utils.isNotEmpty(result)&&!result.equals("{}")){
				try {
					objCoupon = new JSONObject(result);
					JSONArray array_coupon = objCoupon.getJSONArray("rows");
					for (int i = 0; i < array_coupon.length(); i++) {
						// Each row is parsed into a Coupon and sorted by iState. Rows are only
						// appended here, so the lists keep whatever earlier calls added. A parse
						// failure is caught and leaves the lists with the rows added before it.
						coupon = UtilJSONHelper.getSingleBean(array_coupon.getString(i), Coupon.class);
						
						if(coupon.iState == 0){//未过期，可用优惠券
							coupon_lists_ky.add(coupon);
						}else{
							coupon_lists_gq.add(coupon);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
			break;
		case DEL_COUPON:
			if (UtilJSONHelper.isSuccess(result)){ //解析返回值
				try {
					JSONObject objCoupon1 = new JSONObject(result);
					String message = objCoupon1.getString("message");
					UIHelper.showToast(CouponActivity.this, message, false);
					
					// Removes the entries whose ID equals couponID from the list of the current
					// tab, then refreshes the adapter.
					if(isOutOfTime){
						for (int i = 0; i < coupon_lists_gq.size(); i++) {
							if(coupon_lists_gq.get(i).ID == couponID){
								coupon_lists_gq.remove(i);
							}
						}
					}else{
						for (int i = 0; i < coupon_lists_ky.size(); i++) {
							if(coupon_lists_ky.get(i).ID == couponID){
								coupon_lists_ky.remove(i);
							}
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				
			}else{
				// On a failed delete the server's message is shown and both lists stay unchanged.
				try {
					JSONObject objCoupon2 = new JSONObject(result);
					String message = objCoupon2.getString("message");
					UIHelper.showToast(CouponActivity.this, message, false);
				} catch (Exception e) {
				}
				
			}
			break;
		}
	}
	@Override
	public void errorCallback(int tab) {
		dialog.closeDialog();
		UIHelper.showToast(CouponActivity.this, "服务器连接失败", false);
	}
}
