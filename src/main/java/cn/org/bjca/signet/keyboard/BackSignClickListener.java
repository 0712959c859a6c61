/*
 * Handles the back button of the sign-failure alert that SignDataTask shows. It closes the alert
 * and, unless the task's actionType is -1, reports E0001 through ErrorReporter with the task's
 * session id, using actionType as the request code.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.main.ErrorReporter;

final class BackSignClickListener implements View.OnClickListener
{
    private SignDataTask task;

    BackSignClickListener(final SignDataTask task) {
        this.task = task;
    }

    public void onClick(final View view) {
        if (this.task.actionType != -1) {
            DialogUtils.dismissAlertDialog();
            new ErrorReporter(this.task.activity).returnError("", "", this.task.sessionId, "E0001", this.task.actionType);
        }
        else {
            DialogUtils.dismissAlertDialog();
        }
    }
}
