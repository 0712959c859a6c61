/*
 * Starts a thread with its own Looper on which a QR-only, UTF-8 DecodeHandler runs, and other
 * threads fetch that handler through getHandler().
 */
package com.google.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程: runs the decode handler on its own looper.
 */
public final class DecodeThread extends Thread {

	private final HandlerProvider activity;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(HandlerProvider activity) {
		this.activity = activity;
	}

	// Waits until the thread has made its handler.
	public Handler getHandler() {
		try {
			// The latch holds callers until run() has created the handler. If the wait is
			// interrupted, the flag is restored and the result may be null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		// Blocks until the looper quits, which DecodeHandler does on its exit message.
		Looper.loop();
	}
}
