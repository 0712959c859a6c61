/*
 * Runs a portrait camera preview with a viewfinder overlay, a close control and a hidden error
 * panel, and hands the first decoded text back to its caller. Scanning begins only once onResume
 * has run and the surface exists. At that point start checks the camera permission, opens the
 * driver, starts a DecodeThread and asks for one preview frame. Decode outcomes come back through
 * getHandler to the main-thread handler, which either finishes with the text or asks for another
 * frame. onPause stops the thread by message and closes the driver, and an error shown on the
 * panel blocks any further start while the panel is visible.
 */
package cn.org.bjca.signet.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevik.R;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.decoding.DecodeThread;
import com.google.zxing.decoding.HandlerProvider;
import com.google.zxing.view.ViewfinderView;

/**
 * QR scan screen. The decoded text is returned as RESULT_OK with the extra "QR_RESULT"; the close
 * control returns 800, the error panel 303 with "QR_ERR_TYPEQR_ERR_TYPE" E0007 (camera unusable)
 * or E0008 (no camera permission).
 */
public class QRScanActivity extends Activity implements SurfaceHolder.Callback, HandlerProvider {

	public static final String RESULT = "QR_RESULT";

	private SurfaceView surface;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume needs it because a surface
	 * that survived a pause gets no new surfaceCreated call.
	 */
	private boolean hasSurface;
	/**
	 * Non-null only while decoding runs; the handler drops every message while it is null, so
	 * outcomes arriving after onPause do nothing.
	 */
	private DecodeThread decodeThread;
	LinearLayout errorPanel;
	TextView errorText;
	Button errorOk;
	TextView close;

	/**
	 * Bound to the main looper, so setResult and finish run on the UI thread whichever thread
	 * posts the decode outcome.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (decodeThread == null) {
				return;
			}
			switch (msg.what) {
			case 2131165188: // 解码成功
				// The message object must be a zxing Result; only its text is returned.
				setResult(RESULT_OK, new Intent().putExtra(RESULT, ((Result) msg.obj).getText()));
				finish();
				break;
			case 2131165187: // 解码失败: next frame
				// Each failed decode requests exactly one more frame, so scanning loops frame by
				// frame until a success or a pause.
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), 2131165186);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		FrameLayout root = new FrameLayout(this);
		surface = new SurfaceView(this);
		root.addView(surface);
		root.addView(new ViewfinderView(this, null));
		close = new TextView(this);
		close.setText("关闭");
		close.setTextColor(Color.WHITE);
		close.setPadding(30, 30, 30, 30);
		close.setOnClickListener(new QRScanCloseListener(this));
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

		// The hide control sits two LinearLayouts below the panel, as its listener expects.
		errorPanel = new LinearLayout(this);
		errorPanel.setOrientation(LinearLayout.VERTICAL);
		errorPanel.setBackgroundColor(Color.WHITE);
		errorPanel.setPadding(30, 30, 30, 30);
		// Hidden until showError; start returns early while it is visible, so no camera opens
		// behind an error.
		errorPanel.setVisibility(View.INVISIBLE);
		errorText = new TextView(this);
		errorPanel.addView(errorText);
		LinearLayout row = new LinearLayout(this);
		// Has no listener here; showError sets one for each error, so the button reports whichever
		// error was shown last.
		errorOk = new Button(this);
		errorOk.setText("确定");
		row.addView(errorOk);
		Button hide = new Button(this);
		hide.setText("返回");
		hide.setOnClickListener(new QRScanHideErrorListener(this));
		row.addView(hide);
		errorPanel.addView(row);
		root.addView(errorPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A surviving surface means start can run now; otherwise this activity waits as the
		// surface callback.
		if (hasSurface) {
			start(surface.getHolder());
		} else {
			surface.getHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The stop request goes to the decode thread before the reference is dropped; after that,
		// late messages are ignored and start may run again.
		if (decodeThread != null) {
			Message.obtain(decodeThread.getHandler(), R.drawable.abc_action_bar_item_background_material).sendToTarget();
			decodeThread = null;
		}
		// Called on every pause, including when start returned before opening the driver.
		CameraManager.get().closeDriver();
		super.onPause();
	}

	private void start(SurfaceHolder holder) {
		// Stops a second start when both onResume and surfaceCreated reach here, and stops the
		// camera opening while an error is shown.
		if (decodeThread != null || errorPanel.getVisibility() == View.VISIBLE) {
			return;
		}
		// The permission is only checked, not requested, so a missing grant goes straight to the
		// error panel.
		if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			showError("没有相机权限", new QRScanFailE0008Listener(this));
			return;
		}
		try {
			CameraManager.get().openDriver(holder);
		} catch (Exception ex) {
			showError("无法打开相机", new QRScanFailE0007Listener(this));
			return;
		}
		// Created only after the driver opened, so a failed open leaves decodeThread null.
		decodeThread = new DecodeThread(this);
		decodeThread.start();
		// The first frame request; later ones come from the handler after each failed decode.
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), 2131165186);
	}

	private void showError(String text, View.OnClickListener listener) {
		errorText.setText(text);
		errorOk.setOnClickListener(listener);
		errorPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first call after a surfaceDestroyed starts scanning.
		if (!hasSurface) {
			hasSurface = true;
			start(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated instead of using this holder.
		hasSurface = false;
	}
}
