/*
 * Lets pages in the X5 WebView pick a file. The chrome client stores the page's callback in a
 * static field shared by all instances and opens the system picker. The Activity then forwards its
 * result to onActivityResultAboveL, which answers and clears the callback.
 */
package com.belrevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.belrevik.source.URLCONST;
import com.belrevik.utils.FileManagerUtils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

	/** 网页文件选择框等待的回调 */
	private static ValueCallback<Uri[]> filePathCallback;

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
					FileChooserParams params) {
				if (filePathCallback != null) {
					// A pending request is answered with null first, so the earlier page is not
					// left waiting.
					filePathCallback.onReceiveValue(null);
				}
				filePathCallback = callback;
				// The view must be created with an Activity context, or this cast fails.
				FileManagerUtils.openFileManager((Activity) getContext());
				return true;
			}
		});
	}

	/** 文件选择结果（请求码 1）交给网页 */
	public static void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		if (requestCode != 1 || filePathCallback == null) {
			return;
		}
		Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
		filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
		filePathCallback = null;
	}

	/** 当前是欢迎页，再返回就退出 */
	public boolean isFinish() {
		return URLCONST.method_welcome.equals(getUrl());
	}

	public void clearCache() {
		clearCache(true);
	}
}
