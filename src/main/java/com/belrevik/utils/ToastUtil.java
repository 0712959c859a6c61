/*
 * Shows toasts through the application context, so no Activity is needed.
 */
package com.belrevik.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belrevik.app.App;

/**
 * 吐司，可在任意线程调用
 */
public class ToastUtil {

	public static void showToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	public static void showSuccessToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showFailuerToast(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	private static void show(final String text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(App.getApplication(), text, duration).show();
		} else {
			// Off the main thread the call is reposted to the main looper, where the repeated
			// show() takes the first branch. Success toasts are short and failure toasts long.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(text, duration);
				}
			});
		}
	}
}
