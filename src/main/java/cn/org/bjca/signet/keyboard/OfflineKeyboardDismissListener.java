/*
 * Runs when the offline keypad closes. It restores full window alpha on the UI thread and, if no
 * full PIN was entered, reports E0006 with the fixed code 1051.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.content.Context;
import android.widget.PopupWindow;

import cn.org.bjca.signet.main.ErrorReporter;

final class OfflineKeyboardDismissListener implements PopupWindow.OnDismissListener
{
    private final Context activity;
    private final Context context;

    OfflineKeyboardDismissListener(final Context activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onDismiss() {
        ((Activity)this.activity).runOnUiThread(new RestoreBackgroundRunnable(this, this.activity));
        // This is true only after DigitKeyClickListener saw the sixth digit, so a submit-triggered
        // dismiss is not reported.
        if (!KeyBoardUtils.pinCompleted) {
            new ErrorReporter(this.context).returnError("", "", "", "E0006", 1051);
        }
    }
}
