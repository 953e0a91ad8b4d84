/*
 * Shows a two-button CustomDialog and forwards each button press to a CustomDialogCallback. Every
 * showCustomDialog call reuses the same builder, overwriting title, message and listeners before
 * creating and showing a new dialog.
 */
package com.ixsario.kekeShoes.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.ixsario.kekeShoes.widget.CustomDialog;

public class UtilCustomDialog {

	private CustomDialogCallback mCallback;
	private CustomDialog.Builder builder;
	private Context context;

	public UtilCustomDialog(Context context,
			CustomDialogCallback mCallback) {
		this.context = context;
		this.mCallback = mCallback;
		builder = new CustomDialog.Builder(this.context);
	}

	public void showCustomDialog(String title, String message,
			String confirm, String cancel) {
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// The callback runs before dismiss, so it fires while the dialog is still
						// on screen.
						mCallback.confirmCallback();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Called only for the negative button press.
						mCallback.cancelCallback();
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public interface CustomDialogCallback {

		public void confirmCallback();

		public void cancelCallback();
	}
}
