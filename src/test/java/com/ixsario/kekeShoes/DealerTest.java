package com.ixsario.kekeShoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.ui.ApplyActivity;
import com.ixsario.kekeShoes.ui.CarmerActivity;
import com.ixsario.kekeShoes.ui.DealerSettingActivity;
import com.ixsario.kekeShoes.ui.DepartSettingActivity;
import com.ixsario.kekeShoes.ui.DropShippingActivity;
import com.ixsario.kekeShoes.ui.FocusQRCodeActivity;
import com.ixsario.kekeShoes.ui.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import shopserver.Db;
import shopserver.ShopServer;

/** Dealer (J56–J61) and supermarket seller (J62–J64) jobs, and the screens nothing starts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // setImageURI of the picked avatar needs real image decoding
public class DealerTest extends ShopTestCase {

	@Test
	public void dealerChangesHisAvatarInSettings() throws Exception {
		changeAvatar(2, DealerSettingActivity.class, R.id.iv_dealersetting_icon, R.id.btn_dealersetting_commint);
	}

	@Test
	public void sellerChangesHerAvatarInSettings() throws Exception {
		changeAvatar(3, DepartSettingActivity.class, R.id.iv_departsetting_icon, R.id.btn_departsetting_commint);
	}

	/** J61/J64: me tab → 设置 → avatar (CarmerActivity's picture, uploaded) → 确认 → 修改成功, the stand-in keeps the new avatar. */
	private void changeAvatar(int id, Class<? extends Activity> cls, int iconId, int commitId) throws Exception {
		Activity center = meTab(startAppAs(id));
		center.findViewById(R.id.btn_center_setting).performClick();
		Activity settings = follow(cls);
		assertTrue(screenText(settings).contains("开店日期\t\t2015-06-0" + id));
		settings.findViewById(iconId).performClick();
		CarmerActivity camera = follow(CarmerActivity.class);
		File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
		Files.copy(ShopServer.dataDir().resolve("files/start1.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(settings).receiveResult(camera.getIntent(), Activity.RESULT_OK, new Intent().putExtra("protraitPath", png.getPath()));
		waitFor("the upload", () -> "亲，您的头像已上传成功".equals(ShadowToast.getTextOfLatestToast()));
		settings.findViewById(commitId).performClick();
		waitFor("the change", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(settings.isFinishing());
		String img = Db.s(server.db.find("users", "ID", id), "sHeadImg");
		assertEquals(img, MyApplication.user.sHeadImg);
		try (InputStream in = new URL(img).openStream()) {
			assertEquals(0x89, in.read()); // the uploaded PNG is served
		}
	}

	/** §5 ApplyActivity: 同意/拒绝 switch their sections; 确定 answers. */
	@Test
	public void applyScreenSwitchesBetweenAgreeAndRefuse() {
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class).setup().get();
		assertEquals("退换货申请", text(apply, R.id.tv_title_name));
		apply.findViewById(R.id.rb_apply_jujue).performClick();
		assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_apply_jujue).getVisibility());
		assertEquals(View.GONE, apply.findViewById(R.id.ll_apply_tongyi).getVisibility());
		apply.findViewById(R.id.rb_apply_tongyi).performClick();
		assertEquals(View.GONE, apply.findViewById(R.id.ll_apply_jujue).getVisibility());
		apply.findViewById(R.id.btn_apply).performClick();
		assertEquals("确定", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.img_titlebar_function).performClick();
		assertTrue(apply.isFinishing());
	}

	/** §5 DropShippingActivity: one reason marked at a time; 提交 answers. */
	@Test
	public void dropShippingMarksOneReason() {
		DropShippingActivity drop = Robolectric.buildActivity(DropShippingActivity.class).setup().get();
		drop.findViewById(R.id.tv_drop_wuma).performClick();
		drop.findViewById(R.id.tv_drop_qita).performClick();
		assertTrue(marked(drop, R.id.tv_drop_qita) && !marked(drop, R.id.tv_drop_wuma) && !marked(drop, R.id.tv_drop_wuhuo));
		drop.findViewById(R.id.btn_drop_commint).performClick();
		assertEquals("代发", ShadowToast.getTextOfLatestToast());
	}

	/** §5 FocusQRCodeActivity: the 关注二维码 page; the back arrow closes it. */
	@Test
	public void focusQrCodeShowsItsPage() {
		FocusQRCodeActivity qr = Robolectric.buildActivity(FocusQRCodeActivity.class).setup().get();
		assertEquals("关注二维码", text(qr, R.id.tv_title_name));
		assertEquals(ConfigUrl.URL_FocusQRCode, shadowOf((WebView) qr.findViewById(R.id.wv_goods_des)).getLastLoadedUrl());
		qr.findViewById(R.id.img_titlebar_back).performClick();
		assertTrue(qr.isFinishing());
	}

	private static Activity meTab(MainActivity main) {
		main.findViewById(R.id.rb_05).performClick();
		return currentTab(main);
	}

	private static boolean marked(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCompoundDrawables()[0] != null
				&& shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.img_select;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
