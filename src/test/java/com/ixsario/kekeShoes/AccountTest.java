/*
 * Robolectric tests that drive account screens through their real views against the test server
 * that ShopTestCase provides (server.db, Sms, server.failing). Each test starts the app with
 * startApp, or with startAppAs for a remembered account ID, clicks views, picks up the next
 * started activity with follow, and uses waitFor to poll until background requests show up as a
 * toast or as static state in MyApplication and MainActivity. Toasts are reset before each action
 * whose outcome is checked, so a wait can only match that action's own toast. The helpers at the
 * end type text, press back and read the preference file holding the remembered ID.
 */
package com.ixsario.kekeShoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.ui.DealerCenterActivity;
import com.ixsario.kekeShoes.ui.DealerSettingActivity;
import com.ixsario.kekeShoes.ui.DepartSettingActivity;
import com.ixsario.kekeShoes.ui.GetBackPasswordActivity;
import com.ixsario.kekeShoes.ui.HomeActivity;
import com.ixsario.kekeShoes.ui.InputNewPassword;
import com.ixsario.kekeShoes.ui.LoginActivity;
import com.ixsario.kekeShoes.ui.MainActivity;
import com.ixsario.kekeShoes.ui.RegisterActivity;
import com.ixsario.kekeShoes.ui.SupermarketCenterActivity;
import com.ixsario.kekeShoes.ui.UserCenterActivity;
import com.ixsario.kekeShoes.ui.UserSettingActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopserver.Db;
import shopserver.Sms;

/** J3 leave the app, J4 auto-login, J5 log in, J6 register, J7 reset the password, J8 log out (consumer, dealer, seller). */
public class AccountTest extends ShopTestCase {

	/**
	 * The first back shows a toast; after more than two seconds the window has passed, so the
	 * second back only shows it again, and the third, inside the window, finishes both the main
	 * activity and its current tab.
	 */
	@Test
	public void backTwiceWithinTwoSecondsOnATabLeavesTheApp() throws Exception {
		MainActivity main = startApp();
		assertTrue(currentTab(main) instanceof HomeActivity);
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the app reads the wall clock
		// Cleared so the next assertion sees a new toast rather than the first one.
		ShadowToast.reset();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(currentTab(main).isFinishing());
	}

	@Test
	public void rememberedAccountIsLoggedInAtStart() throws Exception {
		// Account 2 is remembered, so it is logged in without the login screen and is a dealer
		// (iType 2).
		MainActivity main = startAppAs(2);
		assertEquals(2, MyApplication.user.iType);
		waitFor("the share link", () -> MyApplication.shareUrl != null);
		// The share link ends with the logged-in account's ID.
		assertTrue(MyApplication.shareUrl.endsWith("Share?iClientID=2"));
		// rb_05 opens the "me" tab, which for a dealer is the dealer center.
		main.findViewById(R.id.rb_05).performClick();
		assertTrue(currentTab(main) instanceof DealerCenterActivity);
	}

	@Test
	public void logInFromTheMeTabAndRememberTheAccount() throws Exception {
		MainActivity main = startApp();
		LoginActivity login = loginFromMeTab(main);
		((CheckBox) login.findViewById(R.id.cb_remenber_password)).setChecked(true);
		logIn(login, "13800000001", "123456");
		waitFor("login", () -> MyApplication.user != null);
		assertEquals("李小美", MyApplication.user.sName);
		assertEquals("1", prefs().getString("ID", ""));
		waitFor("share link and unread count", () -> MyApplication.shareUrl != null && MainActivity.messageCount.equals("2"));
		// Result code 4 matches the requestCode 4 that loginFromMeTab checks in the login intent.
		assertEquals(4, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		// Hands the login result to the main activity by hand, which should then switch to tab 4
		// and show the consumer center.
		shadowOf(main).receiveResult(login.getIntent(), 4, shadowOf(login).getResultIntent());
		assertEquals(4, MainActivity.tabHost.getCurrentTab());
		assertTrue(currentTab(main) instanceof UserCenterActivity);
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity login = loginFromMeTab(startApp());
		// Empty fields are refused before any request, so the toast is there at once; the wrong
		// password below needs the server, hence the wait.
		logIn(login, "", "");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A user name works in the phone field too, as the later login with "xiaoming" also shows.
		logIn(login, "lixiaomei", "654321");
		waitFor("the refusal", () -> "手机号码或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyApplication.user);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerWithAnSmsCodeThenLogIn() throws Exception {
		LoginActivity login = loginFromMeTab(startApp());
		login.findViewById(R.id.tv_login_register).performClick();
		RegisterActivity reg = follow(RegisterActivity.class);
		type(reg, R.id.cle_register_phone, "1390000");
		reg.findViewById(R.id.btn_register_getcode).performClick();
		// A seven-digit phone is refused before any request.
		assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.cle_register_phone, "13900000009");
		reg.findViewById(R.id.btn_register_getcode).performClick();
		waitFor("the code", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// While the code countdown runs, the button text ends with "秒".
		assertTrue(((TextView) reg.findViewById(R.id.btn_register_getcode)).getText().toString().endsWith("秒"));
		type(reg, R.id.cle_register_username, "xiaoming");
		type(reg, R.id.cle_register_pwd, "abc123");
		type(reg, R.id.cle_register_pwd_two, "abc123");
		// Reads the code the test server sent to this phone.
		type(reg, R.id.et_register_code, Sms.last("13900000009"));
		// The invite code; the server records inviter 1 for it, checked below.
		type(reg, R.id.cle_register_code, "K10001");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor("registration", () -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(reg.isFinishing());
		Map<String, Object> u = server.db.find("users", "sPhone", "13900000009");
		assertEquals(1, Db.i(u, "iType"));
		assertEquals(1, Db.i(u, "iInviteId"));

		// The login activity under the registration screen is still open and is reused.
		logIn(login, "xiaoming", "abc123");
		waitFor("login", () -> MyApplication.user != null);
		assertEquals("13900000009", MyApplication.user.sPhone);
		assertEquals("", MyApplication.user.sPayPassWord);
	}

	@Test
	public void registerChecksItsFieldsAndTheCode() throws Exception {
		RegisterActivity reg = launchFromLogin(R.id.tv_login_register, RegisterActivity.class);
		// Each row: phone, password, repeated password, SMS code and the toast expected; the phone
		// is new, so none of the rows must create a user.
		String[][] cases = { { "13900000009", "abc", "abc", "", "密码格式不对，密码由6位字符组成" },
				{ "13900000009", "abc123", "abc124", "", "两次输入密码不一致" },
				{ "13900000009", "abc123", "abc123", "", "请输入验证码" },
				{ "13900000009", "abc123", "abc123", "123456", "验证码错误，请重新输入" } };
		for (String[] c : cases) {
			type(reg, R.id.cle_register_phone, c[0]);
			type(reg, R.id.cle_register_pwd, c[1]);
			type(reg, R.id.cle_register_pwd_two, c[2]);
			type(reg, R.id.et_register_code, c[3]);
			ShadowToast.reset();
			reg.findViewById(R.id.btn_register).performClick();
			waitFor(c[4], () -> c[4].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertNull(server.db.find("users", "sPhone", "13900000009"));
		// A phone already registered is refused when asking for a code.
		type(reg, R.id.cle_register_phone, "13800000001");
		reg.findViewById(R.id.btn_register_getcode).performClick();
		waitFor("refusal of a known phone", () -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerCodeRequestThatFailsLetsTheUserGoOn() throws Exception {
		RegisterActivity reg = launchFromLogin(R.id.tv_login_register, RegisterActivity.class);
		// Makes the code request fail; afterwards the progress dialog must be closed so the user
		// can go on.
		server.failing.add("Service/SendPhoneCode");
		type(reg, R.id.cle_register_phone, "13900000009");
		reg.findViewById(R.id.btn_register_getcode).performClick();
		waitFor("the failure", () -> "获取验证码失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void resetAForgottenPasswordBySmsCode() throws Exception {
		LoginActivity login = loginFromMeTab(startApp());
		login.findViewById(R.id.tv_login_forget_pwd).performClick();
		GetBackPasswordActivity back = follow(GetBackPasswordActivity.class);
		type(back, R.id.cle_register_phone, "13800000001");
		back.findViewById(R.id.btn_getback_getcode).performClick();
		waitFor("the code", () -> Sms.last("13800000001") != null);
		type(back, R.id.cet_getback_code, Sms.last("13800000001"));
		back.findViewById(R.id.btn_getback_commint).performClick();
		// Entering the right code opens the new-password screen and closes the recovery screen.
		InputNewPassword input = follow(InputNewPassword.class);
		assertTrue(back.isFinishing());
		type(input, R.id.cet_input_newpwd, "new_pass1");
		type(input, R.id.cet_queren_newpwd, "new_pass2");
		input.findViewById(R.id.btn_input_newpwd_commint).performClick();
		// Mismatched passwords are refused before any request, so no wait is needed.
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(input, R.id.cet_queren_newpwd, "new_pass1");
		input.findViewById(R.id.btn_input_newpwd_commint).performClick();
		waitFor("the reset", () -> "密码重置成功，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(input.isFinishing());
		// The server stores password grade 3 for the new password.
		assertEquals(3, Db.i(server.db.find("users", "ID", 1), "sPassWordGrade"));

		// The old password must now be refused and only the new one accepted.
		logIn(login, "13800000001", "123456");
		waitFor("refusal of the old password", () -> "手机号码或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, "13800000001", "new_pass1");
		waitFor("login", () -> MyApplication.user != null);
	}

	@Test
	public void recoveryRefusesAnUnknownPhoneAndAWrongCode() throws Exception {
		GetBackPasswordActivity back = launchFromLogin(R.id.tv_login_forget_pwd, GetBackPasswordActivity.class);
		// With no phone typed the request is refused before it is sent.
		back.findViewById(R.id.btn_getback_getcode).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(back, R.id.cle_register_phone, "13999999999");
		back.findViewById(R.id.btn_getback_getcode).performClick();
		waitFor("refusal of the phone", () -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
		type(back, R.id.cle_register_phone, "13800000002");
		back.findViewById(R.id.btn_getback_getcode).performClick();
		waitFor("the code", () -> Sms.last("13800000002") != null);
		// Picks whichever of two fixed codes differs from the one sent, so the code is wrong
		// whatever was sent.
		type(back, R.id.cet_getback_code, Sms.last("13800000002").equals("111111") ? "222222" : "111111");
		back.findViewById(R.id.btn_getback_commint).performClick();
		waitFor("refusal of the code", () -> "验证码验证失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(back.isFinishing());
	}

	/**
	 * The three roles share logOutFromMeTab; only the account ID, the settings button, the
	 * settings screen and its exit button differ.
	 */
	@Test
	public void consumerLogsOutInUserSettings() throws Exception {
		logOutFromMeTab(1, R.id.btn_user_setting, UserSettingActivity.class, R.id.btn_usersetting_exit);
	}

	@Test
	public void dealerLogsOutInDealerSettings() throws Exception {
		logOutFromMeTab(2, R.id.btn_center_setting, DealerSettingActivity.class, R.id.btn_dealersetting_exit);
	}

	@Test
	public void sellerLogsOutInSupermarketSettings() throws Exception {
		logOutFromMeTab(3, R.id.btn_center_setting, DepartSettingActivity.class, R.id.btn_supermarketsetting_exit);
	}

	/** J8: the "me" tab of the account → its settings → 退出; the user, the remembered ID and the push alias are gone for good. */
	private void logOutFromMeTab(int id, int settingsId, Class<? extends Activity> settings, int exitId) throws Exception {
		MainActivity main = startAppAs(id);
		main.findViewById(R.id.rb_05).performClick();
		Activity center = currentTab(main);
		assertEquals(id == 1 ? UserCenterActivity.class : id == 2 ? DealerCenterActivity.class : SupermarketCenterActivity.class,
				center.getClass());
		center.findViewById(settingsId).performClick();
		Activity screen = follow(settings);
		// Cleared so the last push log item comes from this logout.
		ShadowLog.clear();
		screen.findViewById(exitId).performClick();
		assertNull(MyApplication.user);
		assertEquals("", prefs().getString("ID", null));
		List<ShadowLog.LogItem> push = ShadowLog.getLogsForTag("JPushInterface");
		assertEquals("setAlias \"\"", push.get(push.size() - 1).msg);
		assertTrue(screen.isFinishing());
		// Logging out opens the login screen.
		follow(LoginActivity.class);

		// A fresh start must not log anyone in, proving the remembered ID is gone.
		startApp();
		assertNull(MyApplication.user);
	}

	/**
	 * With nobody logged in, the "me" tab starts the login screen with requestCode 4 in its
	 * intent.
	 */
	private static LoginActivity loginFromMeTab(MainActivity main) {
		main.findViewById(R.id.rb_05).performClick();
		LoginActivity login = follow(LoginActivity.class);
		assertEquals(4, login.getIntent().getIntExtra("requestCode", -1));
		return login;
	}

	private static <T extends Activity> T launchFromLogin(int linkId, Class<T> cls) throws Exception {
		loginFromMeTab(startApp()).findViewById(linkId).performClick();
		return follow(cls);
	}

	/**
	 * Toasts are reset before the click, so waits after it match only this attempt's toast.
	 */
	private static void logIn(LoginActivity login, String phone, String pwd) {
		type(login, R.id.cle_loging_username, phone);
		type(login, R.id.cle_loging_pwd, pwd);
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void back(MainActivity main) {
		// Only a key-down event is sent; the tests above rely on the app reacting to it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static android.content.SharedPreferences prefs() {
		// The preference file holding the remembered account ID under "ID".
		return RuntimeEnvironment.getApplication().getSharedPreferences("kkShoes", Context.MODE_PRIVATE);
	}
}
