/*
 * Static helpers shared by the screens: string checks and formatting, toasts and logging, a
 * title-bar popup menu, search launching, JavaScript-style escape and unescape, and picker
 * dialogs. The address pickers depend on order: picking a province resets the city and area
 * labels, and picking a city resets the area label. The date picker links three wheels through one
 * change listener and getDaysOfMonth so the day wheel keeps fitting the chosen year and month.
 */
package com.ixsario.kekeShoes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.ui.MainActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/** 字符串有内容时返回 true，null 或 "" 返回 false */
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/** 保留两位小数，如 12.5 → "12.50" */
	public static String setTwocount(double d) {
		// new BigDecimal(double) keeps the exact binary value of d, so rounding works on that
		// value: 2.675 is stored just below itself and gives "2.67", while 12.5 gives "12.50".
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void systemMessage(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/** 设备标识 */
	public static String getPhone(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can come back null; callers then get an empty string.
		return id == null ? "" : id;
	}

	/** 11 位手机号，以 1 开头 */
	public static boolean isValidPhoneNum(String phone) {
		// matches must cover the whole string, so only 11 digits starting with 1 pass; spaces, a
		// leading + or null fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 密码强度：A 弱，B 中，C 强（按含数字、字母、其他字符的种类数） */
	public static String PassWordGrade(String pwd) {
		// Counts how many of the three character classes occur; pwd must not be null. "abc" scores
		// 1 and gives "A", "abc1" gives "B", "abc1!" gives "C", and "" scores 0 and gives "A".
		int kinds = 0;
		if (pwd.matches(".*\\d.*")) kinds++;
		if (pwd.matches(".*[a-zA-Z].*")) kinds++;
		if (pwd.matches(".*[^a-zA-Z0-9].*")) kinds++;
		return kinds <= 1 ? "A" : kinds == 2 ? "B" : "C";
	}

	/** 标题栏菜单 */
	public static void showPopWindow(final Activity activity, View anchor) {
		View view = LayoutInflater.from(activity).inflate(R.layout.util_menu, null);
		ListView lv = (ListView) view.findViewById(R.id.lv_util_menu);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Three parallel lists indexed by row position: the label, the value sent as the carlist
		// extra, and the badge text read from MainActivity's static counts.
		final List<String> names = new ArrayList<String>();
		final List<Integer> tabs = new ArrayList<Integer>();
		final List<String> counts = new ArrayList<String>();
		names.add("首页");
		tabs.add(0);
		counts.add("");
		names.add("购物车");
		tabs.add(3);
		counts.add(MainActivity.goodsCount);
		names.add("我的");
		tabs.add(4);
		counts.add("");
		names.add("消息");
		// With no user set the message row carries 4 and opens MainActivity; otherwise it carries
		// -1, which the click listener turns into a MessageActivity launch.
		tabs.add(com.ixsario.kekeShoes.command.MyApplication.user == null ? 4 : -1);
		counts.add(MainActivity.messageCount);
		lv.setAdapter(new BaseAdapter() {
			public int getCount() {
				return names.size();
			}

			public Object getItem(int position) {
				return names.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View item = LayoutInflater.from(activity).inflate(R.layout.item_menu, parent, false);
				((TextView) item.findViewById(R.id.tv_item_menu_titlename)).setText(names.get(position));
				TextView tvCount = (TextView) item.findViewById(R.id.tv_menu_goods_count);
				String count = counts.get(position);
				// The badge shows only for a non-empty count other than "0"; a null count is
				// hidden through isNotEmpty.
				boolean show = Utils.isNotEmpty(count) && !count.equals("0");
				tvCount.setVisibility(show ? View.VISIBLE : View.GONE);
				tvCount.setText(count);
				return item;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismisses first, then chooses the screen by sign: a negative tab opens
				// MessageActivity, any other opens MainActivity, and the tab value goes along as
				// carlist in both cases.
				popupWindow.dismiss();
				Intent intent = new Intent(activity, tabs.get(position) < 0
						? com.ixsario.kekeShoes.ui.MessageActivity.class : MainActivity.class);
				intent.putExtra("carlist", tabs.get(position));
				activity.startActivity(intent);
			}
		});
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor);
	}
	/**
	 * 按关键字搜索商品：关键字取自输入框（为空时用 keywords），
	 * 打开商品列表，flag 1 表示 urlPrefix 后直接接转义后的关键字
	 */
	public static void searchIntent(String urlPrefix, String keywords,
			com.ixsario.kekeShoes.widget.ClearEditText et, Activity activity) {
		// keywords is used only when et is null; with a field present its trimmed text is taken,
		// and an empty field shows the toast rather than falling back to keywords.
		String sKeywords = et != null ? et.getText().toString().trim() : keywords;
		if (!isNotEmpty(sKeywords)) {
			showToast(activity, "输入内容不能为空");
			return;
		}
		Intent intent = new Intent(activity, com.ixsario.kekeShoes.ui.DepartmentStoreListActivty.class);
		// urlPrefix travels as the iCategoryID extra next to the trimmed keywords; no escaping is
		// applied here.
		intent.putExtra("iCategoryID", urlPrefix);
		intent.putExtra("sKeywords", sKeywords);
		intent.putExtra("flag", 1);
		activity.startActivity(intent);
	}

	/** 同 JavaScript escape()：字母、数字和 @*_+-./ 不变，其余为 %XX 或 %uXXXX */
	public static String escape(String src) {
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	/** 同 JavaScript unescape()：还原 %XX 与 %uXXXX，不成形的 % 原样保留 */
	public static String unescape(String src) {
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			// Each length check runs before isHex, so isHex never reads past the end. "%u4E2D"
			// becomes one char and advances 6, "%41" becomes 'A' and advances 3, and "%zz" or a
			// trailing "%4" is copied as it stands.
			if (c == '%' && i + 6 <= src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
				sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && i + 3 <= src.length() && isHex(src, i + 1, 2)) {
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Checks len chars from start; the caller must keep start + len within s.
	 */
	private static boolean isHex(String s, int start, int len) {
		for (int k = start; k < start + len; k++) {
			if ("0123456789abcdefABCDEF".indexOf(s.charAt(k)) < 0) {
				return false;
			}
		}
		return true;
	}

	/** 选择省：写入省份，市、区恢复为"选择市""选择区" */
	public static void showAlertDialogProvince(Activity activity, final String[] provinces, final TextView tvProvince,
			final TextView tvCity, final TextView tvArea) {
		new android.app.AlertDialog.Builder(activity).setTitle("选择省")
				.setItems(provinces, new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						// Resetting city and area here keeps an earlier city or area from staying
						// shown under a new province.
						tvProvince.setText(provinces[which]);
						tvCity.setText("选择市");
						tvArea.setText("选择区");
					}
				}).show();
	}

	/** 选择市：写入城市，区恢复为"选择区"；没有可选城市时提示先选省 */
	public static void showAlertDialogCity(Activity activity, final String[] citys, final TextView tvCity,
			final TextView tvArea) {
		// A null or empty list shows a toast and opens no dialog; showAlertDialogArea uses the
		// same guard.
		if (citys == null || citys.length == 0) {
			showToast(activity, "请先选择省份");
			return;
		}
		new android.app.AlertDialog.Builder(activity).setTitle("选择市")
				.setItems(citys, new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						tvCity.setText(citys[which]);
						tvArea.setText("选择区");
					}
				}).show();
	}

	/** 选择区：写入区县；没有可选区县时提示先选市 */
	public static void showAlertDialogArea(Activity activity, final String[] areas, final TextView tvArea) {
		if (areas == null || areas.length == 0) {
			showToast(activity, "请先选择城市");
			return;
		}
		new android.app.AlertDialog.Builder(activity).setTitle("选择区")
				.setItems(areas, new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						tvArea.setText(areas[which]);
					}
				}).show();
	}

	/** 单选列表：选中项写入 tv（当前文字对应的项预先选中），并回调 cb.set(选中项) */
	public static void showAlertDialogDeliver(Activity activity, final String[] items, final TextView tv,
			final MenuCallback cb) {
		// Preselects the item equal to tv's current text; with no match checked stays -1 and
		// nothing is marked, and with duplicate items the last match wins.
		int checked = -1;
		String current = tv.getText().toString();
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(current)) {
				checked = i;
			}
		}
		// A pick writes the item, notifies cb when one is given, and dismisses; Cancel has no
		// listener and only closes the dialog.
		new android.app.AlertDialog.Builder(activity).setTitle("请选择")
				.setSingleChoiceItems(items, checked, new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {
						tv.setText(items[which]);
						if (cb != null) {
							cb.set(items[which]);
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 日期选择的起始年份 */
	private static final int START_YEAR = 1900;

	/**
	 * 日期选择对话框（年、月、日滚轮，日数随年月变化）。从 target 里已有的日期开始，没有则从今天开始；
	 * 确定后把 yyyy-MM-dd 写入 target。对话框是异步的，调用后 target 要等用户确定才会变。
	 */
	public static void showDateTimePicker(Activity activity, final TextView target) {
		java.util.Calendar today = java.util.Calendar.getInstance();
		// The year wheel spans START_YEAR to ten years past the current year; wheel items are
		// zero-based, so the year index is year minus START_YEAR and month and day use value minus
		// 1.
		final int endYear = today.get(java.util.Calendar.YEAR) + 10;
		int year = today.get(java.util.Calendar.YEAR);
		int month = today.get(java.util.Calendar.MONTH) + 1;
		int day = today.get(java.util.Calendar.DAY_OF_MONTH);
		// The pattern is anchored at the start but not the end, so trailing text such as a time is
		// ignored; the parsed values replace today's only when year and month are in range,
		// otherwise today's day is kept as well.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})")
				.matcher(target.getText().toString().trim());
		if (m.find()) {
			int y = Integer.parseInt(m.group(1));
			int mo = Integer.parseInt(m.group(2));
			if (y >= START_YEAR && y <= endYear && mo >= 1 && mo <= 12) {
				year = y;
				month = mo;
				day = Integer.parseInt(m.group(3));
			}
		}
		// The parsed day is not checked above, so it is clamped here: day 0 becomes 1, and day 30
		// in February becomes 28 or 29.
		day = Math.max(1, Math.min(day, getDaysOfMonth(year, month)));

		View view = LayoutInflater.from(activity).inflate(R.layout.time_layout, null);
		final com.ixsario.kekeShoes.widget.WheelView wvYear = (com.ixsario.kekeShoes.widget.WheelView) view
				.findViewById(R.id.year);
		final com.ixsario.kekeShoes.widget.WheelView wvMonth = (com.ixsario.kekeShoes.widget.WheelView) view
				.findViewById(R.id.month);
		final com.ixsario.kekeShoes.widget.WheelView wvDay = (com.ixsario.kekeShoes.widget.WheelView) view
				.findViewById(R.id.day);
		wvYear.setAdapter(new com.ixsario.kekeShoes.widget.NumericWheelAdapter(START_YEAR, endYear));
		wvYear.setCyclic(false);
		wvYear.setVisibleItems(5);
		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setAdapter(new com.ixsario.kekeShoes.widget.NumericWheelAdapter(1, 12, "%02d"));
		wvMonth.setCyclic(true);
		wvMonth.setVisibleItems(5);
		wvMonth.setCurrentItem(month - 1);
		wvDay.setAdapter(new com.ixsario.kekeShoes.widget.NumericWheelAdapter(1, getDaysOfMonth(year, month), "%02d"));
		wvDay.setCyclic(true);
		wvDay.setVisibleItems(5);
		wvDay.setCurrentItem(day - 1);
		// 年或月变化时按新的年月重设日数，超出的日取该月最后一天
		com.ixsario.kekeShoes.widget.OnWheelChangedListener listener = new com.ixsario.kekeShoes.widget.OnWheelChangedListener() {
			public void onChanged(com.ixsario.kekeShoes.widget.WheelView wheel, int oldValue, int newValue) {
				// The wheel that fired gives its new index through newValue, and the other wheel
				// is read from its current item. Example: with day 31 chosen, moving the month to
				// 4 gives max 30, so the day wheel is rebuilt with 30 items and set to 30.
				int y = START_YEAR + (wheel == wvYear ? newValue : wvYear.getCurrentItem());
				int mo = 1 + (wheel == wvMonth ? newValue : wvMonth.getCurrentItem());
				int max = getDaysOfMonth(y, mo);
				int d = Math.min(wvDay.getCurrentItem() + 1, max);
				wvDay.setAdapter(new com.ixsario.kekeShoes.widget.NumericWheelAdapter(1, max, "%02d"));
				wvDay.setCurrentItem(d - 1);
			}
		};
		wvYear.addChangingListener(listener);
		wvMonth.addChangingListener(listener);

		final android.app.Dialog dialog = new android.app.Dialog(activity, R.style.CustomDialog);
		dialog.setContentView(view);
		view.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int y = START_YEAR + wvYear.getCurrentItem();
				int mo = wvMonth.getCurrentItem() + 1;
				// The day is clamped again before writing, and Locale.US keeps the digits ASCII
				// whatever the device locale is.
				int d = Math.min(wvDay.getCurrentItem() + 1, getDaysOfMonth(y, mo));
				target.setText(String.format(java.util.Locale.US, "%04d-%02d-%02d", y, mo, d));
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 某年某月的天数（month 为 1~12） */
	private static int getDaysOfMonth(int year, int month) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Setting day 1 keeps lenient rollover away: with today's day left in place, month 2 on a
		// 31st would roll into March and report 31. Calendar months are zero-based, hence month -
		// 1.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
	}

	/** showAlertDialogDeliver 的选择回调 */
	public interface MenuCallback {
		void set(String item);
	}

	// 其他工具方法加在此行之上
}
