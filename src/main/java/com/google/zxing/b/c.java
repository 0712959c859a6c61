package com.google.zxing.b;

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
public final class c extends Thread {

	private final e a;
	private final CountDownLatch b = new CountDownLatch(1);
	private Handler d;

	public c(e activity) {
		a = activity;
	}

	// Waits until the thread has made its handler.
	public Handler a() {
		try {
			b.await();
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
		return d;
	}

	@Override
	public void run() {
		Looper.prepare();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		d = new b(a, hints);
		b.countDown();
		Looper.loop();
	}
}
