/*
 * Runs GET and JSON POST requests and file downloads on a shared OkHttpClient (15 s connect, 30 s
 * read) and delivers results on the main thread. Requests go through enqueue(), which builds a GET
 * for a null body and a POST otherwise. string() and downloadFile() wrap the OkHttp callback, read
 * the body on the OkHttp thread and post outcomes through a main-looper Handler. Any IOException
 * thrown while handling a response, including check()'s non-2xx error, is rerouted to the same
 * caller's onFailure.
 */
package com.belrevik.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求，回调都在主线程
 */
public class OkHttp3Utils {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

	public static void post(String url, String json, StringCallback callback) {
		string(url, RequestBody.create(JSON, json), callback);
	}

	public static void get(String url, StringCallback callback) {
		string(url, null, callback);
	}

	private static void string(String url, RequestBody body, final StringCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		enqueue(url, body, new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				main.post(() -> callback.onFailure(e));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here, off the main thread, and only the finished text is
				// posted.
				try (ResponseBody body = check(response).body()) {
					final String text = body.string();
					main.post(() -> callback.onSuccess(text));
				}
			}
		});
	}

	/** 下载到 dir/fileName；失败时删除不完整的文件 */
	public static void downloadFile(String url, final String dir, final String fileName,
			final ProgressResponseBody.ProgressListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		enqueue(url, null, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				main.post(() -> listener.update(0, false));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				File file = new File(dir, fileName);
				try (ResponseBody body = check(response).body()) {
					final long length = body.contentLength();
					// onPreExecute gets the length before writing starts, and it is -1 when the
					// server sends none.
					main.post(() -> listener.onPreExecute(length));
					file.getParentFile().mkdirs();
					long total = 0;
					try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						// A read of 0 or less ends the loop, and total counts the bytes written
						// for update().
						for (int n; (n = in.read(buf)) > 0; total += n) {
							out.write(buf, 0, n);
						}
					} catch (IOException e) {
						file.delete();
						// Rethrowing sends the error through enqueue()'s wrapper to onFailure,
						// which reports update(0, false).
						throw e;
					}
					final long done = total;
					main.post(() -> listener.update(done, true));
				}
			}
		});
	}

	private static void enqueue(String url, RequestBody body, final Callback callback) {
		Request request;
		try {
			request = new Request.Builder().url(url).method(body == null ? "GET" : "POST", body).build();
		} catch (IllegalArgumentException e) {
			// A malformed URL fails synchronously on the caller's thread with a null Call. The
			// callers' handlers still post to the main thread.
			callback.onFailure(null, new IOException(e));
			return;
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onFailure(call, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					callback.onResponse(call, response);
				} catch (IOException e) {
					callback.onFailure(call, e);
				}
			}
		});
	}

	private static Response check(Response response) throws IOException {
		if (!response.isSuccessful()) {
			// The response is closed before throwing so its connection is released.
			response.close();
			throw new IOException("HTTP " + response.code());
		}
		return response;
	}
}
