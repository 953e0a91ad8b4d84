/*
 * Holds one MediaStore image's ID, paths and selection flag, and decodes it for upload with its
 * longer side at most 800 px, falling back to the thumbnail when the full image cannot be read.
 */
package com.ixsario.kekeShoes.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 相册中的一张图片（来自媒体库）
 */
public class ImageItem {
	/** 上传时长边的最大像素 */
	private static final int MAX_SIDE = 800;
	/** 媒体库中的图片 ID */
	public String imageId;
	/** 缩略图路径，没有时为 null */
	public String thumbnailPath;
	/** 原图路径 */
	public String imagePath;
	/** 是否已选中（相册网格显示用） */
	public boolean isSelected = false;

	/**
	 * 解码原图并缩小到长边不超过 MAX_SIDE；原图读不出时退回缩略图，都读不出时为 null
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = decode(imagePath);
		if (bitmap == null) {
			bitmap = decode(thumbnailPath);
		}
		return bitmap;
	}

	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The bounds-only pass found no size, e.g. a missing or non-image file.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// 先按 2 的幂抽样，再精确缩放
		int sample = 1;
		// For 4000×3000: 4000/2 ≥ 800 gives 2, 4000/4 ≥ 800 gives 4, 4000/8 = 500 stops, so sample
		// 4 decodes about 1000×750.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Continuing the example: 1000 > 800, scale 0.8, giving 800×600.
		if (Math.max(w, h) > MAX_SIDE) {
			float scale = (float) MAX_SIDE / Math.max(w, h);
			// max(1, …) keeps a very thin image at least 1 px wide or tall.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			// createScaledBitmap can return the same object; only a distinct original is recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}
}
