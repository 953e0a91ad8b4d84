/*
 * Downloads an APK in the background and hands it to the system installer. onCreate picks the
 * download folder, then each start command reads the apk_url extra and passes it to DownFile,
 * which starts an xUtils download whose callback drives one status-bar notification. onStart
 * creates the notification manager and builder that onLoading, onSuccess and onFailure reuse, so
 * it must run first; on success the service posts a tap-to-install notification, vibrates, stops
 * itself and opens the install screen.
 */
package com.ixsario.kekeShoes.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.ixsario.kekeShoes.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;

/**
 * APK下载服务
 */
public class DownAPKService extends Service{
    
    /**
     * One fixed ID for every notify and cancel call, so the start, progress and finished states
     * replace a single notification instead of stacking.
     */
    private final int NotificationID = 65536;
    private NotificationManager mNotificationManager = null;
    
    private HttpHandler<File> mDownLoadHelper;
    /**
     * Built once in onStart and then mutated by later callbacks, which only change text, progress
     * or intent before re-posting it.
     */
    private NotificationCompat.Builder builder;
    
    private String APK_url = "";
    /**
     * Filled in by initAPKDir from onCreate, which runs before any onStartCommand, so the download
     * target always has a folder prefix.
     */
    private String APK_dir = "";
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.initAPKDir();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand");
        if (intent == null) {
            //-- 进程被杀后由系统重启，没有下载地址
            stopSelf();
            // Not sticky, so the system does not restart the service again after this empty start.
            return START_NOT_STICKY;
        }
        APK_url = intent.getStringExtra("apk_url");
        
        //-- 开始下载
        DownFile(APK_url, APK_dir + File.separator + "xxx");
        
        // The default Service return value is sticky, which is how a killed process can come back
        // with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * 初始化下载目录
     */
    private void initAPKDir() {
        // Falls back to the app's private files folder when external storage is not mounted; both
        // paths end in apk/download/.
        if (!isHasSdcard()) {
            APK_dir = getApplicationContext().getFilesDir().getAbsolutePath() + "/apk/download/";
        } else {
            APK_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk/download/";
        }
        File destDir = new File(APK_dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }
    
    /**
     * sdcard是否存在
     */
    private boolean isHasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * 开始下载文件
     * 
     * @param file_url 文件路径
     * @param target_name 本地保存路径
     */
    private void DownFile(String file_url, String target_name) {
        HttpUtils mHttpUtils = new HttpUtils();
        // Every start builds a new HttpUtils and writes to the same fixed file name in APK_dir;
        // the callback below shares the service's notification fields.
        mDownLoadHelper = mHttpUtils.download(file_url, target_name, true, true, new RequestCallBack<File>() {
            
            /* 
             * 开始下载文件
             */
            @Override
            public void onStart() {
                super.onStart();
                System.out.println("开始下载文件");
                // Manager and builder are first assigned here, so the later callbacks rely on this
                // one having run.
                mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new NotificationCompat.Builder(getApplicationContext());
                builder.setSmallIcon(R.drawable.ic_launcher);// 设置标题图标
                builder.setTicker("正在下载新版本");// 运行时提示，状态栏提示
                builder.setContentTitle(getApplicationName());// 设置title
                builder.setContentText("正在下载,请稍后...");// 设置内容
                builder.setNumber(0); // 在TextView的右方显示的数字，
                builder.setAutoCancel(true);// 在通知被点击后，将会消失
                mNotificationManager.notify(NotificationID, builder.build());
            }
            
            /*
             * 文件下载的进度显示，主要监听此方法
             */
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                System.out.println("文件下载中");
                // Byte counts are narrowed to int because the builder's progress API takes ints.
                int x = Long.valueOf(current).intValue();
                int totalS = Long.valueOf(total).intValue();
                builder.setProgress(totalS, x, false);
                // Shows the same fraction as text, for example 512 of 2048 bytes gives 25.00%.
                builder.setContentInfo(getPercent(x, totalS));
                mNotificationManager.notify(NotificationID, builder.build());
                
            }
            
            /* 
             * 文件下载完成,停止下载服务,下载进度条消失
             */
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                System.out.println("文件下载完成");
                
                // -- 安装intent
                final Intent installIntent = new Intent(Intent.ACTION_VIEW);
                System.out.println(responseInfo.result.getPath());// 文件所在的路径名
                // Builds a file URI from the saved path; with the APK MIME type the ACTION_VIEW
                // intent opens the package installer.
                Uri uri = Uri.fromFile(new File(responseInfo.result.getPath()));
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is needed to start an activity from a Service context, both via the
                // notification and the direct startActivity below.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent mPendingIntent =
                    PendingIntent.getActivity(DownAPKService.this, 0, installIntent, 0);
                // -- 下载完成,弹出通知
                builder.setContentText("下载完成,请点击安装");
                builder.setContentIntent(mPendingIntent);
                mNotificationManager.notify(NotificationID, builder.build());
                // -- 申请手机震动
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
                
                // -- 停止服务
                DownAPKService.this.stopSelf();
                // -- 打开安装界面
                startActivity(installIntent);
                // The install screen is opened directly, so the tap-to-install notification posted
                // above is removed right after.
                mNotificationManager.cancel(NotificationID);
            }
            
            /*
             * 文件下载失败
             */
            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println("文件下载失败");
                // Removes the progress notification; the user is told of the failure by a toast
                // instead.
                mNotificationManager.cancel(NotificationID);//清除通知消息
                Toast.makeText(getApplicationContext(), "下载失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
            
            /*
             * 关闭文件下载的异步请求
             */
            @Override
            public void onCancelled() {
                super.onCancelled();
                System.out.println("文件下载结束，停止下载器");
                mDownLoadHelper.cancel();
            }
        });
    } 
    
    /**
     * 计算百分比
     * @param x  当前进度
     * @param total   总的大小
     * @return 百分比字符串
     */
    private String getPercent(int x, int total) {
        String str_result = "";
        // Converting to double avoids integer division: 512/2048 as ints is 0, as doubles 0.25.
        double x_double = x * 1.0;
        double ratio = x_double / total;
        // -- 百分比格式，后面不足2位的用0补齐 ##.00%
        DecimalFormat df1 = new DecimalFormat("0.00%");
        str_result = df1.format(ratio);
        
        return str_result;
    }
  
    /**
     * 获取应用程序名称
     */
   private String getApplicationName() {
       PackageManager packageManager = null;
       ApplicationInfo applicationInfo = null;
       try {
           packageManager = getApplicationContext().getPackageManager();
           applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
       } catch (PackageManager.NameNotFoundException e) {
           applicationInfo = null;
       }
       String applicationName =
           (String)packageManager.getApplicationLabel(applicationInfo);
       return applicationName;
   }
   
   @Override
   public void onDestroy() {
   	super.onDestroy();
   	this.stopSelf();
   }
}
