/*
 * Fetches version info from the server and compares it with the installed versionCode. After the
 * user confirms a dialog, it downloads the package into the external cache and opens it. The
 * response must be JSON with url, versionCode and versionName, and anything missing or unparsable
 * is only logged.
 */
package com.belrevik.utils;

import android.app.Activity;

import com.belrevik.source.URLCONST;
import com.belrevik.utils.okhttp.OkHttp3Utils;
import com.belrevik.utils.okhttp.ProgressResponseBody;
import com.belrevik.utils.okhttp.StringCallback;

import org.json.JSONObject;

import java.io.File;

/**
 * 版本检测：服务器上有新版本时提示，确认后下载并打开安装包
 */
public class VersionUtil {

	private final Activity activity;

	public VersionUtil(Activity activity) {
		this.activity = activity;
	}

	public void checkVersion() {
		OkHttp3Utils.get(URLCONST.MethodVersion, new StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					final String url = jo.getString("url");
					int current = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionCode;
					// The dialog is skipped while the Activity is finishing, so no dialog is
					// attached to a closing Activity.
					if (jo.getInt("versionCode") > current && !activity.isFinishing()) {
						DialogUtils.ensureDialog(activity, "版本更新",
								"发现新版本 " + jo.getString("versionName") + "，是否更新？",
								new DialogUtils.OnPositiveClickListener() {
									@Override
									public void onPositiveClick(String clickStr) {
										download(url);
									}
								});
					}
				} catch (Exception e) {
					LogUtil.e("版本检测失败：" + e);
				}
			}

			@Override
			public void onFailure(Exception e) {
				LogUtil.e("版本检测失败：" + e);
			}
		});
	}

	private void download(String url) {
		// The file is named after the URL's last segment, so .../app-2.apk becomes app-2.apk.
		// Without a '/' the whole URL is used.
		final File file = new File(activity.getExternalCacheDir(), url.substring(url.lastIndexOf('/') + 1));
		OkHttp3Utils.downloadFile(url, file.getParent(), file.getName(),
				new ProgressResponseBody.ProgressListener() {
					@Override
					public void onPreExecute(long contentLength) {
					}

					@Override
					public void update(long totalBytes, boolean done) {
						if (done) {
							FileUtils.openFile(activity, file.getPath());
						} else {
							ToastUtil.showFailuerToast("新版本下载失败");
						}
					}
				});
	}
}
