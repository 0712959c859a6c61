/*
 * Runs one offline sign job. doInBackground looks up the user id stored for the appId, fetches the
 * job's data, signs it with SignDataSigner using the PIN and submits the signature, every request
 * going through post. It returns null or an error message, and onPostExecute reports that on the
 * main thread through returnOfflineSignResult with the job id. post is shared with
 * SignCallbackTask.
 */
package cn.org.bjca.signet.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.SignException;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.main.ErrorReporter;
import cn.org.bjca.signet.sdk.SignetSDKInstance;
import cn.org.bjca.signet.sign.SignDataSigner;

import org.json.JSONObject;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Offline signing: fetches the job's data, signs it with the offline certificate kept for the
 * appId (the user registered under it) unlocked by the PIN, submits the signature, and returns the
 * outcome with code 1051.
 */
public final class SignSubmitTask extends AsyncTask<Void, Void, String>
{
    /**
     * One static client serves every request from both task classes, so its connection pool is
     * reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final String appId;
    private final String signDataJobId;
    private final String pin;

    public SignSubmitTask(final Context context, final String appId, final String userCode, final String sessionId, final String signDataJobId, final String keyId, final String extra, final String pin) {
        this.context = context;
        this.appId = appId;
        this.signDataJobId = signDataJobId;
        this.pin = pin;
    }

    /**
     * Posts JSON to the certificate server; an errCode other than "0" becomes a SignException
     * with the server's errMsg.
     */
    public static JSONObject post(final String path, final JSONObject body) throws Exception {
        // The path is appended to the base with no separator added, so it must begin with a slash.
        final Request request = new Request.Builder().url(SignetSDKInstance.serverUrl() + path).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        // try-with-resources closes the response even when parsing or the errCode check throws.
        try (Response response = client.newCall(request).execute()) {
            final JSONObject json = new JSONObject(response.body().string());
            // A missing errCode reads as an empty string and so counts as failure.
            if (!"0".equals(json.optString("errCode"))) {
                throw new SignException(json.optString("errMsg", "请求失败"));
            }
            return json;
        }
    }

    /**
     * Returns null on success, else the message for the caller.
     */
    @Override
    protected String doInBackground(final Void... voids) {
        // The signing identity comes from the offline certificate entry for this appId.
        final String userId = PreferenceUtils.getValue(this.context, "KEY_OFFLINE_CERT_" + this.appId);
        if (StringUtils.isEmpty(userId)) {
            return "离线证书不存在";
        }
        try {
            final JSONObject job = post("/signet/getJob", new JSONObject().put("signDataJobId", this.signDataJobId));
            final SignDataInfos info = new SignDataInfos();
            // getString throws JSONException when data is absent, which ends in the generic
            // network message.
            info.setData(job.getString("data"));
            // Signs the single item in place; a wrong PIN or a missing key arrives as
            // SignException and its message is returned.
            SignDataSigner.signDataInfos(Collections.singletonList(info), userId, null, null, null, this.pin, null, null);
            // The signature is read back from the same item the signer filled.
            post("/signet/submitJob", new JSONObject().put("signDataJobId", this.signDataJobId).put("userId", userId).put("signature", info.getSignature()));
            return null;
        }
        catch (SignException ex) {
            return ex.getMessage();
        }
        catch (Exception ex) {
            return "网络异常";
        }
    }

    @Override
    protected void onPostExecute(final String error) {
        if (error == null) {
            new ErrorReporter(this.context).returnOfflineSignResult("0000", "签名成功", this.signDataJobId);
        }
        else {
            new ErrorReporter(this.context).returnOfflineSignResult("E0001", error, this.signDataJobId);
        }
    }
}
