/*
 * Runs when the online keypad closes. It restores full window alpha on the UI thread and reports
 * E0006 with the request code given at construction.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.widget.PopupWindow;

import cn.org.bjca.signet.main.ErrorReporter;

final class OnlineKeyboardDismissListener implements PopupWindow.OnDismissListener
{
    private final Activity activity;
    private final int requestCode;

    OnlineKeyboardDismissListener(final Activity activity, final int requestCode) {
        super();
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onDismiss() {
        this.activity.runOnUiThread(new RestoreBackgroundRunnable(null, this.activity));
        // The report is skipped once pinCompleted is set, so only a close before a full PIN counts
        // as a cancel.
        if (!KeyBoardUtils.pinCompleted) {
            new ErrorReporter(this.activity).returnError("", "", "", "E0006", this.requestCode);
        }
    }
}
