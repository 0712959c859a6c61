/*
 * Runs once the offline keypad holds six digits. It closes the keypad, then starts a
 * SignSubmitTask with the entered PIN and the app, user, session, job, key and extra values
 * captured from DigitKeyClickListener. pinCompleted is already true when the dismiss fires, so the
 * dismiss listener restores window alpha without reporting a cancel.
 */
package cn.org.bjca.signet.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.PopupWindow;

import cn.org.bjca.signet.task.SignSubmitTask;

final class SubmitPinRunnable implements Runnable
{
    private DigitKeyClickListener parent;
    private final PopupWindow window;
    private final Context context;
    private final String userCode;
    private final String sessionId;
    private final String appId;
    private final String keyId;
    private final String extra;
    private final String signDataJobId;
    private final StringBuffer pinBuffer;

    SubmitPinRunnable(final DigitKeyClickListener parent, final PopupWindow window, final Context context, final String appId, final String userCode, final String sessionId, final String signDataJobId, final String keyId, final String extra, final StringBuffer pinBuffer) {
        super();
        this.window = window;
        this.context = context;
        this.appId = appId;
        this.userCode = userCode;
        this.sessionId = sessionId;
        this.signDataJobId = signDataJobId;
        this.keyId = keyId;
        this.extra = extra;
        this.pinBuffer = pinBuffer;
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        // The keypad is dismissed before the submit task starts.
        this.window.dismiss();
        // The PIN is read from the shared buffer at this moment, when the runnable runs, not when
        // it was built.
        new SignSubmitTask(this.context, this.appId, this.userCode, this.sessionId, this.signDataJobId, this.keyId, this.extra, this.pinBuffer.toString()).execute(new Void[]{ null });
    }
}
