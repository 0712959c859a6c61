/*
 * Handles the offline keypad view that asks for a new certificate. It shows a prompt dialog whose
 * confirm button clears the stored offline certificate and reports the outcome.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

final class ReapplyCertClickListener implements View.OnClickListener
{
    private final Context context;
    private final String certId;
    private final Context appContext;

    ReapplyCertClickListener(final Context context, final String certId, final Context appContext) {
        this.context = context;
        this.certId = certId;
        this.appContext = appContext;
    }

    public void onClick(final View view) {
        // The context must be an Activity for the dialog. certId and appContext are handed on to
        // the confirm handler.
        DialogUtils.showPromptDialog((Activity)this.context, "提示", "请重新申请离线证书", "确定", new ReapplyConfirmClickListener(this, this.certId, this.appContext));
    }
}
