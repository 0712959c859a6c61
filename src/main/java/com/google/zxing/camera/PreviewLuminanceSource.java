/*
 * Presents a cropped region of a preview frame's luminance to ZXing by delegating to
 * PlanarYUVLuminanceSource, and can render that region as a bitmap.
 */
package com.google.zxing.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The Y plane of a preview frame, cropped to the framing rect.
 */
public final class PreviewLuminanceSource extends LuminanceSource {

	private final PlanarYUVLuminanceSource yuvSource;

	public PreviewLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);
		// The crop must fit inside dataWidth by dataHeight, or PlanarYUVLuminanceSource throws.
		// The false argument disables horizontal mirroring.
		yuvSource = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, left, top, width, height, false);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return yuvSource.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return yuvSource.getMatrix();
	}

	// The cropped area as a greyscale bitmap.
	public Bitmap renderCroppedGreyscaleBitmap() {
		byte[] m = getMatrix();
		int[] pixels = new int[m.length];
		for (int i = 0; i < m.length; i++) {
			// Multiplying by 0x010101 copies the luminance into red, green and blue, so 0x80
			// becomes 0xff808080.
			pixels[i] = 0xff000000 | (m[i] & 0xff) * 0x010101;
		}
		return Bitmap.createBitmap(pixels, getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	}
}
