/*
 * Base for the app's activities, each of which gets a tinted translucent status bar, a
 * HomeWatcherReceiver listening for ACTION_CLOSE_SYSTEM_DIALOGS, an entry in the ActivityUtils
 * list, and AntihijackingUtils calls on resume and pause. Registration and the list entry happen
 * in onCreate and are undone in onDestroy, so subclasses must call super in both.
 */
package com.belrevik;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.belrevik.receivers.HomeWatcherReceiver;
import com.belrevik.utils.ActivityUtils;
import com.belrevik.utils.AntihijackingUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 全部的基类Activity
 * 
 */
public abstract class BaseActivity extends AppCompatActivity {
	public static boolean home = true;
	public HomeWatcherReceiver homeWatcherReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the theme colour, while setStatusBar() with no argument uses colorPrimary instead.
		setStatusBar(R.color.color_theme);
		homeWatcherReceiver = new HomeWatcherReceiver();
		IntentFilter homeFilter = new IntentFilter();
		homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Unregistered in onDestroy; a subclass skipping super.onDestroy would leave this receiver
		// registered.
		registerReceiver(homeWatcherReceiver, homeFilter);

		ActivityUtils.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AntihijackingUtils.getinstance().onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The pause call receives the activity itself, while the resume call takes no argument.
		AntihijackingUtils.getinstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销Home键监听广播
		unregisterReceiver(homeWatcherReceiver);
		ActivityUtils.removeActivity(this);
	}

	/**
	 * 设置4.4以上手机托盘
	 * 
	 * @param on
	 */
	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// The flag is set or cleared with a bit mask, leaving the window's other flags as they
		// were, and setAttributes applies the change.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 设置状态栏颜色
	 * 
	 */
	public void setStatusBar() {
		// Below KITKAT nothing changes, which also keeps setTranslucentStatus, marked
		// @TargetApi(19), from running on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 4.4以上手机状态栏设置
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 使用颜色资源

			tintManager.setStatusBarTintResource(R.color.colorPrimary);

		}
	}

	/**
	 * 设置状态栏颜色
	 * 
	 */
	public void setStatusBar(int color) {
		// Same as setStatusBar() except that the caller chooses the colour, which must be a colour
		// resource id, not a colour value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 4.4以上手机状态栏设置
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 使用颜色资源

			tintManager.setStatusBarTintResource(color);

		}
	}

}
