/*
 * Bottom-sheet picker for a profile photo. It creates a private "protrait" directory and a fixed
 * camera.jpg target, then sends the user to the camera or the gallery. On return it decodes with
 * power-of-two subsampling, scales the longest side to at most MAX_SIDE and rotates by EXIF, then
 * saves a timestamped JPEG after deleting earlier ones. It returns that file's absolute path under
 * "protraitPath". The steps run in the order decode, fit, save; camera.jpg is deleted only after
 * the save succeeds.
 */
package com.ixsario.kekeShoes.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 选择头像：拍照或从相册选取。图片缩放后存进应用私有目录，
 * 以 extras 里的 "protraitPath"（本地文件绝对路径）返回；取消则不带数据关闭。
 */
public class CarmerActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_take_photo)
	private Button btnTakePhoto;
	@ViewInject(R.id.btn_pick_photo)
	private Button btnPickPhoto;
	@ViewInject(R.id.btn_cancel)
	private Button btnCancel;

	/**
	 * Request codes that tell onActivityResult which source produced the result.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/** 图片最长边（像素），服务器再裁成 400×400 */
	private static final int MAX_SIDE = 800;

	/**
	 * Holds both the temporary camera.jpg and the saved protrait_ files.
	 */
	private File photoDir;
	/**
	 * Fixed path the camera writes to; a non-empty file there marks a full-size capture.
	 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cramer);
		// 底部弹出，宽度铺满
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		// Tapping outside the sheet closes it like Cancel, with no result set.
		setFinishOnTouchOutside(true);
		MyApplication.addActivity(this);
		ViewUtils.inject(this);
		btnTakePhoto.setOnClickListener(this);
		btnPickPhoto.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Created before either source is used, so the camera and save() can write there.
		photoDir = new File(getFilesDir(), "protrait");
		photoDir.mkdirs();
		cameraFile = new File(photoDir, "camera.jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			pickPhoto();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/** 拍照，原图写入私有目录的 camera.jpg */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> cameras = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// With no camera app installed the request is never sent.
		if (cameras.isEmpty()) {
			UIHelper.showToast(this, "没有可用的相机", false);
			return;
		}
		// Removing a leftover file keeps the length check in onActivityResult from reading an old
		// capture.
		cameraFile.delete();
		// 相机应用写私有目录要经 FileProvider（清单里登记的 <package>.fileprovider）授权
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Grants the URI to each package that can handle the intent, covering whichever camera the
		// user picks.
		for (ResolveInfo info : cameras) {
			grantUriPermission(info.activityInfo.packageName, uri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/** 从相册选图 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// With no ACTION_PICK handler, the code falls back to GET_CONTENT for openable images.
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}
		try {
			startActivityForResult(intent, PICK_PHOTO);
		} catch (ActivityNotFoundException e) {
			UIHelper.showToast(this, "没有可用的相册", false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照或选图被取消：留在本界面，可重新选择
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		try {
			if (requestCode == TAKE_PHOTO) {
				// A non-empty camera.jpg means the full image was written; otherwise it falls back
				// to the "data" thumbnail, which is used without scaling or rotation.
				if (cameraFile.length() > 0) {
					bitmap = fit(decode(Uri.fromFile(cameraFile)), readDegree(cameraFile));
				} else if (data != null && data.getExtras() != null
						&& data.getExtras().get("data") instanceof Bitmap) {
					bitmap = (Bitmap) data.getExtras().get("data");
				}
			} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
				// Gallery images are decoded with rotation 0; EXIF is read only for the camera
				// file.
				bitmap = fit(decode(data.getData()), 0);
			}
		} catch (Exception e) {
			bitmap = null;
		}
		if (bitmap == null) {
			UIHelper.showToast(this, "图片读取失败，请重新选择", false);
			return;
		}
		try {
			File file = save(bitmap);
			// camera.jpg is removed only after a successful save, so a failed save leaves it for
			// another try.
			cameraFile.delete();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The key the caller reads the local file path from.
			bundle.putString("protraitPath", file.getAbsolutePath());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} catch (IOException e) {
			UIHelper.showToast(this, "图片保存失败", false);
		}
	}

	/** 按最长边不超过 MAX_SIDE 的两倍采样解码，非图片返回 null */
	private Bitmap decode(Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		// Example: for 4000x3000, 4000/2=2000≥800 gives 2, 4000/4=1000≥800 gives 4, and 4000/8=500
		// stops, so it decodes at 1000x750; an undecodable stream has -1 sizes and keeps 1.
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, because the first pass left inJustDecodeBounds set.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		in = getContentResolver().openInputStream(uri);
		try {
			// The stream is reopened because the bounds pass consumed the first one; this returns
			// null if the data is not an image.
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/** 缩到最长边 MAX_SIDE 并按拍摄方向转正 */
	private Bitmap fit(Bitmap bm, int degree) {
		// A null decode passes through, so onActivityResult shows its failure toast.
		if (bm == null) {
			return null;
		}
		// The scale is capped at 1, so small images are never enlarged; 1000x750 gives 800/1000 =
		// 0.8, i.e. 800x600.
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bm.getWidth(), bm.getHeight()));
		// Nothing to change, so the same bitmap object is returned.
		if (scale == 1f && degree == 0) {
			return bm;
		}
		Matrix matrix = new Matrix();
		// The scale is applied before the rotation; for 90 or 270 degrees the output width and
		// height swap.
		matrix.postScale(scale, scale);
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/** 照片 EXIF 里记录的旋转角度 */
	private int readDegree(File file) {
		try {
			// A missing tag reads as NORMAL, and flipped or transposed orientations fall to the
			// default, so both give 0.
			int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** 存成 jpg；文件名带时间，调用者 setImageURI 不会沿用旧图；之前的头像文件删掉 */
	private File save(Bitmap bitmap) throws IOException {
		// Deletes every earlier protrait_ file before writing; camera.jpg does not match the
		// prefix and is left alone.
		File[] olds = photoDir.listFiles();
		if (olds != null) {
			for (File old : olds) {
				if (old.getName().startsWith("protrait_")) {
					old.delete();
				}
			}
		}
		// The millisecond timestamp gives each save a new name.
		File file = new File(photoDir, "protrait_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// JPEG at quality 90; the stream is closed in finally even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}
}
