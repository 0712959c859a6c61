/*
 * Draws the scanner overlay on top of the camera preview, placed by CameraManager's framing
 * rectangle. Each onDraw darkens everything outside that rectangle, then either paints a result
 * bitmap over it or animates a scan-line image down it with blue corner brackets and candidate
 * points. While no result is shown it schedules a redraw of just the rectangle every
 * ANIMATION_DELAY ms, so the animation runs until drawResultBitmap sets a bitmap, and
 * drawViewfinder clears it to restart scanning. Points from addPossibleResultPoint show for two
 * frames, first bright and then faded.
 */
package com.google.zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.camera.CameraManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;

/**
 * 这个视图被画在了照相机预览视图之上。它在半透明的外部区域中绘制扫描框和扫描线。
 * 
 */
@SuppressLint("DrawAllocation")
public final class ViewfinderView extends View {

	// 最大透明度
	private static final int OPAQUE = 255;
	// 动画间隔
	private static final long ANIMATION_DELAY = 100L;
	// 扫描线每次移动的距离
	private static final int SPEED_DISTANCE = 10;

	private final Paint paint;
	// 扫描线图片
	private Bitmap scanLine;
	// 结果图片
	private Bitmap resultBitmap;
	// 遮罩颜色
	private final int maskColor;
	// 有结果时的遮罩颜色
	private final int resultColor;
	// 可能结果点的颜色
	private final int resultPointColor;
	// 扫描线图片的宽高
	private int scanLineWidth;
	private int scanLineHeight;
	// 扫描线当前位置
	private int scanLineTop;
	/**
	 * lineRect is rebuilt each frame, while srcRect covers the whole scan-line image, which is
	 * stretched to the frame's width.
	 */
	private Rect lineRect;
	private Rect srcRect;
	/**
	 * Stays false until the first onDraw that has a framing rect, which starts the scan line at
	 * frame.top.
	 */
	private boolean isFirst;

	private int h;

	/**
	 * Points added since the last draw; onDraw moves this set into lastPossibleResultPoints and
	 * starts a fresh one, so each point is drawn once large and once small.
	 */
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastPossibleResultPoints;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance
		paint = new Paint();
		getResources();
		InputStream ins = null;
		try {
			ins = context.getAssets().open("qrcode_scan_line.png");
		} catch (IOException e) {

		}
		Drawable drawable = Drawable.createFromStream(ins, null);
		try {
			if (ins != null) ins.close();
		} catch (IOException e) {

		}
		// drawableToBitmap() returns null unless the asset decodes to a bitmap or nine-patch, and the
		// next line would then throw.
		scanLine = drawableToBitmap(drawable);
		scanLineWidth = scanLine.getWidth();
		scanLineHeight = scanLine.getHeight();
		srcRect = new Rect(0, 0, scanLineWidth, scanLineHeight);

		// ARGB values: alpha 0x60 lightly darkens the outside, 0xb0 darkens it more once a result
		// is shown, and possible points are yellow (onDraw sets their alpha).
		maskColor = 0x60000000;
		resultColor = 0xb0000000;
		resultPointColor = 0xc0ffff00;
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {

		// A BitmapDrawable already holds a bitmap, which is returned as is. A nine-patch is drawn
		// into a new bitmap at its intrinsic size, using ARGB_8888 unless it is fully opaque, in
		// which case RGB_565 is used.
		if (drawable instanceof BitmapDrawable) {

			return ((BitmapDrawable) drawable).getBitmap();

		} else if (drawable instanceof NinePatchDrawable) {

			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),

					drawable.getIntrinsicHeight(),

					drawable.getOpacity() != PixelFormat.OPAQUE

					? Bitmap.Config.ARGB_8888

					: Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(bitmap);

			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),

			drawable.getIntrinsicHeight());

			drawable.draw(canvas);

			return bitmap;

		} else {

			return null;

		}

	}

	/*
	 * 设置bitmap
	 */
	private void drawResultBitmap(Bitmap barcode) {
		this.resultBitmap = barcode;
		invalidate();
	}

	/**
	 * Removes the result bitmap from the viewfinder.
	 */
	public final void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public final void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public final void onDraw(Canvas canvas) {

		Rect frame = null;
		try {
			// An exception from CameraManager is treated like a missing rectangle: nothing is
			// drawn and no redraw is scheduled until a later draw finds one.
			frame = CameraManager.get().getFramingRect();
		} catch (Exception e) {

		}
		if (frame == null) {
			return;
		}
		if (!isFirst) {
			isFirst = true;
			scanLineTop = frame.top;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened

		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The four rectangles cover the areas above, left of, right of and below the frame; right
		// and bottom get +1 because the frame's right and bottom edges count as inside.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(OPAQUE);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// 绘制扫描线
			scanLineTop = scanLineTop + SPEED_DISTANCE;
			// The line moves SPEED_DISTANCE px per frame and jumps back on reaching the bottom.
			// With top 100 and bottom 400, its top goes 110, 120 … 390, and then reaching 400
			// resets it to 100.
			if (scanLineTop >= frame.bottom) {
				scanLineTop = frame.top;
			}
			// The image keeps its full height while its width is stretched from frame.left to
			// frame.right, so near the bottom it may reach below frame.bottom.
			lineRect = new Rect(frame.left, scanLineTop, frame.right,
					scanLineTop + scanLineHeight);
			canvas.drawBitmap(scanLine, srcRect, lineRect,
					null);

			// Each corner gets two bars 5 px thick and 40 px long; the bottom bars run from bottom
			// - 39 to bottom + 1, which keeps them 40 px long.
			paint.setColor(Color.rgb(0, 115, 203));
			canvas.drawRect(frame.left, frame.top, frame.left + 5, frame.top
					+ 40, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + 40, frame.top
					+ 5, paint);
			canvas.drawRect(frame.right - 5, frame.top, frame.right + 1,
					frame.top + 40, paint);
			canvas.drawRect(frame.right - 40, frame.top, frame.right,
					frame.top + 5, paint);

			canvas.drawRect(frame.left, frame.bottom - 39, frame.left + 5,
					frame.bottom + 1, paint);
			canvas.drawRect(frame.left, frame.bottom - 5, frame.left + 40,
					frame.bottom + 1, paint);
			canvas.drawRect(frame.right - 5, frame.bottom - 39, frame.right + 1,
					frame.bottom + 1, paint);
			canvas.drawRect(frame.right - 40, frame.bottom - 5, frame.right,
					frame.bottom + 1, paint);

			// The set is handed over rather than cleared: new points go into a fresh set while the
			// one drawn now becomes lastPossibleResultPoints, and an empty set drops the previous
			// points.
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setColor(resultPointColor);
				// Alpha is set after setColor, so these points are fully opaque instead of using
				// resultPointColor's own alpha.
				paint.setAlpha(OPAQUE);
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 6.0f, paint);
				}
			}
			if (currentLast != null) {
				paint.setColor(resultPointColor);
				// Previous points are drawn at half alpha (127) and half the radius.
				paint.setAlpha(OPAQUE / 2);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), 3.0f, paint);
				}
			}
			// Request another update at the animation interval, but only
			// repaint the laser line,
			// not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
					frame.right, frame.bottom);
		}
	}

}
