/*
 * Signs the single data item of a UserGetSignDataResponse on a background thread behind a progress
 * dialog. Back on the UI thread it returns the signature through ErrorReporter, shows a success
 * toast, or shows a retry/back alert carrying the failure message. The package-visible fields are
 * there for the retry and back listeners.
 */
package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.SignException;
import cn.org.bjca.signet.sign.SignDataSigner;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.ErrorReporter;

public final class UserSignDataTask extends AsyncTask
{
    private String errorMessage;
    UserGetSignDataResponse response;
    String userCode;
    private String signature;
    private ProgressDialog progressDialog;
    WebView webView;
    String signType;
    String sessionId;
    Activity activity;
    int requestCode;
    private String password;

    public UserSignDataTask() {
        this.userCode = "";
    }

    public UserSignDataTask(final String userCode, final WebView webView, final Activity activity, final UserGetSignDataResponse response, final String sessionId, final int requestCode, final String password) {
        this.userCode = "";
        this.userCode = userCode;
        this.response = response;
        this.webView = webView;
        this.sessionId = sessionId;
        this.password = password;
        this.requestCode = requestCode;
        this.activity = activity;
    }

    /**
     * An empty password fails before any signing. Otherwise signType is copied from the response,
     * and SignDataSigner.signData signs the response's data using its job id, algorithm policy and
     * types.
     */
    private Boolean signData() {
        try {
            if (StringUtils.isEmpty(this.password)) {
                this.errorMessage = "请输入6-12位口令";
                return false;
            }
            this.signType = this.response.getSignType();
            this.signature = SignDataSigner.signData(this.userCode, this.sessionId, this.response.getAlgoPolicy(), this.response.getSignDataJobID(), this.response.getData(), this.password, this.response.getDataType(), this.response.getSignType());
            return true;
        }
        catch (SignException ex) {
            // Only SignException is caught; its message becomes the alert text.
            this.errorMessage = ex.getMessage();
            return false;
        }
    }

    /**
     * Performs the same steps as onPostExecute for a given result.
     */
    private void showResult(final Boolean b) {
        super.onPostExecute((Object)b);
        DialogUtils.dismissProgressDialog(this.progressDialog);
        if (b) {
            PreferenceUtils.putValue(this.activity, "KEY_NO_CERT_FLAG", "");
            PreferenceUtils.putValue(this.activity, "KEY_TMP_PIN", "");
            if (!StringUtils.isEmpty(this.response.getSignDataJobID()) && this.requestCode != -1) {
                new ErrorReporter(this.activity).returnSignResult(this.userCode, this.requestCode, this.response.getAlgoPolicy(), this.signature, this.response.getSignType(), this.response.getSignDataJobID());
            }
            else {
                Toast.makeText((Context)this.activity, (CharSequence)"签名成功", 0).show();
            }
        }
        else {
            final String errorMessage = this.errorMessage;
            Activity activity = this.activity;
            DialogUtils.showAlertDialog(activity, "\u63d0\u793a", errorMessage, "\u91cd\u8bd5", (View.OnClickListener)new RetrySignDataListener(this), "\u8fd4\u56de", (View.OnClickListener)new BackSignDataListener(this));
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
        super.onPostExecute((Object)b);
        // The dialog is dismissed before either outcome is handled.
        DialogUtils.dismissProgressDialog(this.progressDialog);
        if (b) {
            // Both values are cleared only on success; a failure leaves them unchanged.
            PreferenceUtils.putValue(this.activity, "KEY_NO_CERT_FLAG", "");
            PreferenceUtils.putValue(this.activity, "KEY_TMP_PIN", "");
            // The signature is returned only when the response has a job id and requestCode is not
            // -1. For example, an empty job id with requestCode 3 still ends in the toast.
            if (!StringUtils.isEmpty(this.response.getSignDataJobID()) && this.requestCode != -1) {
                new ErrorReporter(this.activity).returnSignResult(this.userCode, this.requestCode, this.response.getAlgoPolicy(), this.signature, this.response.getSignType(), this.response.getSignDataJobID());
            }
            else {
                Toast.makeText((Context)this.activity, (CharSequence)"签名成功", 0).show();
            }
        }
        else {
            final String errorMessage = this.errorMessage;
            Activity activity = this.activity;
            // Both listeners receive this task, so they can use its stored fields.
            DialogUtils.showAlertDialog(activity, "\u63d0\u793a", errorMessage, "\u91cd\u8bd5", (View.OnClickListener)new RetrySignDataListener(this), "\u8fd4\u56de", (View.OnClickListener)new BackSignDataListener(this));
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before doInBackground starts; onPostExecute dismisses it.
        this.progressDialog = DialogUtils.showProgressDialog(this.activity, "请稍候...");
    }
}
