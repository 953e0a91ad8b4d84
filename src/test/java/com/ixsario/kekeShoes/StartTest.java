package com.ixsario.kekeShoes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.service.DownAPKService;
import com.ixsario.kekeShoes.ui.HomeActivity;
import com.ixsario.kekeShoes.ui.MainActivity;
import com.ixsario.kekeShoes.ui.WelcomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J1 open the app and reach the shop; J2 update to a newer version. */
public class StartTest extends ShopTestCase {

	@Test
	public void splashShowsTheServersPicturesThenTheHomeTab() throws Exception {
		WelcomeActivity welcome = (WelcomeActivity) launch();
		final ViewPager pager = (ViewPager) welcome.findViewById(R.id.splash_viewPager);
		// The test treats a set adapter as the end of the picture download, and then expects two
		// pages.
		waitFor("the downloaded splash pages", () -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// The first cached page, splash/1.png in the app's files folder, must equal the server's
		// start2.png byte for byte.
		File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash/1.png");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/start2.png")),
				Files.readAllBytes(cached.toPath()));

		// follow() takes MainActivity off the queue of started activities and builds it; by then
		// the splash must be finishing, with tab 0, the home tab, selected.
		MainActivity main = follow(MainActivity.class);
		assertTrue(welcome.isFinishing());
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		Activity home = currentTab(main);
		assertTrue(home instanceof HomeActivity);
		WebView web = ((com.ixsario.kekeShoes.utils.PullToRefreshWebView) home.findViewById(R.id.refresh))
				.getRefreshableView();
		assertEquals(ConfigUrl.IP_URL + "?source=ios", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void splashOpensTheShopOnce() throws Exception {
		launch();
		follow(MainActivity.class);
		// Moves the main looper's clock ten seconds ahead so that any delayed start can fire.
		// follow() already removed the first MainActivity intent, so any MainActivity left in the
		// queue would be a second start.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertNotEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void failedVersionCheckAndPicturesStillLeadIntoTheShop() throws Exception {
		server.failing.add("Service/CheckVersion");
		server.failing.add("Settings_GetAppStart");
		WelcomeActivity welcome = (WelcomeActivity) launch();
		follow(MainActivity.class);
		// Even with both requests failing, the pager still ends up with two pages and the shop
		// still opens.
		assertEquals(2, ((ViewPager) welcome.findViewById(R.id.splash_viewPager)).getAdapter().getCount());
	}

	@Test
	public void newerServerVersionOffersTheUpdateAndDownloadsTheApk() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // no SD card
		// A server version of 2.0 counts as newer than the app's, which makes the splash offer the
		// update.
		server.db.settings().put("Version", "2.0");
		launch();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null); // not the loading dialog before it
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("亲，有最新版本，是否需要升级？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.confirm_btn).performClick();

		// Confirming starts DownAPKService with the APK address in the extra apk_url.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ConfigUrl.IP_URL + "/apk/KekeShoes.apk", service.getStringExtra("apk_url"));
		// Robolectric only records started services, so the test builds the service itself and
		// hands it the recorded intent.
		Robolectric.buildService(DownAPKService.class, service).create().startCommand(0, 1);
		final Intent[] installer = new Intent[1];
		// Activities started meanwhile without ACTION_VIEW are passed over; the first VIEW intent
		// is taken as the installer.
		waitFor("the installer", () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				installer[0] = next;
			}
			return installer[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// With the SD card removed, the 4096-byte APK must be saved under the app's internal files
		// folder.
		assertEquals(4096, new File(installer[0].getData().getPath()).length());
		assertTrue(installer[0].getData().getPath().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
	}

	/** The system restarts the sticky update service after killing the app, without its intent. */
	@Test
	public void updateServiceRestartedWithoutItsIntentStops() {
		DownAPKService apk = Robolectric.buildService(DownAPKService.class).create().get();
		// A null intent makes onStartCommand answer START_NOT_STICKY, so the system does not
		// restart the service again, and the service stops itself.
		assertEquals(Service.START_NOT_STICKY, apk.onStartCommand(null, 0, 2));
		assertTrue(shadowOf(apk).isStoppedBySelf());
	}

	@Test
	public void declinedUpdateClosesTheApp() throws Exception {
		server.db.settings().put("Version", "2.0");
		Activity welcome = launch();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null); // not the loading dialog before it
		// Pressing cancel on the update dialog must finish the splash right away.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		assertTrue(welcome.isFinishing());
	}
}
