/*
 * Handles the retry button of SignDataTask's failure alert. It closes the alert and reopens input
 * from the task's stored fields: a password dialog for an AUTH action, otherwise the online
 * numeric keypad. For action type 1050 the keypad gets userSignDataFinish, and for any other type
 * it gets userSignData.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

final class RetrySignClickListener implements View.OnClickListener
{
    private SignDataTask task;

    RetrySignClickListener(final SignDataTask task) {
        this.task = task;
    }

    public void onClick(final View view) {
        DialogUtils.dismissAlertDialog();
        // AUTH is checked first, so an AUTH task with type 1050 still gets the password dialog. A
        // null signAction just fails the equalsIgnoreCase check.
        if ("AUTH".equalsIgnoreCase(this.task.signAction)) {
            DialogUtils.showPasswordDialog(this.task.userId, this.task.webView, this.task.activity, null, this.task.signDataType, this.task.actionType, this.task.sessionId, null, this.task.jobResponse);
        }
        else if (this.task.actionType == 1050) {
            KeyBoardUtils.showNumKeyBoard(null, this.task.userId, this.task.webView, this.task.activity, null, this.task.signDataType, this.task.actionType, "userSignDataFinish", this.task.sessionId, null, this.task.jobResponse);
        }
        else {
            KeyBoardUtils.showNumKeyBoard(null, this.task.userId, this.task.webView, this.task.activity, null, this.task.signDataType, this.task.actionType, "userSignData", this.task.sessionId, null, this.task.jobResponse);
        }
    }
}
