/*
 * Hosts five bottom tabs in an ActivityGroup. The TabHost only tracks the selected index and gets
 * empty placeholder views. showTab starts the real screen through the LocalActivityManager and
 * moves its window's decor view into the realtabcontent frame. Radio-button checks, new intents
 * carrying "carlist" and login results all go through selectTab. selectTab sends the user to
 * LoginActivity for tabs 3 and 4 when nobody is logged in. Screens are keyed as "index_userType",
 * so logging in or out swaps the "my" tab for the activity that matches the user type.
 */
package com.ixsario.kekeShoes.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.service.InitialData;

/**
 * 主界面：底部五个标签（首页 0、部落 1、分类 2、购物车 3、我的 4），每个标签是一个嵌入的 Activity。
 * 额外参数 carlist 指定要打开的标签。
 */
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener,
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {
	/**
	 * Public and static; it is null until onCreate has run.
	 */
	public static TabHost tabHost;
	/** 购物车角标 */
	public static TextView tv_goods_count;
	/**
	 * Kept as a string. onResume parses it, and any non-numeric value counts as 0, which hides the
	 * badge.
	 */
	public static String goodsCount = "0";
	public static String messageCount = "0";
	/**
	 * Static so that switchImg can run without an instance. It stays null until onCreate.
	 */
	private static RadioButton[] buttons;
	private FrameLayout content;
	/** 当前显示的标签界面 id */
	private String shownId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		MyApplication.addActivity(this);
		InitialData.getGoodClass(this, null, false);
		InitialData.getCustomerService();
		content = (FrameLayout) findViewById(R.id.realtabcontent);
		tv_goods_count = (TextView) findViewById(R.id.tv_goods_count);
		buttons = new RadioButton[] { (RadioButton) findViewById(R.id.rb_01),
				(RadioButton) findViewById(R.id.rb_02), (RadioButton) findViewById(R.id.rb_03),
				(RadioButton) findViewById(R.id.rb_04), (RadioButton) findViewById(R.id.rb_05) };
		((RadioGroup) findViewById(R.id.LinearLayout01)).setOnCheckedChangeListener(this);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);
		for (int i = 0; i < buttons.length; i++) {
			// Each tag is the tab's index as text, which onTabChanged parses back. The content
			// factory is this activity, so each tab body is an empty View.
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i)).setContent(this));
		}
		// Without the extra, the app opens on tab 0 (首页).
		selectTab(getIntent().getIntExtra("carlist", 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// An intent without "carlist" falls back to the current tab, which just shows it again.
		selectTab(intent.getIntExtra("carlist", tabHost.getCurrentTab()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录、退出后“我的”随用户类型变化；退出后离开需要登录的标签
		int current = tabHost.getCurrentTab();
		// After logging out on the cart or "my" tab, the user is sent back to the home tab.
		if (current >= 3 && MyApplication.user == null) {
			selectTab(0);
		} else if (shownId != null && !shownId.equals(screenId(current))) {
			showTab(current);
		}
		int count = 0;
		try {
			count = Integer.parseInt(goodsCount);
		} catch (NumberFormatException e) {
		}
		tv_goods_count.setText(goodsCount);
		tv_goods_count.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (MyApplication.user != null) {
			// The request code is the tab index handed to LoginActivity, so once a user exists the
			// app lands on the tab that asked for login.
			selectTab(requestCode);
		}
	}

	@Override
	public View createTabContent(String tag) {
		return new View(this);
	}

	/** 各标签的界面，“我的”按用户类型：1 消费者，2 经销商，3 超市卖家 */
	private Class<?> tabClass(int index) {
		switch (index) {
		case 0:
			return HomeActivity.class;
		case 1:
			return TribeActivity.class;
		case 2:
			return ClassifyActivity.class;
		case 3:
			return CarListActivity.class;
		default:
			// When logged out this defaults to type 1, i.e. UserCenterActivity, while screenId
			// uses 0 for the same case.
			int type = MyApplication.user == null ? 1 : MyApplication.user.iType;
			return type == 2 ? DealerCenterActivity.class : type == 3 ? SupermarketCenterActivity.class
					: UserCenterActivity.class;
		}
	}

	private String screenId(int index) {
		// For example, tab 4 for a dealer gives "4_2", and any tab while logged out gives
		// "index_0".
		return index + "_" + (MyApplication.user == null ? 0 : MyApplication.user.iType);
	}

	private void selectTab(int index) {
		// Out-of-range indexes, e.g. "carlist" 7, are ignored.
		if (index < 0 || index >= buttons.length) {
			return;
		}
		// 购物车与“我的”需要登录，登录成功后回到该标签
		if (index >= 3 && MyApplication.user == null) {
			// Re-checks the current tab's button so the radio group does not stay on the
			// login-gated tab that was tapped.
			switchImg(tabHost.getCurrentTab());
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("requestCode", index);
			startActivityForResult(intent, index);
			return;
		}
		// setCurrentTab does not report a change to the tab that is already current, so
		// onTabChanged is called directly to refresh it.
		if (tabHost.getCurrentTab() == index) {
			onTabChanged(String.valueOf(index));
		} else {
			tabHost.setCurrentTab(index);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		int index = Integer.parseInt(tabId);
		showTab(index);
		switchImg(index);
	}

	/** 把标签界面的窗口放进内容区 */
	private void showTab(int index) {
		Class<?> cls = tabClass(index);
		String id = screenId(index);
		// The screen already in the frame is kept as it is.
		if (id.equals(shownId) && content.getChildCount() > 0) {
			return;
		}
		View view = getLocalActivityManager().startActivity(id, new Intent(this, cls)).getDecorView();
		// A view can have only one parent, so the decor view is detached from wherever it sits
		// before it is added here.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		content.removeAllViews();
		content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		shownId = id;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < buttons.length; i++) {
			// The current-tab check stops a loop: switchImg checks the button of the tab that is
			// already current, and that check fires this listener.
			if (buttons[i].getId() == checkedId && tabHost.getCurrentTab() != i) {
				selectTab(i);
			}
		}
	}

	/** 返回键交给当前标签界面处理（再按一次退出程序） */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key goes to the embedded screen, so its own double-press exit handler runs.
		Activity current = shownId == null ? null : getLocalActivityManager().getActivity(shownId);
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && current != null) {
			return current.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	/** 底部按钮显示为第 index 个选中 */
	public static void switchImg(int index) {
		// Checking isChecked first avoids firing onCheckedChanged again for a button that is
		// already selected.
		if (buttons != null && index >= 0 && index < buttons.length && !buttons[index].isChecked()) {
			buttons[index].setChecked(true);
		}
	}
}
