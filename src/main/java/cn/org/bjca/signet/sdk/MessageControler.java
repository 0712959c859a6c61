/*
 * Turns an SDK result Intent into a call on the calling Activity's SignetCallBack. It ignores
 * Intents without the SDK marker and Activities that do not implement the interface. Code 1051
 * goes to offlineSignCallBack; every other code builds a ResultEntity and is routed to
 * registerCallBack, findBackUserCallBack or, by default, signDataCallBack.
 */
package cn.org.bjca.signet.sdk;

import android.app.Activity;
import android.content.Intent;

import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.main.ErrorReporter;
import cn.org.bjca.signet.main.MSSPMainActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Hands an SDK result (an Intent from ErrorReporter) to the matching SignetCallBack method. */
public final class MessageControler {

    private MessageControler() {
    }

    public static void messageHandle(Activity activity, Intent intent) {
        // Other results (e.g. a file chooser's) carry no marker and are not the SDK's.
        if (intent == null || !intent.getBooleanExtra(ErrorReporter.MARKER, false)
                || !(activity instanceof SignetCallBack)) {
            return;
        }
        SignetCallBack callBack = (SignetCallBack) activity;
        // Reads as 0 when the extra is absent, which falls through to signDataCallBack unless 0
        // equals one of the MSSPMainActivity codes.
        int code = intent.getIntExtra(ErrorReporter.CODE, 0);
        String status = intent.getStringExtra(ErrorReporter.STATUS);
        String msg = intent.getStringExtra(ErrorReporter.MSG);
        // Offline results carry a job id instead of a user id or sign data, so they skip the JSON
        // parse below.
        if (code == 1051) {
            callBack.offlineSignCallBack(new OfflineSignResultEntity(status, msg, intent.getStringExtra(ErrorReporter.JOB_ID)));
            return;
        }
        String infos = intent.getStringExtra(ErrorReporter.SIGN_DATA_INFOS);
        // The extra is parsed with Gson as a JSON array of SignDataInfos; when it is absent the
        // list is null, not empty, and malformed JSON makes Gson throw out of this method.
        ResultEntity entity = new ResultEntity(status, msg, intent.getStringExtra(ErrorReporter.USER_ID),
                infos == null ? null : new Gson().<List<SignDataInfos>>fromJson(infos, new TypeToken<List<SignDataInfos>>() {}.getType()));
        if (code == MSSPMainActivity.REGISTER) {
            callBack.registerCallBack(entity);
        } else if (code == MSSPMainActivity.FIND_BACK) {
            callBack.findBackUserCallBack(entity);
        } else {
            callBack.signDataCallBack(entity);
        }
    }
}
