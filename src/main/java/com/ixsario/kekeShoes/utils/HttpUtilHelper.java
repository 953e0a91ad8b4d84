/*
 * Sends POST requests through one xUtils HttpUtils instance and reports each outcome to a single
 * HttpUtilHelperCallback. Each call carries the caller's tab number, which is echoed back so one
 * callback can tell requests apart. Command and web-service calls unwrap the response with
 * UtilPullXml.parseXmlLogin before delivering it, while doCommandHttpJson passes the raw body.
 * getUploadUrl fetches an upload address that uploadImage can then take, and uploadImage reports
 * the full address of the stored file. Network failures, parse errors and missing fields all end
 * in errorCallback(tab).
 */
package com.ixsario.kekeShoes.utils;

import android.content.Context;

import com.ixsario.kekeShoes.command.ConfigUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONObject;

public class HttpUtilHelper {
	private HttpUtilHelperCallback mCallback;
	private Context context;
	private HttpUtils httpUtils;
	/**
	 * Server folder sent with every upload and also appended to the address built from the upload
	 * response, so both places use the same value.
	 */
	private String path = "Files/Client/";// 用户头像文件夹地址

	public HttpUtilHelper(Context context,
			HttpUtilHelperCallback mCallback) {
		this.context = context;
		this.mCallback = mCallback;
		httpUtils = new HttpUtils();
	}

	/**
	 * Posts sCommandName and sInput as form fields and delivers the text UtilPullXml.parseXmlLogin
	 * extracts from the response body.
	 */
	public void doCommandHttp(String sCommandName, String sInput,
			String URL, final int tab) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sCommandName", sCommandName);
		params.addBodyParameter("sInput", sInput);
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String arg1) {
						e.printStackTrace();
						// tab is final so the anonymous callback can capture it and hand it back
						// unchanged.
						mCallback.errorCallback(tab);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							UIHelper.systemOut("获取数据",
									responseInfo.result);
							String result = UtilPullXml
									.parseXmlLogin(responseInfo.result);
							// An exception thrown inside successCallback is caught below and
							// followed by errorCallback for the same tab.
							mCallback.successCallback(tab, result);
						} catch (Exception e) {
							e.printStackTrace();
							mCallback.errorCallback(tab);
						}
					}
				});
	}

	/**
	 * Same flow as doCommandHttp, but only sInput is sent.
	 */
	public void webServiceHttp(String sInput, String URL, final int tab) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sInput", sInput);
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String arg1) {
						e.printStackTrace();
						mCallback.errorCallback(tab);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							UIHelper.systemOut("获取数据",
									responseInfo.result);
							String result = UtilPullXml
									.parseXmlLogin(responseInfo.result);
							mCallback.successCallback(tab, result);
						} catch (Exception e) {
							e.printStackTrace();
							mCallback.errorCallback(tab);
						}
					}
				});
	}

	/**
	 * 上传图片
	 */
	public void uploadImage(final int tab, String filePath,
			final String UploadUrl) {
		RequestParams params = new RequestParams();
		// Fixed form fields sent with every upload; the File value below makes the request
		// multipart, with the image sent as Filedata.
		params.addBodyParameter("width", "400");
		params.addBodyParameter("height", "400");
		params.addBodyParameter("CutMode", "Normal");
		params.addBodyParameter("LimitFileSize", "2048");
		params.addBodyParameter("Filename", "userIcon.png");
		params.addBodyParameter("Filedata", new File(filePath));
		params.addBodyParameter("Path", path);
		httpUtils.send(HttpRequest.HttpMethod.POST, UploadUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						mCallback.errorCallback(tab);
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Utils.systemMessage("获取图片上传地址地址",
									responseInfo.result);
							JSONObject object = new JSONObject(
									responseInfo.result);
							// A response whose success is false reports an error; a missing
							// success key makes getBoolean throw, which also ends in
							// errorCallback.
							if (object.getBoolean("success")) {
								// Keeps the upload URL up to and including its last '/', then
								// appends the folder and the returned name: "a/b/up" with filename
								// "x.png" gives "a/b/Files/Client/x.png". With no '/', lastIndexOf
								// gives -1, so only path plus filename remains.
								String sHeadImg = UploadUrl.substring(
										0,
										UploadUrl.lastIndexOf("/") + 1)
										+ path
										+ object.getString("filename");
								Utils.systemMessage("用户头像地址------》",
										sHeadImg);
								mCallback.successCallback(tab,
										sHeadImg);
							} else {
								mCallback.errorCallback(tab);
							}
						} catch (Exception e) {
							mCallback.errorCallback(tab);
							e.printStackTrace();
						}
					}
				});
	}

	public void getUploadUrl(final int tab) {

		RequestParams params = new RequestParams();
		// Sends no parameters to the fixed ConfigUrl.GetUploadUrl.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				ConfigUrl.GetUploadUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						mCallback.errorCallback(tab);
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = UtilPullXml
									.parseXmlLogin(responseInfo.result);
							Utils.systemMessage("获取图片上传地址地址", result);
							// The unwrapped text must itself be JSON with an UploadUrl key;
							// otherwise JSONException leads to errorCallback.
							String UploadUrl = new JSONObject(result)
									.getString("UploadUrl");
							mCallback.successCallback(tab,
									UploadUrl);
						} catch (Exception e) {
							mCallback.errorCallback(tab);
							e.printStackTrace();
						}
					}
				});

	}

	public void doCommandHttpJson(String sCommandName, String sInput,
			String URL, final int tab) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sCommandName", sCommandName);
		params.addBodyParameter("sInput", sInput);
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String arg1) {
						e.printStackTrace();
						mCallback.errorCallback(tab);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							UIHelper.systemOut("获取数据",
									responseInfo.result);
							// The body is passed unchanged, with no XML unwrapping, for callers
							// that parse JSON themselves.
							mCallback.successCallback(tab,
									responseInfo.result);
						} catch (Exception e) {
							e.printStackTrace();
							mCallback.errorCallback(tab);
						}
					}
				});
	}

	/**
	 * Receives the outcome of every request; tab is the value the caller passed in.
	 */
	public interface HttpUtilHelperCallback {

		public void errorCallback(int tab);

		public void successCallback(int tab, String result);

	}
}
