/*
 * Shows the launch splash. On creation it starts a version check, and if the device is online and
 * has a saved user ID, it also reloads that user and their share link. Every request answers
 * through successCallback or errorCallback, keyed by the tab sent with it. A newer server version
 * offers an update; otherwise the splash pictures are requested. The pictures are downloaded on a
 * worker thread or read from local storage, then the handler pages through them every DELAY_TIME
 * ms and opens MainActivity after the last one.
 */
package com.ixsario.kekeShoes.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.SplashPagerAdapter;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.AppCheckVersion;
import com.ixsario.kekeShoes.entity.AppEntity;
import com.ixsario.kekeShoes.entity.User;
import com.ixsario.kekeShoes.service.UpdateManager;
import com.ixsario.kekeShoes.utils.BitmapUtil;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilCustomDialog;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements
		HttpUtilHelper.HttpUtilHelperCallback, UtilCustomDialog.CustomDialogCallback {
	/**
	 * Milliseconds each page stays up. It is 2000 until getPagerInfo replaces it with the server's
	 * seconds times 1000, and because it is static, a value set on one launch remains for later
	 * launches in the same process.
	 */
	private static int DELAY_TIME = 2000;
	private static final int GET_INFO = 1;
	private static final int GET_SHARE = 2;
	/**
	 * Also posted by DownloadThread as handler message 3, which installs the downloaded pictures;
	 * tab 0 is the version check.
	 */
	private static final int GET_IMG = 3;
	private UtilCustomDialog dialog;
	private UtilProgressDialog progressDialog;
	private HttpUtilHelper httpUtil;
	private AppEntity appEntity;
	private AppCheckVersion appCheckVersion;
	private String versionCode;
	private String ID = "";
	private SharedPreferences sp;
	/**
	 * Picture addresses from the server reply, filled in getPagerInfo and read by DownloadThread.
	 */
	private List<String> urls = new ArrayList<String>();
	private ViewPager splash_viewPager;
	/**
	 * Pages shown by the pager, either replaced by DownloadThread's result or filled by
	 * showLocalImages; its size decides when the handler treats a page as the last.
	 */
	private List<Bitmap> pagers_bit = new ArrayList<Bitmap>();
	private TextView tv_jump;
	private DownloadThread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MyApplication.addActivity(this);
		versionCode = UIHelper.getVersion(this);
		// inint must run first: it sets sp, which the next line reads, and httpUtil, which is used
		// below.
		inint();
		ID = sp.getString("ID", "");
		// The version check has already started in inint whether or not this test passes; when
		// offline, the stored or bundled pictures are shown at once.
		if (isNetworkAvailable(this)) {

			sp = getSharedPreferences("kkShoes",
					MODE_PRIVATE);
			// With a saved ID, the user is reloaded; the reply arrives as GET_INFO and leads on to
			// the share-link request.
			if(!ID.equals(""))
			{
				String sInput = "{ID:\""+ID+"\"}";			
				httpUtil.doCommandHttp(ConfigUrl.SafetyCenter_Get,sInput , ConfigUrl.DoCommand,GET_INFO);
			}
		} else {
			showLocalImages();
		}
		tv_jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Sets up the helpers and starts the version check, whose reply comes back as tab 0; the
	 * progress dialog opened here is closed by whichever callback runs.
	 */
	public void inint() {
		progressDialog = new UtilProgressDialog(this, false);
		httpUtil = new HttpUtilHelper(this, this);
		dialog = new UtilCustomDialog(this, this);
		httpUtil.webServiceHttp("1", ConfigUrl.CheckVersion, 0);
		progressDialog.showDialog();
		splash_viewPager = (ViewPager) findViewById(R.id.splash_viewPager);
		tv_jump = (TextView) findViewById(R.id.welcome_tv_jump);
		sp = getSharedPreferences("kkShoes",
				MODE_PRIVATE);
	}

	/**
	 * Finishing after the start means this splash is not left behind MainActivity.
	 */
	public void intent() {
		UIHelper.startIntent(WelcomeActivity.this, MainActivity.class);
		finish();
	}

	// 跳转
	private void skipActivity(int seconds) {
		// seconds is the delay, so 3 waits 3000 ms before leaving.
		new Handler().postDelayed(new Runnable() { // 延迟跳转
					@Override
					public void run() {
						intent();
					}
				}, seconds * 1000);
	}
	/**
	 * 获取图片路径
	 */
	private void getImgUrl()
	{
		// The reply comes back as GET_IMG and is parsed by getPagerInfo.
		String sInput = "{}";			
		httpUtil.doCommandHttp(ConfigUrl.Settings_GetAppStart,sInput , ConfigUrl.DoCommand,GET_IMG);
	}
	/**
	 * 监测成功回调
	 */
	@Override
	public void successCallback(int tab, String result) {
		Log.i("Welcome", result);
		// Every reply closes the progress dialog before its tab is handled.
		progressDialog.closeDialog();
		switch (tab) {
		case 0:
			appCheckVersion = UtilJSONHelper.getSingleBean(result,
					AppCheckVersion.class);
			appEntity = UtilJSONHelper.getSingleBean(result, AppEntity.class);
			MyApplication.appEntity = appEntity;
			// Both versions are compared as decimals: a local "1.2" against a server Version of "
			// 1.3 " gives 1.3 > 1.2, so the update dialog opens; an equal or lower version goes on
			// to the splash pictures.
			double versionLoc = Double.parseDouble(versionCode);
			double vsersionNet = Double.parseDouble(appCheckVersion.Version
					.trim());
			if (vsersionNet > versionLoc) {
				// Its buttons answer through confirmCallback (download) and cancelCallback
				// (close); no pictures are requested on this path.
				dialog.showCustomDialog("温馨提示", "亲，有最新版本，是否需要升级？", "立即升级", "退出");
			} else {
				getImgUrl();
			}
			break;
		case GET_INFO:
			// A failed reply only shows the server's message; the user stays unset and no share
			// link is requested.
			if(!UtilJSONHelper.isSuccess(result))
			{
				try {
					JSONObject object = new JSONObject(result);
					String message = object.getString("message");
					UIHelper.showToast(this, message, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else
			{
				try {
					String items = new JSONObject(result).getString("Item");
					// The user is stored app-wide, and its ID then requests the share link, which
					// is answered as GET_SHARE.
					MyApplication.user = UtilJSONHelper.getSingleBean(items, User.class);
					getShareUrl(MyApplication.user.ID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case GET_SHARE:
			// Only a successful reply sets MyApplication.shareUrl; a parse error leaves the
			// earlier value.
			if(UtilJSONHelper.isSuccess(result))
			{
				try {
					JSONObject object = new JSONObject(result);
					String sShareUrl = object.getString("sShareUrl");
					MyApplication.shareUrl = sShareUrl;
				} catch (Exception e) {
				}
			}
			break;
			//获取图片路径
		case GET_IMG:
			getPagerInfo(result);
			break;
		default:
			break;
		}
	}

	/**
	 * 监测失败回调
	 */
	@Override
	public void errorCallback(int tab) {
		progressDialog.closeDialog();
		// Only the version check and the picture request have fallbacks; a failed user or share
		// request just closes the dialog.
		switch (tab) {
		case 0:
			// The splash does not wait on the version check: its pictures are fetched all the same.
			getImgUrl();
			break;
		case GET_IMG:
			showLocalImages();
			break;

		default:
			break;
		}
	}

	/**
	 * 确认回调
	 */
	@Override
	public void confirmCallback() {
		// The package path is fixed under ConfigUrl.IP_URL, and UpdateManager's dialog takes over
		// the download.
		UpdateManager updateManager = new UpdateManager(this, ConfigUrl.IP_URL
				+ "/apk/KekeShoes.apk");
		updateManager.showDownloadDialog();
	}

	/**
	 * 取消回调
	 */
	@Override
	public void cancelCallback() {
		// Declining the update closes this screen without opening MainActivity.
		finish();
	}
	/**
	 * 获取分享地址
	 * @param id
	 */
	public void getShareUrl(int id) {
		// The client ID is sent as a quoted string, so 12 gives {"iClientID":"12"}.
		String sInput = "{\"iClientID\":\"" + id + "\"}";
		httpUtil.webServiceHttp(sInput, ConfigUrl.GetShare, GET_SHARE);
	}

	/**
	 * 监测网络连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			// Returns true as soon as any network reports CONNECTED; having no manager or no
			// networks counts as offline.
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 网络的返回数据
	 * @param result
	 */
	private void getPagerInfo(String result)
	{
		 SharedPreferences.Editor editor = sp.edit();
		if(!TextUtils.isEmpty(result))
		{
			
			try {
				JSONObject object = new JSONObject(result);
				String updateTime = object.getString("dUpdateTime");
				String delay = object.getString("iAppPicChangeSec");
				String url = object.getString("sAppStartPic");
				// Addresses are split on '|', and the loop below drops empty pieces, so
				// "a.jpg||b.jpg" yields two URLs.
				String[] img = url.split("\\|");
				// Seconds become milliseconds: an iAppPicChangeSec of "3" gives 3000, while "0"
				// skips the splash and opens MainActivity at once.
				DELAY_TIME = Integer.parseInt(delay)*1000;
				Log.i("WelcomeActivity", DELAY_TIME+"时间");
				if(DELAY_TIME == 0)
				{
					intent();
					return;
				}
				for (int i = 0;i < img.length;i++) {
					if(!TextUtils.isEmpty(img[i]))
					{
						urls.add(img[i]);
						Log.i("WelcomeActivity", img[i]);
					}
				}
				// A stored Time equal to the server's dUpdateTime means the local pictures are
				// current, so they are shown instead of downloaded.
				String time = sp.getString("Time", "");
				if(!TextUtils.isEmpty(time))
				{
					if(time.equalsIgnoreCase(updateTime))
					{
						showLocalImages();
					}else
					{
						thread = new DownloadThread();
						thread.start();
					}
				}else
				{
					// With no stored Time, the pictures are downloaded, and the update time and
					// picture count are recorded; showLocalImages later passes that count to
					// BitmapUtil.getLocalBitmap.
					thread = new DownloadThread();
					thread.start();
					editor.putString("Time", updateTime);
					editor.putInt("Count", urls.size());
					Log.i("WelcomeActivity net", urls.size()+"");
					editor.commit();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("WelcomeActivity", result);
		}else
		{
			Log.i("WelcomeActivity", "没有结果");
			// An empty reply falls back to local or bundled pictures.
			showLocalImages();
		}
	}
	
	/**
	 * Fetches the pictures off the main thread, then sends message 3 to the handler, which was
	 * built with the activity on the main thread, so the adapter is set there after DELAY_TIME.
	 */
	class DownloadThread extends Thread
	{

		@Override
		public void run() {
			pagers_bit = BitmapUtil.getBitmap(urls,WelcomeActivity.this);
			handler.sendEmptyMessageDelayed(GET_IMG, DELAY_TIME);
		}
	}
	
	private void showLocalImages()
	{
		// -1 means no count was ever saved; in that case, or when nothing loads, the two bundled
		// splash drawables are used.
		int count = sp.getInt("Count", -1);
		Log.i("WelcomeActivity bu", count+"");
		if(count!=-1)
		{
			pagers_bit.addAll(BitmapUtil.getLocalBitmap(this, count));
		}
		if(count == -1||pagers_bit.size()==0)
		{
			Resources res = getResources();
			pagers_bit.add(BitmapFactory.decodeResource(res, R.drawable.splash));
			pagers_bit.add(BitmapFactory.decodeResource(res, R.drawable.splash1));
		}
		splash_viewPager.setAdapter(new SplashPagerAdapter(pagers_bit,this));
		// Starts the page timer, with message 1 after DELAY_TIME.
		handler.sendEmptyMessageDelayed(1, DELAY_TIME);
	}
	
	/**
	 * Message 1 advances a page, 2 opens MainActivity, and 3 installs the downloaded pictures and
	 * starts paging.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int currentItem = splash_viewPager.getCurrentItem();
				// Already on the last page, for example with a single picture: it waits one more
				// DELAY_TIME and then leaves through message 2.
				if (currentItem == (pagers_bit.size()-1)) {
					handler.sendEmptyMessageDelayed(2, DELAY_TIME);
					return;
				}else
				{
					// With three pages, page 0 moves to 1 and then 1 moves to 2, which is the
					// last, so the code below schedules message 2.
					splash_viewPager.setCurrentItem(
							(currentItem + 1) % pagers_bit.size());
				}
				Log.i("Splash", "当前位置"+currentItem);
				break;
			case 2:
				intent();
				return;
			case 3:
				splash_viewPager.setAdapter(new SplashPagerAdapter(pagers_bit,WelcomeActivity.this));
				handler.sendEmptyMessageDelayed(1, DELAY_TIME);
				return;
			default:
				break;
			}
			// A page advanced by message 1 schedules the next 1, or 2 once it is the last page.
			if(splash_viewPager.getCurrentItem()==pagers_bit.size()-1)
			{
				handler.sendEmptyMessageDelayed(2, DELAY_TIME);
			}else
			{
				handler.sendEmptyMessageDelayed(1, DELAY_TIME);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the splash without opening MainActivity and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Clears all three kinds of pending handler message, so a stopped screen does not keep
		// paging or open MainActivity from them.
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
	}
}
