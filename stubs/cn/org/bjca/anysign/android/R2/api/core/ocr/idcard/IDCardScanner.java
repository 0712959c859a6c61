// Stand-in for the ID card OCR engine (no package serves one): the run sets the card in front of the camera.
package cn.org.bjca.anysign.android.R2.api.core.ocr.idcard;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class IDCardScanner {
    private static Map<String, String> card;
    private static Bitmap image;

    /** Fields of the card now in front of the camera (IdCardFieldKeys to text), or null for none. */
    public static void setCard(Map<String, String> fields) {
        card = fields;
    }

    /** 1 when a card was read from the bitmap. */
    public int RunOCR(Bitmap bitmap) {
        image = bitmap;
        return card == null ? 0 : 1;
    }

    public String GetFieldString(String key) {
        return card == null ? null : card.get(key);
    }

    /** JPEG of the portrait area of the last bitmap read. */
    public static byte[] GetHeadImgBuf() {
        int w = image.getWidth(), h = image.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(image, w * 6 / 10, h * 3 / 10, w * 3 / 10, h * 3 / 10).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static void FreeImage() {
        image = null;
    }
}
