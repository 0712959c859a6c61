/*
 * Handles one digit key of the offline PIN keypad. Each press masks the next display field and
 * appends the key's label to a buffer shared with the clear and backspace handlers. The press that
 * brings the buffer to six characters marks the PIN complete and schedules SubmitPinRunnable with
 * the stored signing values.
 */
package cn.org.bjca.signet.keyboard;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

final class DigitKeyClickListener implements View.OnClickListener
{
    private final StringBuffer pinBuffer;
    private final EditText[] pinFields;
    private final PopupWindow window;
    private final String userCode;
    private final String sessionId;
    private final String signDataJobId;
    private final String keyId;
    private final String extra;
    private final Context context;
    private final String appId;

    DigitKeyClickListener(final StringBuffer pinBuffer, final EditText[] pinFields, final PopupWindow window, final Context context, final String appId, final String userCode, final String sessionId, final String signDataJobId, final String keyId, final String extra) {
        this.pinBuffer = pinBuffer;
        this.pinFields = pinFields;
        this.window = window;
        this.context = context;
        this.appId = appId;
        this.userCode = userCode;
        this.sessionId = sessionId;
        this.signDataJobId = signDataJobId;
        this.keyId = keyId;
        this.extra = extra;
    }

    public void onClick(final View view) {
        // This guard keeps the field index within 0..5, so no field is written once six digits
        // exist.
        if (this.pinBuffer.length() < 6) {
            this.pinFields[this.pinBuffer.length()].setText("*");
        }
        // The appended text is the same label that KeyBoardUtils set on this key from KeyLabelMap.
        this.pinBuffer.append(KeyLabelMap.labels.get(view.getId()));
        // Submit once all six digits have been entered
        if (this.pinBuffer.length() == 6) {
            // This is set before the delayed dismiss so the dismiss listener does not treat the
            // close as a cancel.
            KeyBoardUtils.pinCompleted = true;
            // The runnable is posted 100 ms later on a Handler bound to the current thread's
            // looper, and it reads the buffer only when it runs.
            new Handler().postDelayed(new SubmitPinRunnable(this, this.window, this.context, this.appId, this.userCode, this.sessionId, this.signDataJobId, this.keyId, this.extra, this.pinBuffer), 100L);
        }
    }
}
