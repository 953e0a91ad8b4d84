/*
 * Builds a styled confirm dialog: the Builder records title, message and up to two button texts
 * with listeners, and create() fills the customdialog layout and wires each button through bind. A
 * button whose text was never set is hidden, and the divider between the buttons is hidden unless
 * both are present. Each setter returns the Builder for chaining, and create can be called again
 * to make another dialog from the same settings.
 */
package com.ixsario.kekeShoes.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;

/**
 * 标题、内容、确定与取消按钮的提示框（布局 customdialog）。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			dialog.setContentView(R.layout.customdialog);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			bind(dialog, (Button) dialog.findViewById(R.id.confirm_btn), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.cancel_btn), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			if (positiveText == null || negativeText == null) {
				dialog.findViewById(R.id.single_line).setVisibility(View.GONE);
			}
			return dialog;
		}

		private void bind(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text hides the button and leaves it without a click handler.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A given listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE,
					// and the dialog stays open unless that listener dismisses it; with no
					// listener the click only dismisses.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
