// Stand-in for the JPush client's JPushInterface: no push service exists here, so every call only logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public final class JPushInterface {
	private static final String TAG = "JPushInterface";

	private JPushInterface() {
	}

	public static void init(Context context) {
		Log.d(TAG, "init (push stand-in, no service)");
	}

	public static void setAlias(Context context, String alias) {
		Log.d(TAG, "setAlias \"" + alias + "\"");
	}

	public static void resumePush(Context context) {
		Log.d(TAG, "resumePush");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause");
	}
}
