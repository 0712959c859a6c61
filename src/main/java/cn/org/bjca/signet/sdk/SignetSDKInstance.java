package cn.org.bjca.signet.sdk;

import android.app.Activity;
import android.content.Intent;

import cn.org.bjca.signet.main.MSSPMainActivity;

/** Entry of the SDK: each call opens MSSPMainActivity, whose result the caller hands to MessageControler. */
public final class SignetSDKInstance {
    private static SignetSDKInstance instance;
    private static String appId;

    private SignetSDKInstance() {
    }

    public static synchronized SignetSDKInstance getInstance(String appId) {
        SignetSDKInstance.appId = appId;
        if (instance == null) {
            instance = new SignetSDKInstance();
        }
        return instance;
    }

    public static String getAppId() {
        return appId;
    }

    public static String serverUrl() {
        return System.getProperty("server.url", "http://localhost:8686");
    }

    /** json: {"operType":"ActiveUser","data":authCode}; the result reaches registerCallBack. */
    public void register(Activity activity, String json) {
        start(activity, json, MSSPMainActivity.REGISTER);
    }

    /** Finds the user back by ID card; the result reaches findBackUserCallBack. */
    public void findbackUserBySignet(Activity activity) {
        start(activity, null, MSSPMainActivity.FIND_BACK);
    }

    private static void start(Activity activity, String json, int requestCode) {
        Intent intent = new Intent(activity, MSSPMainActivity.class);
        intent.putExtra(MSSPMainActivity.EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(MSSPMainActivity.EXTRA_DATA, json);
        activity.startActivityForResult(intent, requestCode);
    }
}
