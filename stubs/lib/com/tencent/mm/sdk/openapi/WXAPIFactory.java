// Stand-in for the old WeChat SDK's WXAPIFactory and its IWXAPI. No WeChat app exists here: sendReq answers a
// share or pay request at once by starting the app's own <package>.wxapi.WXEntryActivity (share) or
// .wxapi.WXPayEntryActivity (pay) with the response in the extras, and handleIntent there passes it to onResp.
// The errCode comes from `answerer`, by default ERR_USER_CANCEL; nothing here answers ERR_OK. Only tests
// replace the answerer.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	public interface Answerer {
		int answer(BaseReq req);
	}

	public static volatile Answerer answerer = req -> BaseResp.ErrCode.ERR_USER_CANCEL;

	private static final String TYPE = "_wxapi_command_type";
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String TRANSACTION = "_wxapi_baseresp_transaction";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static final class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return !TextUtils.isEmpty(appId);
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity"
					: req.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX ? ".wxapi.WXEntryActivity" : null;
			if (entry == null) {
				return false;
			}
			Intent intent = new Intent().setClassName(context, context.getPackageName() + entry)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(TYPE, req.getType())
					.putExtra(ERR_CODE, answerer.answer(req)).putExtra(TRANSACTION, req.transaction);
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(ERR_CODE)) {
				return false;
			}
			int type = intent.getIntExtra(TYPE, 0);
			BaseResp resp = type == ConstantsAPI.COMMAND_PAY_BY_WX ? new PayResp()
					: type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX ? new SendMessageToWX.Resp() : null;
			if (resp == null) {
				return false;
			}
			resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
