/*
 * Drives the consumer's account-centre screens under Robolectric: the "me" tab's figures and
 * links, profile and avatar, addresses, login and pay passwords, coupons, balance and K币 pages,
 * paying with earnings, withdrawals and messages. Each test starts from centre(), which puts a
 * known K币 figure on user 1 in server.db, launches the app and opens the tab; later screens are
 * reached by clicking and follow(), and answers are awaited with waitFor or toast() before
 * asserting on view text and server rows. Results of screens opened for a result are fed back by
 * hand with receiveResult. Paging tests add rows with copies(), make one load fail inside
 * offline() and retry it, and call leaveAndReturn to make a screen reload from page 1.
 */
package com.ixsario.kekeShoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.ui.*;
import com.ixsario.kekeShoes.utils.PullToRefreshListView;
import com.ixsario.kekeShoes.widget.WheelView;
import com.ixsario.kekeShoes.wxapi.WXPayEntryActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.Db;
import shopserver.Sms;

/** J40–J51: the consumer's account centre, from the "me" tab of a logged-in consumer (user 1, pay password 654321). */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI decodes the avatar for real
public class CentreTest extends ShopTestCase {

	private Map<String, Object> user(int id) {
		// Returns the server's own row map, so a put here changes what the server answers next.
		return server.db.find("users", "ID", id);
	}

	/**
	 * Kept so tests can pause and resume the main screen, which makes its current tab reload.
	 */
	private MainActivity main;

	/** Logs user 1 in, opens the "me" tab and waits for Client_GetCurrent (its K币 figure comes from the stand-in). */
	private UserCenterActivity centre() throws Exception {
		// 260 is set before launch so the overview's "K币\n260" marks that the account figures have
		// arrived.
		user(1).put("iKbi", 260);
		main = startAppAs(1);
		// Tab rb_05 is the "me" tab.
		main.findViewById(R.id.rb_05).performClick();
		UserCenterActivity me = (UserCenterActivity) currentTab(main);
		waitFor("the account overview", () -> text(me, R.id.tv_fragment_user_center_kb).equals("K币\n260"));
		return me;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		// The click must start the screen that follow then picks up.
		from.findViewById(id).performClick();
		return follow(cls);
	}

	private static void toast(String text) {
		// showedToast checks every toast shown so far, not only the latest, so an earlier toast
		// with the same text also satisfies the wait.
		waitFor("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** Rows of a list's own adapter, without the pull list's header and footer. */
	private static int rows(Activity a, int id) {
		Adapter rows = list(a, id).getAdapter();
		// A list with header or footer views gets a HeaderViewListAdapter; its wrapped adapter
		// counts only the data rows.
		return (rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows).getCount();
	}

	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// Screens use either a plain ListView or a PullToRefreshListView, whose inner ListView
		// holds the rows.
		return v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
	}

	private static Intent nextStarted() {
		// Each call takes the next recorded start from the queue, returning null when the queue is
		// empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The screen goes to the background and comes back (another screen opened and closed over it). */
	private static void leaveAndReturn(Activity a) {
		Instrumentation host = new Instrumentation();
		// Pause then resume runs the screen's onPause and onResume, which is what triggers its
		// reload.
		host.callActivityOnPause(a);
		host.callActivityOnResume(a);
	}

	@Test
	public void j40OverviewShowsTheStandInsFiguresAndEveryEntryOpensItsScreen() throws Exception {
		// An available balance of 520.5 is shown with two decimals as 520.50.
		user(1).put("dAvailablePrice", 520.5);
		UserCenterActivity me = centre();
		assertEquals("余额\n520.50", text(me, R.id.tv_fragment_user_center_yue));
		assertEquals("我的收益\n300.00", text(me, R.id.tv_fragment_user_center_shouuyi));
		waitFor("the coupon and order counts", () -> text(me, R.id.tv_fragment_user_center_sh).equals("(3)")
				&& text(me, R.id.tv_fragment_user_center_youhuiquan).equals("优惠券\n2张"));
		assertEquals("2", text(me, R.id.tv_user_message_num));
		assertEquals("(2)(2)(2)", text(me, R.id.tv_fragment_user_center_dfk) + text(me, R.id.tv_fragment_user_center_dsh)
				+ text(me, R.id.tv_fragment_user_center_dpl));
		// Each entry pairs a view to click with the screen it must start; order entries add the
		// "key" extra that selects the order list's filter.
		Object[][] entries = {{R.id.tv_user_message, MessageActivity.class}, {R.id.btn_user_setting, UserSettingActivity.class},
				{R.id.btn_user_share, ShareActivity.class}, {R.id.tv_fragment_user_center_yue, UserCenterLookBalanceActivity.class},
				{R.id.tv_fragment_user_center_kb, UserCenterLookKBActivity.class}, {R.id.tv_fragment_user_center_shouuyi, IncomeActivity.class},
				{R.id.tv_fragment_user_center_youhuiquan, CouponActivity.class}, {R.id.tv_fragment_user_center_lookorder, UserOrderListActivity.class, ""},
				{R.id.ll_user_center_dfh, UserOrderListActivity.class, "0"}, {R.id.ll_user_center_dsh, UserOrderListActivity.class, "2"},
				{R.id.ll_user_center_dpl, UserOrderListActivity.class, "4"}, {R.id.ll_user_center_sh, UserOrderListActivity.class, "6"},
				{R.id.tv_fragment_user_center_choujiang, ChouJiangJiLuActivity.class}, {R.id.ll_user_center_choujiang, ChouJiangActivity.class},
				{R.id.ll_user_center_choujiang_jilu, ChouJiangJiLuActivity.class}, {R.id.btn_my_erweima, MyQRCodeActivity.class}};
		// Starts left by the launch are drained first, so each click below reads its own intent.
		while (nextStarted() != null) {
		}
		for (Object[] e : entries) {
			me.findViewById((Integer) e[0]).performClick();
			Intent next = nextStarted();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			if (e.length > 2) {
				assertEquals(e[2], next.getStringExtra("key"));
			}
		}
	}

	@Test
	public void j40FiguresThatFellToZeroShowAsZero() throws Exception {
		UserCenterActivity me = centre();
		// The figures are zeroed after the first load, so only a reload can show them.
		user(1).put("dPrice", 0.0);
		user(1).put("dAvailablePrice", 0.0);
		user(1).put("dSalary", 0.0);
		user(1).put("iKbi", 0);
		// Resuming the main screen makes it fetch the account again.
		leaveAndReturn(main);
		waitFor("no K币 left", () -> text(me, R.id.tv_fragment_user_center_kb).equals("K币\n0"));
		assertEquals("余额\n0.00", text(me, R.id.tv_fragment_user_center_yue));
		assertEquals("我的收益\n0.00", text(me, R.id.tv_fragment_user_center_shouuyi));
	}

	@Test
	public void j41EditProfileWithBirthdayAndUploadedAvatar() throws Exception {
		UserSettingActivity setting = open(centre(), R.id.btn_user_setting, UserSettingActivity.class);
		setting.findViewById(R.id.rb_user_setting_nan).performClick();
		setting.findViewById(R.id.ll_usersetting_birthday).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		// One year past the picker's start gives 1991; the month and day wheels are zero-based, so
		// 6 and 14 give 07 and 15.
		year.setCurrentItem(year.getCurrentItem() + 1);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(6);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
		picker.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("1991-07-15", text(setting, R.id.tv_usersetting_birthday));

		setting.findViewById(R.id.iv_usersetting_icon).performClick();
		Intent picking = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(CarmerActivity.class.getName(), picking.getComponent().getClassName());
		CarmerActivity camera = Robolectric.buildActivity(CarmerActivity.class, picking).setup().get();
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		cameraApp.activityInfo.packageName = "camera.app";
		cameraApp.activityInfo.name = "camera.app.Shoot";
		// Registers an app for the capture intent, so the package manager can resolve the
		// take-photo request.
		shadowOf(camera.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
		camera.findViewById(R.id.btn_take_photo).performClick();
		IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the camera writes the full picture here
		// The output is a FileProvider content URI under the app's protrait path.
		assertEquals("content://com.ixsario.kekeShoes.fileprovider/protrait/camera.jpg", output.toString());
		// The picture is put where that URI points, in the files directory, as if the camera had
		// written it.
		Files.copy(Paths.get("stubs/server/data/files/start1.png"), new File(camera.getFilesDir(), "protrait/camera.jpg").toPath());
		// A successful capture ends the camera screen with its result, which is then passed back
		// to the settings screen.
		shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		assertTrue(camera.isFinishing());
		shadowOf(setting).receiveResult(picking, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// The upload happens on return, before the profile is saved.
		toast("亲，您的头像已上传成功");

		setting.findViewById(R.id.btn_user_setting_commint).performClick();
		toast("修改成功");
		assertTrue(setting.isFinishing());
		assertEquals("男", user(1).get("sGender"));
		assertEquals("1991-07-15", user(1).get("dBirthDay"));
		String head = Db.s(user(1), "sHeadImg");
		// The saved head-image URL also replaces the one in the app's logged-in user.
		assertEquals(head, MyApplication.user.sHeadImg);
		// The picture is fetched back from the saved URL and read with ImageIO to check its width
		// of 400.
		assertEquals(400, ImageIO.read(new URL(head)).getWidth());
	}

	/** Saved without a new picture, the profile keeps having no avatar (not the text "null"). */
	@Test
	public void j41ProfileSavedWithoutAPictureKeepsNoAvatar() throws Exception {
		UserSettingActivity setting = settings();
		setting.findViewById(R.id.rb_user_setting_nan).performClick();
		setting.findViewById(R.id.btn_user_setting_commint).performClick();
		toast("修改成功");
		assertEquals("", Db.s(user(1), "sHeadImg"));
	}

	private UserSettingActivity settings() throws Exception {
		UserSettingActivity setting = open(centre(), R.id.btn_user_setting, UserSettingActivity.class);
		// User 1 has three addresses; the settings screen is ready once all three rows are listed.
		waitFor("the addresses", () -> rows(setting, R.id.nslv_usersetting) == 3);
		return setting;
	}

	/** The i-th row of the settings' address list, as the list draws it. */
	private static View address(UserSettingActivity setting, int i) {
		ListView list = list(setting, R.id.nslv_usersetting);
		// getView with no view to reuse builds a fresh row; its buttons still call the adapter's
		// handlers.
		return list.getAdapter().getView(i, null, list);
	}

	private static void choose(AddNewRecievAddress form, int id, String item) {
		form.findViewById(id).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		int i = 0;
		// Walks the dialog's items until the text matches; a missing item runs past the end of the
		// array and throws.
		while (!dialog.getItems()[i].toString().equals(item)) {
			i++;
		}
		dialog.clickOnItem(i);
		// Idling the main looper lets the pick's work finish, such as loading the next chooser's
		// items.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The form's result goes back to the settings screen, which reloads its list. */
	private static void returnTo(UserSettingActivity setting, AddNewRecievAddress form, int rows) {
		assertTrue(form.isFinishing());
		// The form's own intent is used as the request being answered.
		shadowOf(setting).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(rows + " addresses", () -> rows(setting, R.id.nslv_usersetting) == rows);
	}

	@Test
	public void j42AddAnAddressAfterItsChecks() throws Exception {
		UserSettingActivity setting = settings();
		AddNewRecievAddress form = open(setting, R.id.tv_usersetting_add_address, AddNewRecievAddress.class);
		// Each step fills the receiver and phone and expects the toast in the last column; the
		// checks run in that order, so the province is reached only with a valid phone.
		String[][] steps = {{"", "", "", "亲，收货人不能为空"}, {"王小二", "", "", "亲，收货电话不能为空"},
				{"王小二", "12345", "", "亲，请输入有效的电话号码"}, {"王小二", "13900000000", "", "亲，请选择省份"}};
		for (String[] s : steps) {
			type(form, R.id.edit_input_reciever, s[0]);
			type(form, R.id.edit_input_phone, s[1]);
			form.findViewById(R.id.btn_add_address_ok).performClick();
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		choose(form, R.id.tv_select_address_province, "广东省");
		choose(form, R.id.tv_select_address_city, "广州市");
		choose(form, R.id.tv_select_address_area, "天河区");
		form.findViewById(R.id.btn_add_address_ok).performClick();
		assertEquals("亲，请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_input_detail_address, "天河路1号");
		((CheckBox) form.findViewById(R.id.cb_set_address_isdefault)).setChecked(true);
		form.findViewById(R.id.btn_add_address_ok).performClick();
		toast("添加收货地址成功");
		returnTo(setting, form, 4);
		// The added address is listed last, at index 3 of the four.
		View added = address(setting, 3);
		assertEquals("广东省广州市天河区天河路1号", ((TextView) added.findViewById(R.id.tv_item_address)).getText().toString());
		assertEquals(View.VISIBLE, added.findViewById(R.id.tv_item_address_moren).getVisibility());
		assertEquals(View.GONE, address(setting, 0).findViewById(R.id.tv_item_address_moren).getVisibility());
	}

	@Test
	public void j42EditDeleteAndSetTheDefaultAddress() throws Exception {
		UserSettingActivity setting = settings();
		// Row 1 is address 2, the 四川 one, opened in the same form for editing.
		address(setting, 1).findViewById(R.id.btn_item_address_editer).performClick();
		AddNewRecievAddress form = follow(AddNewRecievAddress.class);
		assertEquals("人民南路四段1号", ((TextView) form.findViewById(R.id.edit_input_detail_address)).getText().toString());
		type(form, R.id.edit_input_reciever, "李二美");
		form.findViewById(R.id.btn_add_address_ok).performClick();
		toast("修改收货地址成功");
		returnTo(setting, form, 3);
		// The row shows the receiver name, two spaces, then the phone.
		assertEquals("李二美  13800000001", ((TextView) address(setting, 1).findViewById(R.id.tv_item_address_username)).getText().toString());

		address(setting, 2).findViewById(R.id.btn_item_address_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除选中条目", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		confirm.findViewById(R.id.confirm_btn).performClick();
		toast("删除收货地址成功");
		assertEquals(2, rows(setting, R.id.nslv_usersetting));
		// Deleting sets bIsDeleted on address 3 rather than removing its row.
		assertEquals(true, server.db.find("addresses", "ID", 3).get("bIsDeleted"));

		// Clicking the row picks it on the settings screen; the default checkbox and save then
		// make it the default.
		address(setting, 1).findViewById(R.id.ll_item_address).performClick();
		((CheckBox) setting.findViewById(R.id.cb_user_setting_default)).setChecked(true);
		setting.findViewById(R.id.btn_user_setting_commint).performClick();
		waitFor("the new default", () -> Db.b(server.db.find("addresses", "ID", 2), "bIsDefault"));
		// Only one address stays default: the old default, address 1, is cleared.
		assertEquals(false, server.db.find("addresses", "ID", 1).get("bIsDefault"));
	}

	@Test
	public void j43ChangeTheLoginPasswordWithAnSmsCodeThenLogInWithIt() throws Exception {
		UpdatePwdActivity pwd = open(open(centre(), R.id.btn_user_setting, UserSettingActivity.class), R.id.rl_user_setting_login_pwd,
				UpdatePwdActivity.class);
		// The code is sent by SMS to user 1's phone, where Sms.last reads it.
		pwd.findViewById(R.id.btn_set_pwd_code).performClick();
		toast("验证码已发送到您手机");
		type(pwd, R.id.cet_updatepwd_oldpwd, "123456");
		type(pwd, R.id.cet_updatepwd_newpwd, "abc123");
		type(pwd, R.id.cet_updatepwd_querenpwd, "abc123");
		type(pwd, R.id.et_set_pwd_code, Sms.last("13800000001"));
		pwd.findViewById(R.id.btn_updatepwd_commint).performClick();
		toast("登录密码修改成功，请重新登录");
		// The server stores the MD5 of the new password.
		assertEquals(Db.md5("abc123"), user(1).get("sPassWord"));
		// After the change the app opens the login screen, and the new password logs in.
		LoginActivity login = follow(LoginActivity.class);
		type(login, R.id.cle_loging_username, "13800000001");
		type(login, R.id.cle_loging_pwd, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login", login::isFinishing);
	}

	@Test
	public void j43ChecksTheFormTheCodeAndTheOldPassword() throws Exception {
		UpdatePwdActivity pwd = open(open(centre(), R.id.btn_user_setting, UserSettingActivity.class), R.id.rl_user_setting_login_pwd,
				UpdatePwdActivity.class);
		// Each step fills old, new, confirm and code, expecting the toast in the last column; the
		// SMS code is checked last and fails with no code sent.
		String[][] steps = {{"", "", "", "", "请输入旧密码"}, {"123456", "", "", "", "请输入新密码"},
				{"123456", "abc123", "abc124", "", "密码输入不一致，请重新输入"}, {"123456", "abc123", "abc123", "", "请输入短信验证码"},
				{"123456", "abc123", "abc123", "111111", "短信码验证失败"}};
		for (String[] s : steps) {
			type(pwd, R.id.cet_updatepwd_oldpwd, s[0]);
			type(pwd, R.id.cet_updatepwd_newpwd, s[1]);
			type(pwd, R.id.cet_updatepwd_querenpwd, s[2]);
			type(pwd, R.id.et_set_pwd_code, s[3]);
			pwd.findViewById(R.id.btn_updatepwd_commint).performClick();
			toast(s[4]);
		}
		// No code has been requested yet, so the button still shows its starting text.
		assertEquals("获取验证码", text(pwd, R.id.btn_set_pwd_code));
		pwd.findViewById(R.id.btn_set_pwd_code).performClick();
		toast("验证码已发送到您手机");
		// The right code with the wrong old password is refused by the server, and the stored MD5
		// stays that of 123456.
		type(pwd, R.id.cet_updatepwd_oldpwd, "000000");
		type(pwd, R.id.et_set_pwd_code, Sms.last("13800000001"));
		pwd.findViewById(R.id.btn_updatepwd_commint).performClick();
		toast("原密码不正确，密码未修改");
		assertEquals(Db.md5("123456"), user(1).get("sPassWord"));
		assertFalse(pwd.isFinishing()); // a refused change keeps the form
	}

	@Test
	public void j44ChangeThePayPasswordAfterItsChecks() throws Exception {
		UserSettingActivity setting = open(centre(), R.id.btn_user_setting, UserSettingActivity.class);
		assertEquals("修改支付密码", text(setting, R.id.tv_usersetting_update_pwd));
		SettingPayPwdActivity pay = open(setting, R.id.rl_usersetting_pay_pwd, SettingPayPwdActivity.class);
		// 123456 is also the login password, which a pay password may not repeat; the code is
		// checked only after both entries match.
		String[][] steps = {{"", "", "请输入支付密码"}, {"123456", "123456", "登录密码不能与支付密码一样"},
				{"888888", "888880", "两次密码输入不一致"}, {"888888", "888888", "请输入验证码"}};
		for (String[] s : steps) {
			type(pay, R.id.cet_set_pay_pwd, s[0]);
			type(pay, R.id.cet_set_paypwd_queren, s[1]);
			pay.findViewById(R.id.btn_updatepwd_commint).performClick();
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
		}
		pay.findViewById(R.id.btn_set_paypwd_code).performClick();
		toast("验证码已发送到您手机");
		type(pay, R.id.et_set_paypwd_code, Sms.last("13800000001"));
		pay.findViewById(R.id.btn_updatepwd_commint).performClick();
		toast("支付密码修改成功");
		assertTrue(pay.isFinishing());
		// The new MD5 is stored in both the app's user and the server row.
		assertEquals(Db.md5("888888"), MyApplication.user.sPayPassWord);
		assertEquals(Db.md5("888888"), user(1).get("sPayPassWord"));
	}

	@Test
	public void j48CouponsByTabAndDelete() throws Exception {
		CouponActivity coupons = open(centre(), R.id.tv_fragment_user_center_youhuiquan, CouponActivity.class);
		waitFor("the usable coupons", () -> rows(coupons, R.id.pull_lv_coupon) == 2);
		// The second tab lists the one expired coupon.
		coupons.findViewById(R.id.rg_coupon_no).performClick();
		assertEquals(1, rows(coupons, R.id.pull_lv_coupon));
		ListView list = list(coupons, R.id.pull_lv_coupon);
		View expired = list.getAdapter().getView(0, null, list);
		assertEquals("满50减5", ((TextView) expired.findViewById(R.id.tv_item_coupon_name)).getText().toString());
		expired.findViewById(R.id.iv_item_coupon_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除优惠券", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		confirm.findViewById(R.id.confirm_btn).performClick();
		toast("删除优惠券成功");
		assertEquals(0, rows(coupons, R.id.pull_lv_coupon));
		// Deleting marks coupon 2 with bIsDeleted instead of removing it.
		assertEquals(true, server.db.find("coupons", "ID", 2).get("bIsDeleted"));
	}

	@Test
	public void j45BalanceRecordsPromotionAndRecharge() throws Exception {
		UserCenterLookBalanceActivity balance = open(centre(), R.id.tv_fragment_user_center_yue, UserCenterLookBalanceActivity.class);
		TextView action = (TextView) balance.findViewById(R.id.tv_usercenter_miaoshu);
		waitFor("the promotion", () -> action.getText().toString().equals("充值送余额:充500送50,充1000送120"));
		// User 1's balance is 500, listed with two recharge records, after which the list reports
		// all loaded.
		assertEquals("500.00", text(balance, R.id.tv_usercenter_balance_money));
		assertEquals(2, rows(balance, R.id.mxv_usercenter_balance_look));
		toast("数据加载完毕！");

		// An empty amount is refused before the payment screen opens.
		balance.findViewById(R.id.btn_usercenter_balance_chongzhi_commint).performClick();
		toast("请输入充值金额");
		type(balance, R.id.et_usercenter_balance_czmoney, "100");
		balance.findViewById(R.id.btn_usercenter_balance_chongzhi_commint).performClick();
		// The amount reaches the payment screen as the string typed.
		assertEquals("100", follow(SelectPayWayActivity.class).getIntent().getStringExtra("dPrice"));
	}
	/** 12 records: a load-more that fails can be tried again; back on the page, it starts at page 1. */
	@Test
	public void j45PagesAfterAFailedLoadAndAReturn() throws Exception {
		copies("recharges", 1, 10);
		UserCenterLookBalanceActivity balance = open(centre(), R.id.tv_fragment_user_center_yue, UserCenterLookBalanceActivity.class);
		// The first page holds 10 of the 12 records; the load-more adds the remaining 2.
		waitFor("the first page", () -> rows(balance, R.id.mxv_usercenter_balance_look) == 10);
		offline(() -> {
			// Clicking the footer asks for the next page; offline, it fails with a toast and the
			// page is not counted as loaded.
			balance.findViewById(R.id.xlistview_footer_content).performClick();
			toast("数据请求失败，请检查网络是否连接正常");
		});
		balance.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the second page", () -> rows(balance, R.id.mxv_usercenter_balance_look) == 12);
		// Coming back reloads from page 1, dropping the second page.
		leaveAndReturn(balance);
		waitFor("the first page again", () -> rows(balance, R.id.mxv_usercenter_balance_look) == 10);
	}

	@Test
	public void j46KCoinLogPriceAndScanningAGiftQr() throws Exception {
		UserCenterLookKBActivity kb = open(centre(), R.id.tv_fragment_user_center_kb, UserCenterLookKBActivity.class);
		TextView action = (TextView) kb.findViewById(R.id.tv_lookkb_miaosu);
		waitFor("the K币 promotion", () -> action.getText().toString().equals("充值送K币:买100K币送10K币"));
		assertEquals(2, rows(kb, R.id.mxv_usercenter_lookkb));
		// The price per K币 arrives with OtherSettings_Get after the screen opens, so the amount is
		// retyped on each poll until the total shows 2.50 for 25.
		waitFor("the K币 price from OtherSettings_Get", () -> {
			type(kb, R.id.et_usercenter_chongzhikb_num, "25");
			return text(kb, R.id.tv_usercenter_lookkb_paymoney).equals("2.50");
		});
		kb.findViewById(R.id.btn_usercenter_chongzhi_commint).performClick();
		Intent buy = follow(SelectPayWayActivity.class).getIntent();
		// The count and price reach the payment screen as strings.
		assertEquals("25", buy.getStringExtra("KBCount"));
		assertEquals("2.50", buy.getStringExtra("dPrice"));

		kb.findViewById(R.id.ll_title_saomiao).performClick();
		Intent scan = shadowOf(kb).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// The scanner screen is not run; its scan result with a QR id is delivered directly.
		shadowOf(kb).receiveResult(scan, MipcaActivityCapture.RESULT_SCAN, new Intent().putExtra("iQid", "880001"));
		toast("扫码成功，获赠30K币");
		// The gift adds 30 to the 260 K币: 290, shown and saved.
		assertEquals("290", text(kb, R.id.tv_usercenter_kbnum));
		assertEquals(290, Db.i(user(1), "iKbi"));
		waitFor("the log with the gift", () -> rows(kb, R.id.mxv_usercenter_lookkb) == 3);
		// The same QR id a second time is refused and the K币 stay at 290.
		shadowOf(kb).receiveResult(scan, MipcaActivityCapture.RESULT_SCAN, new Intent().putExtra("iQid", "880001"));
		toast("该二维码已被使用");
		assertEquals(290, Db.i(user(1), "iKbi"));
	}

	/** 11 log rows: a failed load-more can be tried again; a scan and a return both start again at page 1. */
	@Test
	public void j46PagesAfterAFailedLoadAScanAndAReturn() throws Exception {
		// Eleven log rows in all: a first page of 10, then 1.
		copies("kcoinLog", 1, 9);
		UserCenterLookKBActivity kb = open(centre(), R.id.tv_fragment_user_center_kb, UserCenterLookKBActivity.class);
		waitFor("the first page", () -> rows(kb, R.id.mxv_usercenter_lookkb) == 10);
		offline(() -> {
			kb.findViewById(R.id.xlistview_footer_content).performClick();
			// After the failed load the footer shows its normal hint again, ready for another try.
			waitFor("the footer back after the failure", () -> text(kb, R.id.xlistview_footer_hint_textview).equals("查看更多"));
		});
		kb.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the second page", () -> rows(kb, R.id.mxv_usercenter_lookkb) == 11);
		kb.findViewById(R.id.ll_title_saomiao).performClick();
		Intent scan = shadowOf(kb).getNextStartedActivityForResult().intent;
		shadowOf(kb).receiveResult(scan, MipcaActivityCapture.RESULT_SCAN, new Intent().putExtra("iQid", "880001"));
		toast("扫码成功，获赠30K币");
		// A successful scan reloads the log from page 1.
		waitFor("the first page after the scan", () -> rows(kb, R.id.mxv_usercenter_lookkb) == 10);
		kb.findViewById(R.id.xlistview_footer_content).performClick();
		// The gift adds one row, so page 2 now brings the total to 12.
		waitFor("the second page with the gift", () -> rows(kb, R.id.mxv_usercenter_lookkb) == 12);
		leaveAndReturn(kb);
		waitFor("the first page again", () -> rows(kb, R.id.mxv_usercenter_lookkb) == 10);
	}

	/** From the balance page: 充值 100 paid with earnings, after a wrong pay password. */
	@Test
	public void j47PayARechargeWithEarnings() throws Exception {
		UserCenterLookBalanceActivity balance = open(centre(), R.id.tv_fragment_user_center_yue, UserCenterLookBalanceActivity.class);
		type(balance, R.id.et_usercenter_balance_czmoney, "100");
		SelectPayWayActivity pay = open(balance, R.id.btn_usercenter_balance_chongzhi_commint, SelectPayWayActivity.class);
		// The payment screen shows the 300.00 of earnings, the source it pays from here.
		assertEquals("300.00", text(pay, R.id.tv_select_payway_money));
		type(pay, R.id.cet_select_payway_paypwd, "111111");
		pay.findViewById(R.id.btn_select_payway_commint).performClick();
		toast("支付密码不正确");
		type(pay, R.id.cet_select_payway_paypwd, "654321");
		pay.findViewById(R.id.btn_select_payway_commint).performClick();
		// Paying 100 from earnings moves it into the balance: 500 + 100 = 600 and 300 − 100 = 200.
		toast("操作成功");
		assertTrue(pay.isFinishing());
		assertEquals(600.0, Db.d(user(1), "dPrice"), 0.001);
		assertEquals(600.0, Db.d(user(1), "dAvailablePrice"), 0.001);
		assertEquals(200.0, Db.d(user(1), "dSalary"), 0.001);
		assertEquals(200.0, Db.d(user(1), "dAvailableSalary"), 0.001);
	}

	/** From the K币 page: 25 K币 bought with earnings (2.50 at 10 K币 a yuan). */
	@Test
	public void j47BuyKCoinWithEarnings() throws Exception {
		UserCenterLookKBActivity kb = open(centre(), R.id.tv_fragment_user_center_kb, UserCenterLookKBActivity.class);
		waitFor("the K币 price from OtherSettings_Get", () -> {
			type(kb, R.id.et_usercenter_chongzhikb_num, "25");
			return text(kb, R.id.tv_usercenter_lookkb_paymoney).equals("2.50");
		});
		SelectPayWayActivity pay = open(kb, R.id.btn_usercenter_chongzhi_commint, SelectPayWayActivity.class);
		type(pay, R.id.cet_select_payway_paypwd, "654321");
		pay.findViewById(R.id.btn_select_payway_commint).performClick();
		toast("余额充值K币成功");
		// 260 + 25 = 285 K币, paid with 2.50 of earnings: 300 − 2.5 = 297.5.
		assertEquals(285, Db.i(user(1), "iKbi"));
		assertEquals(297.5, Db.d(user(1), "dAvailableSalary"), 0.001);
		// Two earlier log rows plus the purchase make 3.
		assertEquals(3, server.db.findAll("kcoinLog", "iClientId", 1).size());
	}

	/** WeChat and Alipay stand-ins answer "cancelled": the recharge stays pending and nothing is credited. */
	@Test
	public void j47WeChatAndAlipayAreCancelledAndUnpaid() throws Exception {
		UserCenterLookBalanceActivity balance = open(centre(), R.id.tv_fragment_user_center_yue, UserCenterLookBalanceActivity.class);
		type(balance, R.id.et_usercenter_balance_czmoney, "50");
		SelectPayWayActivity pay = open(balance, R.id.btn_usercenter_balance_chongzhi_commint, SelectPayWayActivity.class);
		pay.findViewById(R.id.rb_select_payway_wx).performClick();
		pay.findViewById(R.id.btn_select_payway_commint).performClick();
		// The WeChat answer opens the result screen with the failure text.
		WXPayEntryActivity result = follow(WXPayEntryActivity.class);
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals("对不起，网络不太稳定，充值失败！", text(result, R.id.tv_pay_result_tishi));
		ShadowToast.reset();
		pay.findViewById(R.id.rb_select_payway_alipay).performClick();
		pay.findViewById(R.id.btn_select_payway_commint).performClick();
		// Each cancelled payment leaves its recharge at state 1, so two such rows exist and
		// neither balance nor earnings change.
		waitFor("two pending recharges", () -> server.db.findAll("recharges", "iState", 1).size() == 2);
		toast("取消支付");
		assertEquals(500.0, Db.d(user(1), "dPrice"), 0.001);
		assertEquals(300.0, Db.d(user(1), "dSalary"), 0.001);
	}

	@Test
	public void j47EarningsPaymentNeedsAPayPasswordAndEnoughEarnings() throws Exception {
		UserCenterLookBalanceActivity balance = open(centre(), R.id.tv_fragment_user_center_yue, UserCenterLookBalanceActivity.class);
		// 300.01 is one cent above the 300 of earnings.
		type(balance, R.id.et_usercenter_balance_czmoney, "300.01");
		SelectPayWayActivity pay = open(balance, R.id.btn_usercenter_balance_chongzhi_commint, SelectPayWayActivity.class);
		type(pay, R.id.cet_select_payway_paypwd, "654321");
		pay.findViewById(R.id.btn_select_payway_commint).performClick();
		assertEquals("亲，您的收益不足！", ShadowToast.getTextOfLatestToast());
		// With the amount still too high, clearing the app's pay password gives the no-password
		// toast, so that check runs before the earnings check.
		MyApplication.user.sPayPassWord = "";
		pay.findViewById(R.id.btn_select_payway_commint).performClick();
		assertEquals("亲，您还没设置支付密码！", ShadowToast.getTextOfLatestToast());
		// Neither refusal creates a pending recharge.
		assertEquals(0, server.db.table("recharges").stream().filter(x -> Db.i(x, "iState") == 1).count());
	}

	@Test
	public void j49EarningsMembersByLevelAndPagedDetails() throws Exception {
		IncomeActivity income = open(centre(), R.id.tv_fragment_user_center_shouuyi, IncomeActivity.class);
		waitFor("the first page of details", () -> rows(income, R.id.nslv_income) == 10);
		// Earnings of 300.00 with nothing frozen, and members counted per level: 1, 1 and 0.
		assertEquals("300.00(冻结:0.00)", text(income, R.id.tv_income_money));
		assertEquals("1", text(income, R.id.tv_income_leval_one));
		assertEquals("1", text(income, R.id.tv_income_leval_two));
		assertEquals("0", text(income, R.id.tv_income_leval_th));
		// Tapping level one shows its members' grid.
		income.findViewById(R.id.rl_income_leval_one).performClick();
		assertEquals(View.VISIBLE, income.findViewById(R.id.mgv_income_leval_one).getVisibility());
		income.findViewById(R.id.xlistview_footer_content).performClick();
		// Ten details on the first page, two more after the footer's load-more, and then all are
		// loaded.
		waitFor("the second page", () -> rows(income, R.id.nslv_income) == 12);
		toast("数据已加载完毕");
	}

	@Test
	public void j50WithdrawEarnings() throws Exception {
		IncomeActivity income = open(centre(), R.id.tv_fragment_user_center_shouuyi, IncomeActivity.class);
		TiXianActivity tixian = open(income, R.id.btn_income_tixian, TiXianActivity.class);
		// The withdrawable amount is the 300.00 of available earnings.
		assertEquals("300.00", text(tixian, R.id.tv_tixian_keti_money));
		// Each step fills amount, account and name and expects the toast in the last column; 300.5
		// is over the 300 available.
		String[][] steps = {{"", "", "", "请输入提现金额"}, {"300.5", "", "", "提取金额超过可用金额"}, {"120", "", "", "请输入账号/卡号"},
				{"120", "6222000011112222", "", "请输入姓名"}};
		for (String[] s : steps) {
			type(tixian, R.id.cet_tixian_money, s[0]);
			type(tixian, R.id.cet_tixian_ka, s[1]);
			type(tixian, R.id.cet_tixian_name, s[2]);
			tixian.findViewById(R.id.btn_tixian_commit).performClick();
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}
		// Choosing the bank-card method before the name is recorded as the withdrawal's method.
		tixian.findViewById(R.id.btn_tixian_way_yinlian).performClick();
		type(tixian, R.id.cet_tixian_name, "李小美");
		tixian.findViewById(R.id.btn_tixian_commit).performClick();
		toast("申请提现已提交");
		assertTrue(tixian.isFinishing());
		// Withdrawing 120 leaves 180 available and blocks 120 until paid out.
		assertEquals(180.0, Db.d(user(1), "dAvailableSalary"), 0.001);
		assertEquals(120.0, Db.d(user(1), "dBlockSalaryCashAdv"), 0.001);
		assertEquals("银联", server.db.find("cashAdvances", "iClientID", 1).get("sMethod"));
		tixian = open(income, R.id.btn_income_tixian, TiXianActivity.class); // a second withdrawal offers what is left
		assertEquals("180.00", text(tixian, R.id.tv_tixian_keti_money));
	}

	@Test
	public void j50ALoneDecimalPointIsRefused() throws Exception {
		IncomeActivity income = open(centre(), R.id.tv_fragment_user_center_shouuyi, IncomeActivity.class);
		TiXianActivity tixian = open(income, R.id.btn_income_tixian, TiXianActivity.class);
		// A lone decimal point is a non-empty amount but not a number, so it gets its own toast.
		type(tixian, R.id.cet_tixian_money, ".");
		tixian.findViewById(R.id.btn_tixian_commit).performClick();
		assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j51ReadAndDeleteMessages() throws Exception {
		UserCenterActivity me = centre();
		me.findViewById(R.id.ll_title_set).performClick();
		// The title button opens a popup menu; item 3 of its list opens the messages.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_util_menu);
		shadowOf(menu).performItemClick(3);
		MessageActivity list = follow(MessageActivity.class);
		ListView rows = list(list, R.id.pull_lv_message);
		waitFor("the messages", () -> rows(list, R.id.pull_lv_message) == 4);
		assertEquals("数据已加载完毕", ShadowToast.getTextOfLatestToast());
		// Position 0 of the adapter is the pull list's header, so position 1 is the newest
		// message.
		View newest = rows.getAdapter().getView(1, null, rows);
		assertEquals("充值到账", ((TextView) newest.findViewById(R.id.tv_item_message_title)).getText().toString());

		// Item 2 is the second message, with ID 3; opening it marks it read on the server.
		shadowOf(rows).performItemClick(2);
		MessageDetailActivity detail = follow(MessageDetailActivity.class);
		waitFor("the message", () -> text(detail, R.id.tv_msg_content).equals("6月18日全场女鞋五折起，敬请关注。"));
		assertEquals("活动消息", text(detail, R.id.tv_msg_title));
		assertEquals(true, server.db.find("messages", "ID", 3).get("bState"));
		// Pausing and resuming the main screen makes the "me" tab reload its unread count, 2 to 1.
		Instrumentation host = new Instrumentation(); // back on the "me" tab: MainActivity resumes its tab
		host.callActivityOnPause(main);
		host.callActivityOnResume(main);
		waitFor("one unread message left", () -> text(me, R.id.tv_user_message_num).equals("1"));

		// The row built earlier still deletes message 4, the newest.
		newest.findViewById(R.id.iv_item_message_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除选中条目", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		confirm.findViewById(R.id.confirm_btn).performClick();
		toast("删除成功");
		assertEquals(3, rows(list, R.id.pull_lv_message));
		assertEquals(true, server.db.find("messages", "ID", 4).get("bIsDeleted"));
	}

	/** 12 messages: a failed pull-up can be tried again; a detail that cannot load says so; back on the list, page 1. */
	@Test
	public void j51PagesAfterAFailedPullAndADetail() throws Exception {
		// Twelve messages: a first page of 10 and then 2.
		copies("messages", 1, 8);
		MessageActivity list = open(centre(), R.id.tv_user_message, MessageActivity.class);
		waitFor("the first page", () -> rows(list, R.id.pull_lv_message) == 10);
		PullToRefreshListView pull = list.findViewById(R.id.pull_lv_message);
		// The pull-up inside offline fails with the network-error toast and adds no rows.
		offline(() -> pullUp(pull));
		toast("网络错误，请检查网络连接");
		pullUp(pull);
		assertEquals(12, rows(list, R.id.pull_lv_message));
		ShadowToast.reset();
		offline(() -> {
			// Opening a message while offline makes its detail fail to load and say so.
			shadowOf(list(list, R.id.pull_lv_message)).performItemClick(2);
			follow(MessageDetailActivity.class);
			toast("网络错误，请检查网络连接");
		});
		// The loading dialog must not stay open after the failed detail.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		leaveAndReturn(list);
		waitFor("the first page again", () -> rows(list, R.id.pull_lv_message) == 10);
	}

	/** A finger drags the list, shown to its end, up past its end; waits until the list stops loading. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView rows = pull.getRefreshableView();
		// Selecting the last row scrolls the list to its end, and idling lays it out before the
		// drag.
		rows.setSelection(rows.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		dragUp(pull);
	}
}
