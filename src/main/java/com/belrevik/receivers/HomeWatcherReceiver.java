/*
 * Sets BaseActivity.home when the system closes dialogs because the user pressed Home or opened
 * recent apps.
 */
package com.belrevik.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrevik.BaseActivity;

/**
 * Home 键监听：用户自己离开应用，防劫持不提示
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String reason = intent.getStringExtra("reason");
		// Other actions and reasons leave the flag as it is; AntihijackingUtils.onResume clears
		// it.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& ("homekey".equals(reason) || "recentapps".equals(reason))) {
			BaseActivity.home = true;
		}
	}
}
