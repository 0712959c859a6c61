/*
 * Decodes camera preview frames for barcodes on the thread whose looper runs this handler. A frame
 * message is rotated a quarter turn for portrait, wrapped in a luminance source and
 * HybridBinarizer, and read by MultiFormatReader. The outcome goes to the handler from
 * HandlerProvider, either as a success message with the Result and a cropped greyscale bitmap or
 * as a failure message. A second message code quits the looper, ending decoding. decode() repeats
 * the same steps for a given buffer.
 */
package com.google.zxing.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.camera.PreviewLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.belrevik.R;

import java.util.Hashtable;

/**
 * 这个类是解码线程的处理器。收到解码相关的信息后
 * 将会开始对它们进行处理。
 * 
 */
public final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	// 接收解码结果的对象
	private final HandlerProvider activity;
	/**
	 * Configured once from hints and reused for every frame, with a reset after each attempt.
	 */
	private final MultiFormatReader multiFormatReader;

	DecodeHandler(HandlerProvider activity,
			Hashtable<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 2131165186: // 解码在源数据中
			try {
				byte[] data = (byte[]) message.obj;
				int width = message.arg1;
				int height = message.arg2;
				long start = System.currentTimeMillis();
				//由于是竖屏故要把图片旋转90度
				byte[] rotatedData = new byte[data.length];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Pixel (x, y) moves to row x, column height-1-y of an image height wide,
						// a clockwise quarter turn. With width 4 and height 2, index 0 goes to 1
						// and index 7 (x 3, y 1) goes to 6. Only the first width*height bytes are
						// moved, and the rest stays zero.
						rotatedData[x * height + height - y - 1] = data[x + y
								* width];
					}
				}
				PreviewLuminanceSource source;
				try {
					// Width and height are swapped because the rotated image is height wide and
					// width tall.
					source = CameraManager.get().buildLuminanceSource(rotatedData, height, width);
				} catch (Exception e) {
					// The rethrown Exception lands in the outer catch, so this frame is dropped
					// without any reply message.
					throw new Exception();
				}
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						source));
				Result rawResult = null;
				try {
					// A ReaderException means nothing was found and leaves rawResult null, which
					// sends the failure message; reset() runs either way, so no state carries into
					// the next frame.
					rawResult = multiFormatReader.decodeWithState(bitmap);
				} catch (ReaderException re) {
				} finally {
					multiFormatReader.reset();
				}
				if (rawResult != null) {
					long end = System.currentTimeMillis();
					Log.d(TAG,
							"Found barcode (" + (end - start) + " ms):\n"
									+ rawResult.toString());
					// The Result goes as obj and the greyscale crop under barcode_bitmap, so the
					// receiver gets both in one message.
					Message msg = Message.obtain(activity.getHandler(),
							2131165188, rawResult);
					Bundle bundle = new Bundle();
					bundle.putParcelable("barcode_bitmap",
							source.renderCroppedGreyscaleBitmap());
					msg.setData(bundle);
					msg.sendToTarget();
				} else {
					Message.obtain(activity.getHandler(),
							2131165187).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.drawable.abc_action_bar_item_background_material: // 退出
			// Ends this thread's message loop, so messages sent to this handler afterwards are not
			// processed.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	/**
	 * 从摄像头获得帧数据，对图片进行旋转，解码图片
	 * 
	 * 
	 */
	private void decode(byte[] rotatedData, int width, int height)
			throws Exception {

		// Same rotation, decoding and replies as the frame case in handleMessage, except that a
		// failure to build the source is thrown to the caller rather than caught here.
		long start = System.currentTimeMillis();
		//旋转
		byte[] yuvFrame = new byte[rotatedData.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				yuvFrame[x * height + height - y - 1] = rotatedData[x + y
						* width];
		}
		PreviewLuminanceSource source = null;
		try {
			source = CameraManager.get().buildLuminanceSource(yuvFrame, height,
					width);
		} catch (Exception e) {
			throw new Exception();
		}

		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
		} finally {
			multiFormatReader.reset();
		}

		if (rawResult != null) {
			long end = System.currentTimeMillis();
			Log.d(TAG,
					"Found barcode (" + (end - start) + " ms):\n"
							+ rawResult.toString());
			Message message = Message.obtain(activity.getHandler(),
					2131165188, rawResult);
			Bundle bundle = new Bundle();
			bundle.putParcelable("barcode_bitmap",
					source.renderCroppedGreyscaleBitmap());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message message = Message.obtain(activity.getHandler(),
					2131165187);
			message.sendToTarget();
		}
	}
}
