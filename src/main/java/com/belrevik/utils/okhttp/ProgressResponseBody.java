package com.belrevik.utils.okhttp;

/** 下载进度 */
public class ProgressResponseBody {

	/** 在主线程回调；update(总字节数, true) 为下载完成，update(..., false) 为下载失败 */
	public interface ProgressListener {

		void onPreExecute(long contentLength);

		void update(long totalBytes, boolean done);
	}
}
