/*
 * Reads a QR code from the camera preview and returns its text to the caller. The camera opens
 * only when the surface exists and the permission is held. openCamera is therefore tried from
 * surfaceCreated, onResume and the permission result, and returns early until both are in place.
 * Frames are taken one at a time through a one-shot preview callback. Each frame is decoded on the
 * "decode" HandlerThread, and the outcome is posted back to the main thread, which either asks for
 * the next frame or finishes with RESULT_SCAN. The done flag, set after a result or a failure,
 * blocks any further frames and camera opens.
 */
package com.ixsario.kekeShoes.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.UIHelper;

/**
 * 扫描二维码：相机预览帧在后台线程用 ZXing 解码，扫到后以结果码 100 返回，附加 "iQid" = 二维码内容
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final int RESULT_SCAN = 100;
	private static final int REQUEST_CAMERA = 1;
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * hasSurface follows the holder's create and destroy calls. done is never cleared once set.
	 */
	private boolean hasSurface, done;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Built on the UI thread during construction, so it posts to the main looper.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * A single reader is used only from the decode thread, so decodes never overlap.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		MyApplication.addActivity(this);
		((TextView) findViewById(R.id.textview_title)).setText("扫一扫");
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		if (!hasCameraPermission()) {
			// Reached only on API 23 and later, since below that hasCameraPermission is always
			// true.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	private boolean hasCameraPermission() {
		return Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array, as from a cancelled request, counts as a denial and ends
		// the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (hasSurface) openCamera();
		} else {
			fail();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) openCamera();
	}

	@Override
	protected void onPause() {
		// The camera is released while paused; onResume reopens it if the surface still exists.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the decode looper, so frames still queued are never decoded.
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		hasSurface = false;
		closeCamera();
	}

	/** 打开后置相机（没有则第一个）并开始预览；权限未授予时等待授权结果 */
	private void openCamera() {
		if (camera != null || done || !hasCameraPermission()) return;
		try {
			// open() takes the first back-facing camera or returns null. A device with only a
			// front camera falls back to id 0.
			camera = Camera.open();
			if (camera == null && Camera.getNumberOfCameras() > 0) camera = Camera.open(0);
			if (camera == null) throw new RuntimeException("no camera");
			camera.setPreviewDisplay(holder);
			// Rotates only what is displayed; the frame bytes given to onPreviewFrame keep the
			// sensor orientation.
			camera.setDisplayOrientation(90);	//竖屏
			Camera.Parameters p = camera.getParameters();
			// Continuous focus is set only when listed as supported, so setParameters is not
			// handed an unsupported mode.
			if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			camera.startPreview();
			requestFrame();
		} catch (Exception e) {
			// Any failure, including "no camera", releases what was opened and finishes with a
			// toast.
			closeCamera();
			fail();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The pending callback is cleared before stopping so that no frame arrives for a
			// released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void fail() {
		done = true;
		UIHelper.showToast(this, "无法打开相机", false);
		finish();
	}

	private void requestFrame() {
		// A one-shot callback fires once, so it is re-armed after every frame that fails to
		// decode.
		if (camera != null && !done) camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		final Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, size.width, size.height);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// By the time this runs the camera may already be closed; requestFrame
						// checks for that.
						if (text != null) onResult(text); else requestFrame();
					}
				});
			}
		});
	}

	/** 在解码线程上运行；解不出返回 null */
	private String decode(byte[] data, int width, int height) {
		try {
			// The whole frame is the scan area (offset 0,0, full width and height), read from the
			// luminance plane at the start of the preview bytes, without mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException | IllegalArgumentException e) {
			return null;
		} finally {
			// Clears the reader's state so each frame is decoded independently.
			reader.reset();
		}
	}

	private void onResult(String text) {
		// A second result, e.g. from a frame that was already queued, is ignored.
		if (done) return;
		done = true;
		closeCamera();
		Intent data = new Intent();
		data.putExtra("iQid", text);
		setResult(RESULT_SCAN, data);
		finish();
	}

	/** 取景框：中间方框以外蒙灰 */
	public static class ViewfinderView extends View {
		private final Paint paint = new Paint();

		public ViewfinderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// On a 1080×1920 view: side = 1080·3/4 = 810, left = 135, top = 555.
			int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 3 / 4;
			int left = (w - side) / 2, top = (h - side) / 2;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.viewfinder_mask));
			// Four rectangles cover the areas above, below, left of and right of the square; then
			// a 4 px green outline marks the square.
			canvas.drawRect(0, 0, w, top, paint);
			canvas.drawRect(0, top + side, w, h, paint);
			canvas.drawRect(0, top, left, top + side, paint);
			canvas.drawRect(left + side, top, w, top + side, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(Color.GREEN);
			canvas.drawRect(left, top, left + side, top + side, paint);
		}
	}
}
