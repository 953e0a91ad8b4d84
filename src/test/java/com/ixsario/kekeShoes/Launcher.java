package com.ixsario.kekeShoes;

import android.app.Activity;

import com.ixsario.kekeShoes.ui.MainActivity;

import org.junit.Test;

/**
 * The README's start command: starts the shop-server stand-in, launches the app's launcher activity under
 * Robolectric, lets the splash run into MainActivity and prints what the screen shows.
 */
public class Launcher extends ShopTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("商店服务器（替身）: " + server.baseUrl());
		Activity welcome = launch();
		System.out.println("== " + welcome.getClass().getSimpleName() + " ==\n" + screenText(welcome));
		MainActivity main = follow(MainActivity.class);
		System.out.println("== MainActivity, 标签 " + MainActivity.tabHost.getCurrentTab() + ": "
				+ currentTab(main).getClass().getSimpleName() + " ==\n" + screenText(main));
	}
}
