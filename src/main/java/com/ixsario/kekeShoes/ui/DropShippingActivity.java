/*
 * Shows four reasons as text views, each with a tick-style drawable on its left, and keeps at most
 * one of them marked as chosen. onCreate sets up the window and calls inintVeiw, which injects the
 * views and prepares the two shared drawables. onClick then routes each tap by view id: the four
 * reasons go to setTextviewDrawa to move the mark, the submit button shows a toast, and the close
 * icon finishes the activity. The chosen reason is held only in which drawable each view shows; no
 * field records it.
 */
package com.ixsario.kekeShoes.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DropShippingActivity extends BaseActivity {

	@ViewInject(R.id.img_titlebar_function)
	private ImageView ivRight;			//右关闭按钮
	
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitle;			//标题
	
	@ViewInject(R.id.tv_drop_wuhuo)
	private TextView tvWuHuo;
	
	@ViewInject(R.id.tv_drop_wuma)
	private TextView tvWuMa;
	
	@ViewInject(R.id.tv_drop_yanse)
	private TextView tvWuColor;
	
	@ViewInject(R.id.tv_drop_qita)
	private TextView tvOther;
	
	private Drawable drawable_select;	//选中
	
	private Drawable drawable_unselect;	//未选中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dropshipping);
		
		MyApplication.addActivity(this);
		inintVeiw();
	}

	private void inintVeiw() {
		// Fills the @ViewInject fields, so every use of those fields below depends on this call
		// coming first.
		ViewUtils.inject(this);
		tvTitle.setText("代发理由");
		ivRight.setBackgroundResource(R.drawable.img_close);
		
		drawable_select = getResources().getDrawable(R.drawable.img_select);
		drawable_unselect = getResources().getDrawable(R.drawable.img_unselect);
		// setCompoundDrawables draws each drawable with its own bounds, so without these two calls
		// the icons would have zero size and not show.
		drawable_select.setBounds(0, 0, drawable_select.getMinimumWidth(), drawable_select.getMinimumHeight());
		drawable_unselect.setBounds(0, 0, drawable_unselect.getMinimumWidth(), drawable_unselect.getMinimumHeight());
	}
	
	public void onClick(View v){
		switch (v.getId()){
		case R.id.tv_drop_wuhuo:
			setTextviewDrawa(R.id.tv_drop_wuhuo);
			break;
		case R.id.tv_drop_wuma:
			setTextviewDrawa(R.id.tv_drop_wuma);
			break;
		case R.id.tv_drop_yanse:
			setTextviewDrawa(R.id.tv_drop_yanse);
			break;
		case R.id.tv_drop_qita:
			setTextviewDrawa(R.id.tv_drop_qita);
			break;
		case R.id.btn_drop_commint:
			UIHelper.showToast(this, "代发", false);
			break;
		case R.id.img_titlebar_function:
			finish();
			break;
		}
	}
	
	/**
	 * Puts drawable_select on the view with the given id and drawable_unselect on the other three,
	 * so one tap clears any earlier choice; an id outside the four cases changes nothing. The same
	 * two Drawable objects are shared by all four views.
	 */
	private void setTextviewDrawa(int id){
		switch (id) {
		case R.id.tv_drop_wuhuo:
			tvWuHuo.setCompoundDrawables(drawable_select, null, null, null);
			tvWuMa.setCompoundDrawables(drawable_unselect, null, null, null);
			tvWuColor.setCompoundDrawables(drawable_unselect, null, null, null);
			tvOther.setCompoundDrawables(drawable_unselect, null, null, null);
			break;
		case R.id.tv_drop_wuma:
			tvWuHuo.setCompoundDrawables(drawable_unselect, null, null, null);
			tvWuMa.setCompoundDrawables(drawable_select, null, null, null);
			tvWuColor.setCompoundDrawables(drawable_unselect, null, null, null);
			tvOther.setCompoundDrawables(drawable_unselect, null, null, null);
			break;
		case R.id.tv_drop_yanse:
			tvWuHuo.setCompoundDrawables(drawable_unselect, null, null, null);
			tvWuMa.setCompoundDrawables(drawable_unselect, null, null, null);
			tvWuColor.setCompoundDrawables(drawable_select, null, null, null);
			tvOther.setCompoundDrawables(drawable_unselect, null, null, null);
			break;
		case R.id.tv_drop_qita:
			tvWuHuo.setCompoundDrawables(drawable_unselect, null, null, null);
			tvWuMa.setCompoundDrawables(drawable_unselect, null, null, null);
			tvWuColor.setCompoundDrawables(drawable_unselect, null, null, null);
			tvOther.setCompoundDrawables(drawable_select, null, null, null);
			break;
		}
	}
}
