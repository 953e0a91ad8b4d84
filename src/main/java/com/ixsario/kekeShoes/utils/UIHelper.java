/*
 * Static wrappers for common UI calls: toasts, starting an activity with or without one string
 * extra, reading the installed version name, colouring part of a TextView's text, and info-level
 * logging. Each acts at once on the context or view passed in and keeps no state.
 */
package com.ixsario.kekeShoes.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

public class UIHelper {

	/** isLong 为 true 时长时间显示 */
	public static void showToast(Context context, String msg, boolean isLong) {
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void startIntent(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/** 带参数 key 跳转 */
	public static void startParIntent(Context context, String key, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// The extra name is always the literal "key"; the key parameter is only its value.
		intent.putExtra("key", key);
		context.startActivity(intent);
	}

	/** 本地版本名 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found yields "0" instead of an exception.
			return "0";
		}
	}

	/** text 中 [start, end) 一段用 color 着色 */
	public static void doubleColorText(Context context, TextView tv, String text, int color, int start, int end) {
		SpannableString span = new SpannableString(text);
		// color is a resource id resolved through the context; start and end must lie within text,
		// or setSpan throws.
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(span);
	}

	public static void systemOut(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before it reaches Log.i.
		Log.i(tag, String.valueOf(msg));
	}
}
