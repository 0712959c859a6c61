/*
 * Rotates a bitmap by building a rotation matrix and drawing the whole image through it into a
 * new, filtered bitmap.
 */
package cn.org.bjca.signet.helper.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap transforms.
 */
public final class BitmapUtils {
    public static Bitmap rotate(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
