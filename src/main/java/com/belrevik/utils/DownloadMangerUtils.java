/*
 * Hands a URL to the system DownloadManager and reports the saved file through a listener. After
 * enqueueing, a receiver on the application context waits for completion broadcasts, acts only on
 * this download's id, unregisters itself and asks the manager for the file's Uri.
 */
package com.belrevik.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

public class DownloadMangerUtils {

	public interface DownloadCompleteListener {
		void onFinish(Uri uri);

		void onError(String error);
	}

	/** 存储权限，未授予时申请 */
	public static boolean isPermission(Activity activity) {
		// Delegates to PermissionUtils, so a missing permission is requested with code 102 and
		// false is returned.
		return PermissionUtils.isStorePermission(activity);
	}

	/** 系统下载管理器下载到 Download/dir/fileName，通知栏显示进度，完成后回调 */
	public static void downloadFileOnNotificationByFinishListener(Context context, String dir, String url,
			String fileName, final DownloadCompleteListener listener) {
		final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, dir + "/" + fileName);
		final long id = dm.enqueue(request);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Completion broadcasts arrive for every download, so other ids are skipped and
				// the receiver stays registered.
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
					return;
				}
				c.unregisterReceiver(this);
				Uri uri = dm.getUriForDownloadedFile(id);
				if (uri != null) {
					listener.onFinish(uri);
				} else {
					listener.onError("文件下载失败");
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// RECEIVER_EXPORTED exists only from API 33, so older versions use the two-argument
		// overload.
		if (Build.VERSION.SDK_INT >= 33) {
			context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.getApplicationContext().registerReceiver(receiver, filter);
		}
	}
}
