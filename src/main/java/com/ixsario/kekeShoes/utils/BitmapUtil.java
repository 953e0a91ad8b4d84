/*
 * Downloads splash images into files/splash/<index>.png, decodes them, reads them back later by
 * index, and turns a bitmap into Base64 JPEG. getBitmap and getLocalBitmap share the index-based
 * file names, so a cached image is read back by the position its URL had in the list.
 */
package com.ixsario.kekeShoes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动图下载与缓存（应用私有目录 splash/0..n-1），图片转 Base64。
 */
public class BitmapUtil {

	private static File splashFile(Context context, int index) {
		File dir = new File(context.getFilesDir(), "splash");
		dir.mkdirs();
		// Every file is named .png whatever format was downloaded; decodeFile detects the real
		// format from the bytes.
		return new File(dir, index + ".png");
	}

	/** 下载启动图并缓存，在后台线程调用 */
	public static List<Bitmap> getBitmap(List<String> urls, Context context) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < urls.size(); i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls.get(i)).openConnection();
				File file = splashFile(context, i);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				// Copies in 8 KB chunks until read reports the end of the stream.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					bitmaps.add(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmaps;
	}

	/** 读取缓存的启动图 */
	public static List<Bitmap> getLocalBitmap(Context context, int count) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < count; i++) {
			File file = splashFile(context, i);
			// Missing or undecodable files are skipped, so fewer than count bitmaps can come back.
			Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		return bitmaps;
	}

	/** JPEG 压缩后 Base64，不换行 */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80; NO_WRAP keeps the Base64 text on a single line.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
