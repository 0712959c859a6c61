package cn.org.bjca.signet.helper.utils;

import android.util.Base64;

/**
 * String checks and base64 encoding.
 */
public final class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    // Han characters only; the middle dot joins the parts of some names.
    public static boolean isChinese(String s) {
        return s != null && s.matches("[\u4e00-\u9fa5\u00b7]+");
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
