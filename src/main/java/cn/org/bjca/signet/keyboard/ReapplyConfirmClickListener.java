/*
 * Confirm handler of the re-apply prompt. It removes the stored offline certificate for certId,
 * closes the prompt, and reports E0001 with the fixed code 1051.
 */
package cn.org.bjca.signet.keyboard;

import android.content.Context;
import android.view.View;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.ErrorReporter;

final class ReapplyConfirmClickListener implements View.OnClickListener
{
    private ReapplyCertClickListener parent;
    private final String certId;
    private final Context context;

    ReapplyConfirmClickListener(final ReapplyCertClickListener parent, final String certId, final Context context) {
        this.certId = certId;
        this.context = context;
    }

    public void onClick(final View view) {
        // The certificate is cleared before the report, so it is already gone when the error
        // result goes out.
        PreferenceUtils.clearOfflineCert(this.certId, this.context);
        DialogUtils.dismissPromptDialog();
        new ErrorReporter(this.context).returnError("", "", "", "E0001", 1051);
    }
}
