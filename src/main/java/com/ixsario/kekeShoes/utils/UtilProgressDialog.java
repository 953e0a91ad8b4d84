/*
 * Wraps one loading dialog, built once in the constructor, so repeated showDialog calls reuse it
 * rather than stacking new windows; closeDialog does nothing when the dialog is not showing.
 */
package com.ixsario.kekeShoes.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.ixsario.kekeShoes.R;

/**
 * 加载中对话框，同一界面重复 show 只用一个对话框。
 */
public class UtilProgressDialog {
	private Context context;
	private Dialog dialog;

	/** cancelable：是否可按返回键取消 */
	public UtilProgressDialog(Context context, boolean cancelable) {
		this.context = context;
		dialog = new Dialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.text);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		// Skips showing when the context is an Activity that is already finishing.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void closeDialog() {
		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 界面已销毁
			}
		}
	}
}
