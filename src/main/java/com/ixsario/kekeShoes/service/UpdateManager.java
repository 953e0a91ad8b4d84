/*
 * Starts an app update. It shows an informational download dialog and at the same moment starts
 * DownAPKService with the package URL in the "apk_url" extra; the service does the download in the
 * background.
 */
package com.ixsario.kekeShoes.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;

/**
 * 新版本下载：显示下载框，把安装包地址交给 DownAPKService 在后台下载并安装。
 */
public class UpdateManager {
	private Context context;
	/**
	 * Passed to the service unchanged.
	 */
	private String apkUrl;

	public UpdateManager(Context context, String apkUrl) {
		this.context = context;
		this.apkUrl = apkUrl;
	}

	/**
	 * The service starts right after show(), not when the button is pressed.
	 */
	public void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
		((TextView) view.findViewById(R.id.update_progress_text)).setText("正在下载新版本，进度见通知栏");
		new AlertDialog.Builder(context).setTitle("版本更新").setView(view)
				.setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button only closes the dialog and does not affect the download.
						dialog.dismiss();
					}
				}).show();
		Intent intent = new Intent(context, DownAPKService.class);
		// The service is handed the address under this extra key.
		intent.putExtra("apk_url", apkUrl);
		context.startService(intent);
	}
}
