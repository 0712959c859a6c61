/*
 * Opens a system picker for any openable file, and request code 1 is what
 * X5WebView.onActivityResultAboveL expects.
 */
package com.belrevik.utils;

import android.app.Activity;
import android.content.Intent;

public class FileManagerUtils {

	/** 打开文件选择器，结果以请求码 1 返回 */
	public static void openFileManager(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), 1);
	}
}
