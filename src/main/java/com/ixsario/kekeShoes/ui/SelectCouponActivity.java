/*
 * Lets the user pick a coupon from a list copied from the static
 * SubmitOrdersActivity.coupon_lists. Tapping a row returns result code 1 with "couponID" set to
 * that coupon's ID. The "do not use" text also returns code 1, with the String "0". The close icon
 * finishes without calling setResult, so the caller gets the default cancelled result.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.SelectCouponAdapter;
import com.ixsario.kekeShoes.entity.Coupon;

import java.util.ArrayList;
import java.util.List;

public class SelectCouponActivity extends BaseActivity {

	private ListView nslv_select_coupon; //可用优惠券列表
	private SelectCouponAdapter adapter;
	private List<Coupon> coupon_lists = new ArrayList<Coupon>();
	private ImageView img_select_coupon_close; //关闭窗口
	private TextView tv_no_use; //不使用优惠券

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectcoupon);

		// Copies the entries into this activity's own list; it stays empty when the static list is
		// null or empty.
		if (SubmitOrdersActivity.coupon_lists != null && SubmitOrdersActivity.coupon_lists.size() > 0)
			coupon_lists.addAll(SubmitOrdersActivity.coupon_lists); //可用优惠券

		nslv_select_coupon = (ListView) findViewById(R.id.nslv_select_coupon);
		// The adapter and the click listener share coupon_lists, so the clicked position indexes
		// the same list that is on screen.
		adapter = new SelectCouponAdapter(this, coupon_lists);
		nslv_select_coupon.setAdapter(adapter);

		nslv_select_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent();
				// The ID of the tapped coupon goes back to the caller under "couponID".
				intent.putExtra("couponID", coupon_lists.get(position).ID);
				setResult(1, intent);
				finish(); //选择优惠券
			}
		});

		img_select_coupon_close = (ImageView) findViewById(R.id.img_select_coupon_close);
		img_select_coupon_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so the caller receives RESULT_CANCELED.
				finish();
			}
		});

		tv_no_use = (TextView) findViewById(R.id.tv_no_use);
		tv_no_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sent as the String "0", so the caller must read "couponID" in a way that accepts
				// a String here.
				intent.putExtra("couponID", "0");
				setResult(1, intent);
				finish(); //不使用优惠券
			}
		});

	}

}
