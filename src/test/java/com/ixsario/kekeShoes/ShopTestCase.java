package com.ixsario.kekeShoes;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.ui.MainActivity;
import com.ixsario.kekeShoes.utils.PullToRefreshBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/**
 * Robolectric host for the app: the shop-server stand-in on a free port (ConfigUrl reads its address from the
 * kekeShoes.server property), embedded tab activities, and helpers that wait for HTTP callbacks on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
	protected static ShopServer server;

	static {
		server();
	}

	/** Starts the stand-in once per class loader, before ConfigUrl is first read. */
	public static ShopServer server() {
		if (server == null) {
			server = ShopServer.start(Integer.getInteger("shopserver.port", 0));
			System.setProperty("kekeShoes.server", server.baseUrl());
		}
		return server;
	}

	@Before
	public void setUpHost() {
		server().reset();
		allowEmbeddedActivities();
		MyApplication.user = null;
		MyApplication.shareUrl = null;
		MainActivity.goodsCount = "0";
		MainActivity.messageCount = "0";
	}

	/**
	 * Robolectric's ActivityThread lacks the system context and a package-manager answer that
	 * LocalActivityManager needs to start the embedded tab activities; give it both.
	 */
	public static void allowEmbeddedActivities() {
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", base);
		Object pm = base.getPackageManager();
		final Object real = ReflectionHelpers.getField(pm, "mPM");
		if (Proxy.isProxyClass(real.getClass()) && Proxy.getInvocationHandler(real) instanceof SandboxAnswer) {
			return;
		}
		Class<?> ipm = ReflectionHelpers.loadClass(ShopTestCase.class.getClassLoader(), "android.content.pm.IPackageManager");
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] { ipm },
				new SandboxAnswer(real)));
	}

	private static class SandboxAnswer implements java.lang.reflect.InvocationHandler {
		private final Object real;

		SandboxAnswer(Object real) {
			this.real = real;
		}

		public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
			if (m.getName().equals("getSdkSandboxPackageName")) {
				return "com.android.sdksandbox";
			}
			try {
				return m.invoke(real, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	/** Runs the main looper (and its clock, 100 ms a step) until cond holds; HTTP replies arrive meanwhile. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// let replies already on their way (the stand-in changes its state just before it answers) land too
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs step with the shop server out of reach: DoCommand points at a closed port meanwhile. */
	public static void offline(Runnable step) {
		String url = ConfigUrl.DoCommand;
		ConfigUrl.DoCommand = "http://127.0.0.1:1/Service/DoCommand";
		try {
			step.run();
		} finally {
			ConfigUrl.DoCommand = url;
		}
	}

	/** Adds n copies (new IDs) of the table's record ID id: more rows than one page holds. */
	public static void copies(String table, int id, int n) {
		for (int i = 0; i < n; i++) {
			Map<String, Object> rec = new LinkedHashMap<>(server.db.find(table, "ID", id));
			rec.remove("ID");
			server.db.insert(table, rec);
		}
	}

	/** A finger drags the pull view, shown to its end, up past its end; waits until it stops loading. */
	public static void dragUp(PullToRefreshBase<?> pull) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 400 - 40 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 0, 0));
		assertTrue("pulled to refresh", pull.isRefreshing());
		waitFor("the end of the pull", () -> !pull.isRefreshing());
	}

	/** Starts the launcher activity the manifest names for MAIN/LAUNCHER. */
	@SuppressWarnings("unchecked")
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, info.activityInfo.name);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(cls, main).setup().get();
	}

	/** From the launcher through the splash to MainActivity. */
	public static MainActivity startApp() throws Exception {
		launch();
		return follow(MainActivity.class);
	}

	/** Starts the app with a remembered account (prefs kkShoes/ID), which the splash logs in. */
	public static MainActivity startAppAs(int id) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("kkShoes", Context.MODE_PRIVATE).edit()
				.putString("ID", String.valueOf(id)).commit();
		MainActivity main = startApp();
		waitFor("auto-login", () -> MyApplication.user != null);
		return main;
	}

	/** Waits until the app starts an activity of the given class, and starts it. */
	public static <T extends Activity> T follow(Class<T> cls) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + cls.getSimpleName(), () -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** The activity shown in MainActivity's current tab. */
	public static Activity currentTab(MainActivity main) {
		int type = MyApplication.user == null ? 0 : MyApplication.user.iType;
		return main.getLocalActivityManager().getActivity(MainActivity.tabHost.getCurrentTab() + "_" + type);
	}

	/** The texts and pages a person sees on the activity, one line each. */
	public static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			out.append("[网页] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

}
