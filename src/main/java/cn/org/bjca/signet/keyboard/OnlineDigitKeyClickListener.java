package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.main.MSSPMainActivity;

/**
 * Handles one digit key on the online keyboard. The sixth digit closes the keyboard and hands the
 * PIN on: to the SDK's own flow when there is no job, else to SignDataTask.
 */
final class OnlineDigitKeyClickListener implements View.OnClickListener
{
    private final StringBuffer pinBuffer;
    private final EditText[] pinFields;
    private final PopupWindow window;
    private final String signAction;
    private final String userCode;
    private final View view;
    private final Activity activity;
    private final String dataType;
    private final int requestCode;
    private final String sessionId;
    private final AddSignDataJobResponse jobResponse;

    OnlineDigitKeyClickListener(final StringBuffer pinBuffer, final EditText[] pinFields, final PopupWindow window, final String signAction, final String userCode, final View view, final Activity activity, final UserGetSignDataResponse userGetSignDataResponse, final String dataType, final int requestCode, final String sessionId, final UserSignInitResponse userSignInitResponse, final AddSignDataJobResponse jobResponse, final FingerprintManager.AuthenticationResult authenticationResult) {
        this.pinBuffer = pinBuffer;
        this.pinFields = pinFields;
        this.window = window;
        this.signAction = signAction;
        this.userCode = userCode;
        this.view = view;
        this.activity = activity;
        this.dataType = dataType;
        this.requestCode = requestCode;
        this.sessionId = sessionId;
        this.jobResponse = jobResponse;
    }

    public void onClick(final View v) {
        if (this.pinBuffer.length() >= 6) {
            return;
        }
        this.pinFields[this.pinBuffer.length()].setText("*");
        this.pinBuffer.append(KeyLabelMap.labels.get(v.getId()));
        if (this.pinBuffer.length() == 6) {
            final String pin = this.pinBuffer.toString();
            // Set before the dismiss, so the dismiss listener does not report a cancel.
            KeyBoardUtils.pinCompleted = true;
            this.window.dismiss();
            // SignDataTask clears it on success; this also gives PreferenceUtils the context that
            // SignDataSigner's key lookup falls back to.
            PreferenceUtils.putValue(this.activity, "KEY_TMP_PIN", pin);
            if (this.jobResponse == null && this.activity instanceof MSSPMainActivity) {
                ((MSSPMainActivity)this.activity).continueProcess();
            }
            else {
                // The WebView, if the anchor is one, is where RetrySignClickListener reopens the keyboard.
                final SignDataTask task = new SignDataTask(this.activity, pin, this.userCode, this.dataType, this.jobResponse, this.view instanceof WebView ? (WebView)this.view : null, this.requestCode, this.sessionId);
                // "AUTH" makes RetrySignClickListener open the password dialog.
                task.signAction = this.signAction;
                task.execute();
            }
        }
    }
}
