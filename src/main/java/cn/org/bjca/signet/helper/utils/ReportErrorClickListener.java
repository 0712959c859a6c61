package cn.org.bjca.signet.helper.utils;

import android.app.Activity;
import android.view.View;

import cn.org.bjca.signet.main.ErrorReporter;

final class ReportErrorClickListener implements View.OnClickListener
{
    private final Activity activity;
    private final int requestCode;

    ReportErrorClickListener(final Activity activity, final int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * Closes the cancel dialog first, then reports E0006 with the request code given at
     * construction.
     */
    public final void onClick(final View view) {
        DialogUtils.dismissCancelDialog();
        new ErrorReporter(this.activity).returnError("", "", "", "E0006", this.requestCode);
    }
}
