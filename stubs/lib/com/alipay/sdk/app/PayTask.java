// Stand-in for the Alipay SDK's PayTask: no Alipay app exists here. pay() returns what PayTask.answerer says;
// the default answer is "cancelled by the user" (resultStatus 6001), never a paid one. Only tests replace it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	public interface Answerer {
		String answer(String orderInfo);
	}

	public static volatile Answerer answerer = orderInfo -> CANCELLED;

	public PayTask(Activity activity) {
	}

	/** Callers run it off the main thread, as the real call needs. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return answerer.answer(orderInfo);
	}
}
