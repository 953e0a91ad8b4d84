/*
 * Fetches two lists from the server and caches them in static fields on MyApplication. Both
 * methods POST a command name with an empty sInput to the same DoCommand URL, unwrap the XML reply
 * with UtilPullXml.parseXmlLogin and read the JSON array under rows. Replies arrive
 * asynchronously, and a cached list is replaced only when the new one is non-empty, so a failed or
 * empty fetch keeps the old value.
 */
package com.ixsario.kekeShoes.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.entity.CustomerServiceEntity;
import com.ixsario.kekeShoes.entity.GoodClass;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;
import com.ixsario.kekeShoes.utils.UtilPullXml;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitialData {
	
	//得到商品类
	public static void getGoodClass(final Context context, final UtilProgressDialog dialog, final boolean isToast) {
		HttpUtils httpUtils = new HttpUtils();
		// The dialog is shown, and later closed and toasted, only when a dialog is passed and
		// isToast is true, so background calls stay silent.
		if (dialog != null && isToast) {
			dialog.showDialog();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("sCommandName", ConfigUrl.GoodsCategories_GetAllList);
		params.addBodyParameter("sInput", "");
		httpUtils.send(HttpRequest.HttpMethod.POST, ConfigUrl.DoCommand, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String arg1) {
				e.printStackTrace();
				if (dialog != null && isToast) {
					dialog.closeDialog();
					UIHelper.showToast(context, "获取数据失败", false);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					UIHelper.systemOut("获取数据", responseInfo.result);
					String result = UtilPullXml.parseXmlLogin(responseInfo.result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					List<GoodClass> list = new ArrayList<GoodClass>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each row is turned into a GoodClass one element at a time by
						// getSingleBean.
						list.add(UtilJSONHelper.getSingleBean(jsonArray.getString(i), GoodClass.class));
					}
					if (list != null && list.size() > 0) {
						MyApplication.goodClasses = list;
					}
				}
				catch (Exception e) {
					// A parse failure leaves goodClasses unchanged; the dialog is still closed in
					// the finally block.
					e.printStackTrace();
					if (dialog != null && isToast) {
						UIHelper.showToast(context, "获取数据失败", false);
					}
				}
				finally {
					if (dialog != null && isToast) {
						dialog.closeDialog();
					}
				}
			}
		});
	}

	//得到客服列表，最后一项为电话客服
	public static void getCustomerService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sCommandName", ConfigUrl.CustomerService_GetList);
		params.addBodyParameter("sInput", "");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, ConfigUrl.DoCommand, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String arg1) {
				// No UI here: failures are only printed, and customerServiceEntities keeps its
				// previous value.
				e.printStackTrace();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = UtilPullXml.parseXmlLogin(responseInfo.result);
					// getList maps the rows array straight into the entity list; the TypeToken
					// carries the generic list type.
					List<CustomerServiceEntity> list = UtilJSONHelper.getList(result, "rows", CustomerServiceEntity.class,
							new TypeToken<List<CustomerServiceEntity>>() {});
					if (list != null && list.size() > 0) {
						MyApplication.customerServiceEntities = list;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
