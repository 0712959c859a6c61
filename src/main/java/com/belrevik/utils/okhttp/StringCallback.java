/*
 * Receives a response body as text, or the exception that ended the request.
 */
package com.belrevik.utils.okhttp;

/** 在主线程回调 */
public interface StringCallback {

	void onSuccess(String result);

	void onFailure(Exception e);
}
