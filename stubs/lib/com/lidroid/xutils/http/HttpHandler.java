// Stand-in for xUtils 2.x HttpHandler: runs one request of HttpUtils with HttpURLConnection (UTF-8) on a pool
// thread and posts the RequestCallBack calls to the main looper. Body: form-urlencoded, or multipart/form-data
// when a File field is present. Downloads go to a file with progress; cancel() stops and calls onCancelled().
package com.lidroid.xutils.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {
	private static final int TIMEOUT_MS = 15000;
	private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)");

	private final String method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callback;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	/** target null: the reply body is the String result; else the reply is saved to target (a download). */
	public HttpHandler(String method, String url, RequestParams params, File target, boolean autoResume,
			boolean autoRename, RequestCallBack<T> callback) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callback = callback;
	}

	public void cancel() {
		if (cancelled) {
			return;
		}
		cancelled = true;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.onCancelled();
		} else {
			main.post(callback::onCancelled);
		}
	}

	/** Every callback runs on the main looper, and none after cancel(). */
	private void post(Runnable r) {
		main.post(() -> {
			if (!cancelled) {
				r.run();
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (cancelled) {
			return;
		}
		post(callback::onStart);
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(TIMEOUT_MS);
			c.setReadTimeout(TIMEOUT_MS);
			c.setRequestMethod(method);
			long start = target != null && autoResume && target.isFile() ? target.length() : 0;
			if (start > 0) {
				c.setRequestProperty("Range", "bytes=" + start + "-");
			}
			if (params != null && !"GET".equals(method)) {
				writeBody(c);
			}
			int code = c.getResponseCode();
			T result;
			if (code == 416 && start > 0) { // the partial file is already complete
				result = (T) target;
			} else if (code / 100 != 2) {
				String msg = code + " " + c.getResponseMessage();
				post(() -> callback.onFailure(new HttpException(msg), msg));
				return;
			} else {
				try (InputStream in = c.getInputStream()) {
					result = (T) (target == null ? readText(in) : save(c, in, code == 206 ? start : 0));
				}
			}
			if (result != null) {
				ResponseInfo<T> info = new ResponseInfo<T>(result);
				post(() -> callback.onSuccess(info));
			}
		} catch (Exception e) {
			post(() -> callback.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	private void writeBody(HttpURLConnection c) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params.hasFile()) {
			String boundary = "xUtils" + UUID.randomUUID().toString().replace("-", "");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, Object> e : params.bodyParams) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
				if (e.getValue() instanceof File) {
					File file = (File) e.getValue();
					write(body, head + "; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					try (InputStream in = new FileInputStream(file)) {
						copy(in, body);
					}
					write(body, "\r\n");
				} else {
					write(body, head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + text(e) + "\r\n");
				}
			}
			write(body, "--" + boundary + "--\r\n");
		} else {
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			for (Map.Entry<String, Object> e : params.bodyParams) {
				write(body, (body.size() > 0 ? "&" : "") + URLEncoder.encode(e.getKey(), "UTF-8") + "="
						+ URLEncoder.encode(text(e), "UTF-8"));
			}
		}
		c.setDoOutput(true);
		c.setFixedLengthStreamingMode(body.size());
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
	}

	private File save(HttpURLConnection c, InputStream in, long start) throws IOException {
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		long length = c.getContentLengthLong();
		long total = length < 0 ? -1 : start + length;
		long current = start;
		long last = 0;
		try (OutputStream out = new FileOutputStream(target, start > 0)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				if (cancelled) {
					return null;
				}
				out.write(buf, 0, n);
				current += n;
				// Download progress is reported at most every 300 ms and no per-callback rate is
				// consulted, whereas xUtils 2 paces onLoading by the callback's rate, 1000 ms by
				// default.
				if (System.nanoTime() - last >= 300_000_000L) {
					last = System.nanoTime();
					loading(total, current);
				}
			}
		}
		loading(total, current);
		return autoRename ? rename(c) : target;
	}

	private void loading(long total, long current) {
		// isUploading is always false here, and no progress is reported while a request body is
		// sent; xUtils 2 reports upload progress with true.
		post(() -> callback.onLoading(total, current, false));
	}

	/** Like xUtils: takes the name from Content-Disposition, else from the URL path; never overwrites. */
	private File rename(HttpURLConnection c) {
		String disposition = c.getHeaderField("Content-Disposition");
		Matcher m = disposition == null ? null : FILENAME.matcher(disposition);
		String name = m != null && m.find() ? m.group(1) : Uri.decode(c.getURL().getPath());
		name = new File(name).getName();
		if (name.isEmpty() || name.startsWith(".") || name.equals(target.getName())) {
			return target;
		}
		File renamed = new File(target.getParentFile(), name);
		while (renamed.exists()) {
			renamed = new File(target.getParentFile(), System.currentTimeMillis() + name);
		}
		return target.renameTo(renamed) ? renamed : target;
	}

	private static String text(Map.Entry<String, Object> e) {
		return e.getValue() == null ? "" : e.getValue().toString();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
