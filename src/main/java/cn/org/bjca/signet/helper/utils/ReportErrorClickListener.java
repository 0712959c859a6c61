package cn.org.bjca.signet.helper.utils;

import android.app.Activity;
import android.view.View;

import cn.org.bjca.signet.main.ErrorReporter;

final class ReportErrorClickListener implements View.OnClickListener
{
    private final Activity activity;
    private final int errorCode;

    ReportErrorClickListener(final Activity activity, final int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    /**
     * Closes the cancel dialog first, then reports E0006 with the error code given at
     * construction.
     */
    public final void onClick(final View view) {
        DialogUtils.dismissCancelDialog();
        new ErrorReporter(this.activity).returnError("", "", "", "E0006", this.errorCode);
    }
}
