/*
 * Runs register and find-back on one screen. Each server step goes through call, which shows a
 * progress dialog, posts the JSON on a worker thread and returns to the UI thread in answered.
 * There, success runs the step's Answer and any failure ends with E0002. Once a user id is set,
 * continueProcess moves from the no-certificate prompt to the PIN keyboard to key registration. It
 * uses KEY_TMP_PIN and KEY_NO_CERT_FLAG in PreferenceUtils as state shared with the keyboard and
 * the dialogs.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.SignException;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.keyboard.KeyBoardUtils;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sign.SignDataSigner;
import cn.org.bjca.signet.task.SignSubmitTask;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The SDK's screen. Register: activate the authCode, set a PIN, make and register the key.
 * Find back: capture the ID card, confirm it, find the user by it, then PIN and key as in register.
 * The result goes back through ErrorReporter with the request code.
 */
public class MSSPMainActivity extends Activity {
    public static final int REGISTER = 1001;
    public static final int FIND_BACK = 1016;
    public static final String EXTRA_REQUEST_CODE = "SIGNET_REQUEST_CODE";
    public static final String EXTRA_DATA = "SIGNET_REQUEST_DATA";
    private int requestCode;
    private String userId = "";
    private ProgressDialog progressDialog;

    /**
     * Body runs on the worker thread, so its JSON errors land in call's catch blocks. Answer runs
     * on the UI thread, and its exceptions become E0002 with "服务器响应错误".
     */
    private interface Body {
        JSONObject make() throws Exception;
    }

    private interface Answer {
        void take(JSONObject answer) throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing request code is treated as register.
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, REGISTER);
        // Clears any PIN left from an earlier run, so continueProcess cannot mistake a stale
        // six-digit value for one just set.
        PreferenceUtils.putValue(this, "KEY_TMP_PIN", "");
        if (requestCode == FIND_BACK) {
            retakeCapture();
            return;
        }
        final String json = getIntent().getStringExtra(EXTRA_DATA);
        // EXTRA_DATA must be JSON whose "data" string is the authCode. A missing or malformed
        // value makes make() throw, which ends as E0002 with "请求错误".
        call("/signet/activate", () -> new JSONObject().put("authCode", new JSONObject(json).getString("data")),
                answer -> setUser(answer.getString("userId")));
    }

    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        // The capture ends with 308 when both sides are read, otherwise it was cancelled.
        if (resultCode == 308) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new ConfirmIdCardFragment()).commit();
        } else {
            fail("E0006", "已取消");
        }
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showCancelDialog(this, requestCode);
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismiss();
        super.onDestroy();
    }

    /** Next step: the no-certificate prompt, else the PIN keyboard, else (PIN in KEY_TMP_PIN) the key. */
    public void continueProcess() {
        // The sixth keyboard digit writes KEY_TMP_PIN, and OnlineDigitKeyClickListener calls back
        // here when it has no sign job. The PIN then has length 6 and the key step runs.
        final String pin = PreferenceUtils.getValue(this, "KEY_TMP_PIN");
        if ("NO_CERT".equalsIgnoreCase(PreferenceUtils.getValue(this, "KEY_NO_CERT_FLAG"))) {
            DialogUtils.showNoCertDialog(this);
        } else if (pin.length() != 6) {
            KeyBoardUtils.showNumKeyBoard(null, userId, getWindow().getDecorView(), this, null, null, requestCode, "SET_PIN", null, null, null);
        } else {
            // The PIN is wiped before the request, so a failed registration leaves none stored.
            // The key itself is created inside Body on the worker thread.
            PreferenceUtils.putValue(this, "KEY_TMP_PIN", "");
            call("/signet/registerKey", () -> new JSONObject().put("userId", userId)
                    .put("publicKey", SignDataSigner.createKey(this, userId, pin)), answer -> {
                // Storing the user under this app id marks the device as holding a certificate, so
                // a later setUser skips the no-certificate prompt.
                PreferenceUtils.putValue(this, "KEY_OFFLINE_CERT_" + SignetSDKInstance.getAppId(), userId);
                // Success also leaves through returnError, with status 0000 and message "成功".
                new ErrorReporter(this).returnError(userId, "成功", "", "0000", requestCode);
            });
        }
    }

    public void cancelConfirm() {
        fail("E0006", "已取消");
    }

    public void retakeCapture() {
        startActivityForResult(new Intent(this, CaptureIdCardActivity.class), FIND_BACK);
    }

    public void confirmNext() {
        final OCRInfoBean card = CaptureIdCardActivity.idCardInfo;
        // Name and card number come from the static result of the last ID card capture.
        call("/signet/findUser", () -> new JSONObject().put("name", card.getName()).put("idCardNum", card.getCardNum()),
                answer -> setUser(answer.getString("userId")));
    }

    // A device without this app's certificate first gets the no-certificate prompt.
    private void setUser(String userId) {
        this.userId = userId;
        // getValue returns "" for an absent key, so an empty value means no certificate is stored.
        if (PreferenceUtils.getValue(this, "KEY_OFFLINE_CERT_" + SignetSDKInstance.getAppId()).isEmpty()) {
            PreferenceUtils.putValue(this, "KEY_NO_CERT_FLAG", "NO_CERT");
        }
        continueProcess();
    }

    private void fail(String code, String msg) {
        new ErrorReporter(this).returnError(userId, msg, "", code, requestCode);
    }

    // Makes the body and posts it off the main thread; an answer with errCode "0" is taken on it
    // (SignSubmitTask.post throws the errMsg of any other).
    private void call(final String path, final Body body, final Answer then) {
        // answered dismisses this dialog when the reply arrives.
        progressDialog = DialogUtils.showProgressDialog(this, "请稍候...");
        new Thread(() -> {
            JSONObject answer = null;
            String error;
            try {
                answer = SignSubmitTask.post(path, body.make());
                error = null;
            } catch (SignException e) {
                error = e.getMessage();
            } catch (IOException e) {
                error = "网络异常";
            } catch (Exception e) {
                error = "请求错误";
            }
            // Copied into final locals so the UI-thread lambda can capture them.
            final JSONObject result = answer;
            final String message = error;
            runOnUiThread(() -> answered(result, message, then));
        }).start();
    }

    private void answered(JSONObject answer, String error, Answer then) {
        DialogUtils.dismissProgressDialog(progressDialog);
        // A screen that is already finishing, for example after a cancel, ignores the late answer
        // and does not report a second result.
        if (isFinishing()) {
            return;
        }
        try {
            if (error == null) {
                then.take(answer);
                return;
            }
        } catch (Exception e) {
            // A failing Answer, for example a reply with no userId, becomes E0002 with this
            // message; an error from call keeps its own message.
            error = "服务器响应错误";
        }
        fail("E0002", error);
    }
}
