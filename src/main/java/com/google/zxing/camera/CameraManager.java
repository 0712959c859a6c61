package com.google.zxing.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理: opens the camera, runs its preview and hands single preview frames to a handler.
 */
public final class CameraManager implements Camera.PreviewCallback {

	private static CameraManager cameraManager;

	Camera camera;
	private Rect framingRect;
	private Handler previewHandler;
	private int previewMessage;

	public static synchronized CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
		return cameraManager;
	}

	// Opens the camera on the preview surface; IOException when there is none or it fails.
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			if (Camera.getNumberOfCameras() == 0 || (camera = Camera.open()) == null) {
				throw new IOException("no camera");
			}
			try {
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(90);
				camera.startPreview();
			} catch (IOException | RuntimeException ex) {
				closeDriver();
				throw new IOException(ex);
			}
		}
	}

	// Stops the preview and releases the camera.
	public void closeDriver() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		previewHandler = null;
	}

	// The next preview frame goes to handler as message what (arg1 width, arg2 height, obj data).
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Handler h = previewHandler;
		previewHandler = null;
		if (h != null) {
			Camera.Size s = camera.getParameters().getPreviewSize();
			h.obtainMessage(previewMessage, s.width, s.height, data).sendToTarget();
		}
	}

	// The framing rect on the screen: a centred square, 3/4 of the shorter side.
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
			int side = Math.min(m.widthPixels, m.heightPixels) * 3 / 4;
			int left = (m.widthPixels - side) / 2;
			int top = (m.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	// The framing rect's part of a (portrait) frame, scaled from screen to frame size.
	public PreviewLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
		Rect r = getFramingRect();
		return new PreviewLuminanceSource(data, width, height, r.left * width / m.widthPixels,
				r.top * height / m.heightPixels, r.width() * width / m.widthPixels,
				r.height() * height / m.heightPixels);
	}
}
