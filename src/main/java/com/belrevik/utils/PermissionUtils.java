/*
 * Checks runtime permissions and requests only those not yet granted. Both public checks go
 * through request(), which returns true only when nothing was missing. Otherwise the answer
 * arrives later in the Activity's permission result under the given request code, where
 * isAuthorization can read the grant results.
 */
package com.belrevik.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** 申请尚未授予的权限（请求码 101），都已授予时返回 true */
	public static boolean isPermissionAll(Activity activity) {
		return request(activity, PERMISSIONS, 101);
	}

	/** 存储权限，未授予时申请（请求码 102）并返回 false */
	public static boolean isStorePermission(Activity activity) {
		return request(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
	}

	/** 没有被拒绝的权限；空结果是请求被中断，不算拒绝 */
	public static boolean isAuthorization(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private static boolean request(Activity activity, String[] permissions, int requestCode) {
		List<String> missing = new ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		if (!missing.isEmpty()) {
			// With CAMERA and READ_PHONE_STATE granted, isPermissionAll requests only the two
			// storage permissions under code 101 and returns false.
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		}
		return missing.isEmpty();
	}
}
