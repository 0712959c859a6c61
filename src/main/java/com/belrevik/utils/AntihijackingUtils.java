/*
 * Shows a toast when the app leaves the foreground without the user pressing Home. onPause
 * schedules a check 500 ms later; onResume cancels it and clears the Home flag, so a quick move
 * between screens shows nothing. The singleton holds the only handler, and the flag is shared with
 * HomeWatcherReceiver through BaseActivity.home.
 */
package com.belrevik.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrevik.BaseActivity;

import java.util.List;

/**
 * 防劫持：界面被其他应用覆盖（不是用户按 Home 键）时提示
 */
public class AntihijackingUtils {

	private static final AntihijackingUtils instance = new AntihijackingUtils();
	private Handler handler;

	public static AntihijackingUtils getinstance() {
		return instance;
	}

	public void onResume() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		BaseActivity.home = false;
	}

	/** 稍后检查：应用已不在前台且不是按了 Home 键，则提示 */
	public void onPause(Activity activity) {
		final Context context = activity.getApplicationContext();
		// Each pause replaces the handler, so onResume cancels pending work only on the latest
		// one.
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!BaseActivity.home && !isForeground(context)) {
					ToastUtil.showToastLong("应用已切换到后台，如非本人操作，请注意信息安全");
				}
			}
		}, 500);
	}

	private static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (context.getPackageName().equals(p.processName)) {
					// Only the process named after the package counts; any importance other than
					// foreground is treated as background.
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// No process list or no matching process counts as not in foreground, so the toast shows.
		return false;
	}
}
