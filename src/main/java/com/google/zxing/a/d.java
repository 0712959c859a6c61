package com.google.zxing.a;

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
public final class d implements Camera.PreviewCallback {

	private static d a;

	Camera b;
	private Rect c;
	private Handler d;
	private int e;

	public static synchronized d a() {
		if (a == null) {
			a = new d();
		}
		return a;
	}

	// Opens the camera on the preview surface; IOException when there is none or it fails.
	public void a(SurfaceHolder holder) throws IOException {
		if (b == null) {
			if (Camera.getNumberOfCameras() == 0 || (b = Camera.open()) == null) {
				throw new IOException("no camera");
			}
			try {
				b.setPreviewDisplay(holder);
				b.setDisplayOrientation(90);
				b.startPreview();
			} catch (IOException | RuntimeException ex) {
				c();
				throw new IOException(ex);
			}
		}
	}

	// Stops the preview and releases the camera.
	public void c() {
		if (b != null) {
			b.setOneShotPreviewCallback(null);
			b.stopPreview();
			b.release();
			b = null;
		}
		d = null;
	}

	// The next preview frame goes to handler as message what (arg1 width, arg2 height, obj data).
	public void a(Handler handler, int what) {
		if (b != null) {
			d = handler;
			e = what;
			b.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Handler h = d;
		d = null;
		if (h != null) {
			Camera.Size s = camera.getParameters().getPreviewSize();
			h.obtainMessage(e, s.width, s.height, data).sendToTarget();
		}
	}

	// The framing rect on the screen: a centred square, 3/4 of the shorter side.
	public synchronized Rect e() {
		if (c == null) {
			DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
			int side = Math.min(m.widthPixels, m.heightPixels) * 3 / 4;
			int left = (m.widthPixels - side) / 2;
			int top = (m.heightPixels - side) / 2;
			c = new Rect(left, top, left + side, top + side);
		}
		return c;
	}

	// The framing rect's part of a (portrait) frame, scaled from screen to frame size.
	public f a(byte[] data, int width, int height) {
		DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
		Rect r = e();
		return new f(data, width, height, r.left * width / m.widthPixels,
				r.top * height / m.heightPixels, r.width() * width / m.widthPixels,
				r.height() * height / m.heightPixels);
	}
}
