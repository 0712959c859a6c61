/*
 * Offers a static confirm dialog that moves itself to the main thread when called from another
 * thread. Each instance also holds one progress dialog: callers prepare it with
 * loadProgressDialog, then display it with showProgressDialog.
 */
package com.belrevik.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 确认框与加载框
 */
public class DialogUtils {

	private final Context context;
	private ProgressDialog progressDialog;

	public interface OnPositiveClickListener {
		void onPositiveClick(String clickStr);
	}

	public DialogUtils(Context context) {
		this.context = context;
	}

	/** 确认框，可在任意线程调用 */
	public static void ensureDialog(final Context context, final String title, final String message,
			final OnPositiveClickListener listener) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Re-posts the same call to the main looper, so the dialog is built on the UI thread
			// and this call returns before it appears.
			new Handler(Looper.getMainLooper()).post(() -> ensureDialog(context, title, message, listener));
			return;
		}
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveClick("确定");
					}
				}).show();
	}

	public void loadProgressDialog(String message) {
		// Dismisses any showing dialog first, keeping one per instance; the new one stays hidden
		// until showProgressDialog.
		closeProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	public void showProgressDialog() {
		// Does nothing before loadProgressDialog has been called.
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
