/*
 * Resolves a Uri to a filesystem path, reading file: Uris directly and querying the _data column
 * otherwise.
 */
package com.belrevik.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class UriFileUtil {

	/** file: 或带 _data 列的 content: Uri 的文件路径，取不到时为 null */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
