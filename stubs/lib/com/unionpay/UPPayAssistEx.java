// Stand-in for the UnionPay plug-in entry UPPayAssistEx: the plug-in is never installed here, so startPay
// reports PLUGIN_NOT_FOUND and nothing is paid; installUPPayPlugin has nothing to install.
package com.unionpay;

import android.content.Context;
import android.util.Log;

public final class UPPayAssistEx {
	public static final int PLUGIN_NOT_FOUND = -1;

	private UPPayAssistEx() {
	}

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return PLUGIN_NOT_FOUND;
	}

	public static void installUPPayPlugin(Context context) {
		Log.w("UPPayAssistEx", "UnionPay plug-in is not available in this build");
	}
}
