/*
 * Lists every image in external MediaStore, grouped by bucket with the newest first, and caches
 * the grouping in a singleton that is created on first use. init must run before any list call: it
 * sets the ContentResolver and registers an observer that marks the cache stale on any image
 * change. The next getImagesBucketList call then rebuilds the groups. Thumbnail paths come from a
 * separate query and are joined to images by image ID.
 */
package com.ixsario.kekeShoes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机媒体库中的全部图片，按相册分组（单例）。
 * 结果缓存到媒体库变化为止。
 */
public class AlbumHelper {
	private static final String TAG = "AlbumHelper";
	/**
	 * Created on first use under the class lock in getHelper.
	 */
	private static AlbumHelper instance;
	/**
	 * Set once by init; list calls depend on it.
	 */
	private ContentResolver cr;
	/** 相册 ID → 相册，按最新图片在前的顺序 */
	private final Map<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	/** 缓存是否有效；媒体库变化时置 false */
	private volatile boolean hasBuilt = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/** 只在第一次调用时生效，传入应用 Context */
	public void init(Context context) {
		// Later calls are ignored, so only one observer is ever registered.
		if (cr != null) {
			return;
		}
		cr = context.getContentResolver();
		cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						hasBuilt = false;
					}
				});
	}

	/**
	 * @param refresh true 时重新读取媒体库
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		// A fresh list is returned, but the ImageBucket objects inside are the cached ones.
		return new ArrayList<ImageBucket>(bucketMap.values());
	}

	private void buildImagesBucketList() {
		// Cleared first, so a failed query leaves no buckets and hasBuilt false, and the next call
		// tries again.
		bucketMap.clear();
		Map<String, String> thumbnails = getThumbnails();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cur != null && cur.moveToNext()) {
				String path = cur.getString(3);
				if (path == null) {
					continue;
				}
				String bucketId = cur.getString(1);
				ImageBucket bucket = bucketMap.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(2);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketMap.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cur.getString(0);
				item.imagePath = path;
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count++;
			}
			hasBuilt = true;
		} catch (SecurityException e) {// 没有读取存储的权限：相册为空
			Log.w(TAG, "no permission to read images", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/** 图片 ID → 缩略图路径（新系统上可能为空） */
	@SuppressWarnings("deprecation")
	private Map<String, String> getThumbnails() {
		Map<String, String> map = new HashMap<String, String>();
		String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cur = null;
		try {
			cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
			while (cur != null && cur.moveToNext()) {
				String path = cur.getString(1);
				// Only thumbnail files that exist are kept; other images get a null thumbnailPath.
				if (path != null && new File(path).exists()) {
					map.put(cur.getString(0), path);
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "thumbnails unavailable", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return map;
	}
}
