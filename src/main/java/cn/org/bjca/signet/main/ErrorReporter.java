/*
 * Packs an SDK outcome into an Intent and hands it on. The Intent carries a marker flag, the
 * request code, a status, a message and extras for each case. returnError carries any status code,
 * returnSignResults uses status 0000 with the items as Gson JSON, and returnOfflineSignResult adds
 * a job id under request code 1051.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.sdk.MessageControler;

import com.google.gson.Gson;

import java.util.List;

/**
 * Delivers an SDK result as one Intent: from MSSPMainActivity as its activity result, from any
 * other Activity straight to MessageControler.
 */
public final class ErrorReporter {
    /**
     * Extra keys read by whoever receives the Intent. MARKER is set true on every result, CODE
     * holds the int request code, and STATUS holds the string status.
     */
    public static final String MARKER = "SIGNET_RESULT";
    public static final String CODE = "SIGNET_CODE";
    public static final String STATUS = "SIGNET_STATUS";
    public static final String MSG = "SIGNET_MSG";
    public static final String USER_ID = "SIGNET_USER_ID";
    public static final String SIGN_DATA_INFOS = "SIGNET_SIGN_DATA_INFOS";
    public static final String JOB_ID = "SIGNET_JOB_ID";
    private final Context context;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    public void returnError(String userId, String msg, String sessionId, String errCode, int requestCode) {
        deliver(result(requestCode, errCode, msg).putExtra(USER_ID, userId));
    }

    public void returnSignResults(String userId, int requestCode, String algoPolicy, List<SignDataInfos> signDataInfos, String signType, String sessionId) {
        // The list becomes one JSON string under SIGN_DATA_INFOS, with each item's data and
        // signature.
        deliver(result(requestCode, "0000", "").putExtra(USER_ID, userId).putExtra(SIGN_DATA_INFOS, new Gson().toJson(signDataInfos)));
    }

    public void returnOfflineSignResult(String status, String msg, String signDataJobId) {
        deliver(result(1051, status, msg).putExtra(JOB_ID, signDataJobId));
    }

    private static Intent result(int requestCode, String status, String msg) {
        return new Intent().putExtra(MARKER, true).putExtra(CODE, requestCode).putExtra(STATUS, status).putExtra(MSG, msg);
    }

    private void deliver(Intent intent) {
        // Inside MSSPMainActivity, the result closes the screen and reaches the caller through
        // onActivityResult. Any other context is cast to Activity for MessageControler, so it must
        // be one.
        if (context instanceof MSSPMainActivity) {
            MSSPMainActivity activity = (MSSPMainActivity) context;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            MessageControler.messageHandle((Activity) context, intent);
        }
    }
}
