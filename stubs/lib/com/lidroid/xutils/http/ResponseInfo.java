// Stand-in for xUtils 2.x ResponseInfo: carries the reply (String body, or the downloaded File) in `result`.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
