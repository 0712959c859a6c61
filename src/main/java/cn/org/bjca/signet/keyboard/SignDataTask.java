/*
 * Signs the entries of an add-sign-data job on a background thread while a progress dialog is
 * shown, then handles the outcome on the UI thread. On success it clears two temporary preference
 * values and then returns the signatures through ErrorReporter, starts a SignCallbackTask for type
 * 1050, or shows a toast. On failure it shows an alert whose retry and back buttons read this
 * task's package-visible fields.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.SignException;
import cn.org.bjca.signet.sign.SignDataSigner;
import cn.org.bjca.signet.task.SignCallbackTask;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.ErrorReporter;

import java.util.List;

public final class SignDataTask extends AsyncTask
{
    private List<SignDataInfos> signResult;
    private ProgressDialog progressDialog;
    private String password;
    private String errorMessage;
    AddSignDataJobResponse jobResponse;
    WebView webView;
    String signDataType;
    String sessionId;
    String userId;
    /**
     * actionType serves as the request code in reports. The value -1 skips ErrorReporter on both
     * success and back, and 1050 selects the SignCallbackTask path.
     */
    int actionType;
    /**
     * The constructors leave this null; signData sets it to SIGN only for type 1050.
     */
    String signAction;
    Activity activity;

    public SignDataTask() {
        this.signDataType = null;
        this.activity = null;
    }

    public SignDataTask(final Activity activity, final String password, final String userId, final String signDataType, final AddSignDataJobResponse jobResponse, final WebView webView, final int actionType, final String sessionId) {
        this.signDataType = null;
        this.activity = null;
        this.signDataType = signDataType;
        this.jobResponse = jobResponse;
        this.activity = activity;
        this.password = password;
        this.userId = userId;
        this.webView = webView;
        this.actionType = actionType;
        this.sessionId = sessionId;
    }

    /**
     * Runs on the worker thread. An empty password fails without signing; otherwise SignDataSigner
     * signs all of the job's entries in one call.
     */
    private Boolean signData() {
        try {
            if (StringUtils.isEmpty(this.password)) {
                this.errorMessage = "请输入6-12位口令";
                return false;
            }
            if (this.actionType == 1050) {
                this.signAction = "SIGN";
            }
            this.signResult = SignDataSigner.signDataInfos(this.jobResponse.getSignDataInfos(), this.userId, this.jobResponse.getDataType(), this.jobResponse.getAlgoPolicy(), this.jobResponse.getSignType(), this.password, this.sessionId, this.signDataType);
            return true;
        }
        catch (SignException ex) {
            // The exception message becomes the text of the failure alert. Only SignException is
            // caught here.
            this.errorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * Performs the same steps as onPostExecute for a given result.
     */
    private void showResult(final Boolean b) {
        super.onPostExecute(b);
        DialogUtils.dismissProgressDialog(this.progressDialog);
        if (b) {
            PreferenceUtils.putValue(this.activity, "KEY_NO_CERT_FLAG", "");
            PreferenceUtils.putValue(this.activity, "KEY_TMP_PIN", "");
            if (!StringUtils.isEmpty(this.sessionId) && this.actionType != -1 && this.actionType != 1050) {
                new ErrorReporter(this.activity).returnSignResults(this.userId, this.actionType, this.jobResponse.getAlgoPolicy(), this.signResult, this.jobResponse.getSignType(), this.sessionId);
            }
            else if (this.actionType == 1050) {
                new SignCallbackTask(this.activity, this.password, this.userId, this.sessionId, this.actionType).execute(new Void[]{ null });
            }
            else {
                Toast.makeText(this.activity, "签名成功", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            final String errorMessage = this.errorMessage;
            Activity activity = this.activity;
            DialogUtils.showAlertDialog(activity, "\u63d0\u793a", errorMessage, "\u91cd\u8bd5", new RetrySignClickListener(this), "\u8fd4\u56de", new BackSignClickListener(this));
        }
    }

    @Override
    protected final Object doInBackground(final Object... array) {
        // The boxed result reaches onPostExecute on the UI thread.
        return this.signData();
    }

    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean b = (Boolean)o;
        super.onPostExecute(b);
        // The dialog is dismissed first, on both success and failure.
        DialogUtils.dismissProgressDialog(this.progressDialog);
        if (b) {
            // Both values are cleared only after a successful sign; a failed attempt leaves them
            // unchanged.
            PreferenceUtils.putValue(this.activity, "KEY_NO_CERT_FLAG", "");
            PreferenceUtils.putValue(this.activity, "KEY_TMP_PIN", "");
            // Example: a non-empty session with type 7 returns results here. Type 1050 goes to the
            // callback branch even with a session. Type -1, or an empty session with any other
            // type, ends in the toast.
            if (!StringUtils.isEmpty(this.sessionId) && this.actionType != -1 && this.actionType != 1050) {
                new ErrorReporter(this.activity).returnSignResults(this.userId, this.actionType, this.jobResponse.getAlgoPolicy(), this.signResult, this.jobResponse.getSignType(), this.sessionId);
            }
            else if (this.actionType == 1050) {
                // The password and session are handed to SignCallbackTask instead of results being
                // reported here.
                new SignCallbackTask(this.activity, this.password, this.userId, this.sessionId, this.actionType).execute(new Void[]{ null });
            }
            else {
                Toast.makeText(this.activity, "签名成功", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            final String errorMessage = this.errorMessage;
            Activity activity = this.activity;
            // Retry reopens PIN or password entry from this task's fields; back reports E0001
            // unless actionType is -1.
            DialogUtils.showAlertDialog(activity, "\u63d0\u793a", errorMessage, "\u91cd\u8bd5", new RetrySignClickListener(this), "\u8fd4\u56de", new BackSignClickListener(this));
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before doInBackground starts; onPostExecute dismisses it.
        this.progressDialog = DialogUtils.showProgressDialog(this.activity, "请稍候...");
    }
}
