package com.google.zxing.a;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The Y plane of a preview frame, cropped to the framing rect.
 */
public final class f extends LuminanceSource {

	private final PlanarYUVLuminanceSource a;

	public f(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);
		a = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, left, top, width, height, false);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return a.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return a.getMatrix();
	}

	// The cropped area as a greyscale bitmap.
	public Bitmap a() {
		byte[] m = getMatrix();
		int[] pixels = new int[m.length];
		for (int i = 0; i < m.length; i++) {
			pixels[i] = 0xff000000 | (m[i] & 0xff) * 0x010101;
		}
		return Bitmap.createBitmap(pixels, getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	}
}
