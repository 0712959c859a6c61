package cn.org.bjca.signet;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stored values (SharedPreferences "signet"); absent values read as "". */
public final class PreferenceUtils {
    private static Context lastContext;

    private PreferenceUtils() {
    }

    // A null context falls back to the last one seen.
    private static SharedPreferences preferences(Context context) {
        if (context != null) {
            lastContext = context.getApplicationContext();
        }
        return lastContext.getSharedPreferences("signet", Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void clearOfflineCert(String certId, Context context) {
        preferences(context).edit().remove("KEY_OFFLINE_CERT_" + certId).apply();
    }
}
