/*
 * Process-wide static state shared across screens. It holds the logged-in user and cached
 * settings, the list of open activities for AppExit, and flags and order fields that payment code
 * sets before opening the result page. onCreate sets up JPush and the shared ImageLoader before
 * any screen uses MyApplication.loader or jpushUtil.
 */
package com.ixsario.kekeShoes.command;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.ixsario.kekeShoes.entity.AppEntity;
import com.ixsario.kekeShoes.entity.CustomerServiceEntity;
import com.ixsario.kekeShoes.entity.GoodClass;
import com.ixsario.kekeShoes.entity.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局状态：活动栈、登录用户、支付流程标记、图片加载器与推送别名。
 */
public class MyApplication extends Application {
	/**
	 * Filled only by addActivity and emptied only by AppExit; activities are not removed one by
	 * one when they finish.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();
	/** 当前登录用户，null 表示未登录 */
	public static User user;
	public static String shareUrl;
	public static AppEntity appEntity;
	public static List<GoodClass> goodClasses;
	public static List<CustomerServiceEntity> customerServiceEntities;
	public static ImageLoader loader;
	public static JPushUtil jpushUtil;
	/** 支付结果页所需 */
	public static boolean isPaySuccess;
	public static boolean isSendChouJiang;
	public static boolean isChongZhi;
	public static boolean isChongZhiKB;
	public static int czKBnum;
	public static String orderID;
	/**
	 * Default to "" rather than null, while orderID defaults to null.
	 */
	public static String orderNum = "";
	public static String money = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// JPush is initialized before JPushUtil is created, so setAlias calls go to an initialized
		// SDK.
		JPushInterface.init(this);
		jpushUtil = new JPushUtil(this);
		loader = ImageLoader.getInstance();
		// The guard keeps init from running twice if the ImageLoader singleton is already set up.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static void addActivity(Activity activity) {
		// The same activity added twice is stored twice; AppExit skips the second entry because it
		// is already finishing.
		activities.add(activity);
	}

	/** 结束所有界面，退出程序 */
	public static void AppExit() {
		// Activities already finishing are skipped so finish is not called on them again.
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop so the list releases its references.
		activities.clear();
	}

	/** 加载中、无地址、失败时都显示同一张图 */
	public static DisplayImageOptions inintOptions(int drawable) {
		// One drawable covers the loading, empty-URI and failure states, and images are cached in
		// memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable).showImageOnFail(drawable)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 推送别名，"" 清除别名 */
	public static class JPushUtil {
		/**
		 * Holds the Application passed from onCreate, so it lives as long as the process.
		 */
		private Context context;

		public JPushUtil(Context context) {
			this.context = context;
		}

		public void setAlias(String alias) {
			// Passes the alias straight to JPushInterface.setAlias.
			JPushInterface.setAlias(context, alias);
		}
	}
}
