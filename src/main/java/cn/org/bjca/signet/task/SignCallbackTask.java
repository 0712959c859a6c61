/*
 * Posts a session-finish request on a background thread through SignSubmitTask.post and turns any
 * failure into a message string. On the main thread it then reports either an empty sign result or
 * an E0001 error through ErrorReporter, using the stored action type and session id.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.os.AsyncTask;

import cn.org.bjca.signet.SignException;
import cn.org.bjca.signet.main.ErrorReporter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Action 1050: once the job is signed, tells the server the session is finished, then returns
 * the outcome to the caller.
 */
public final class SignCallbackTask extends AsyncTask<Void, Void, String>
{
    private final Activity activity;
    private final String userId;
    private final String sessionId;
    private final int actionType;

    public SignCallbackTask(final Activity activity, final String password, final String userId, final String sessionId, final int actionType) {
        this.activity = activity;
        this.userId = userId;
        this.sessionId = sessionId;
        this.actionType = actionType;
    }

    /**
     * Returns null on success, else the message for the caller.
     */
    @Override
    protected String doInBackground(final Void... voids) {
        try {
            // The response body is unused; only whether post throws matters.
            SignSubmitTask.post("/signet/finishSession", new JSONObject().put("sessionId", this.sessionId).put("userId", this.userId));
            return null;
        }
        catch (SignException ex) {
            // Server errors arrive here with the server's errMsg; JSON and network failures fall
            // to the generic message below.
            return ex.getMessage();
        }
        catch (Exception ex) {
            return "网络异常";
        }
    }

    @Override
    protected void onPostExecute(final String error) {
        if (error == null) {
            // Success reports an empty list of sign data rather than null.
            new ErrorReporter(this.activity).returnSignResults(this.userId, this.actionType, null, new ArrayList<>(), null, this.sessionId);
        }
        else {
            // Every failure, whether from the server or the network, uses code E0001.
            new ErrorReporter(this.activity).returnError(this.userId, error, this.sessionId, "E0001", this.actionType);
        }
    }
}
