// Stand-in for xUtils 2.x HttpUtils: real HTTP (see http.HttpHandler) on a small pool of background threads,
// with every RequestCallBack call delivered on the main looper.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xUtils-http");
		t.setDaemon(true);
		return t;
	});

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method.name(), url, params, null, false, false, callBack));
	}

	/** GET url into target (parent folders made); autoResume asks for the missing tail of an existing file,
	 * autoRename renames the finished file after the server's file name. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		return start(new HttpHandler<File>("GET", url, null, new File(target), autoResume, autoRename, callback));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		POOL.execute(handler);
		return handler;
	}
}
