/*
 * Handles a tap on the no-certificate prompt. It closes the prompt, clears a NO_CERT marker stored
 * under KEY_NO_CERT_FLAG, and then resumes the main activity's process.
 */
package cn.org.bjca.signet.helper.utils;

import android.app.Activity;
import android.view.View;

import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.main.MSSPMainActivity;

final class ActivityNoCertClickListener implements View.OnClickListener
{
    private final Activity activity;

    ActivityNoCertClickListener(final Activity activity) {
        this.activity = activity;
    }

    public final void onClick(final View view) {
        DialogUtils.dismissPromptDialog();
        // The match ignores case, and any other stored value is left unchanged. The activity must
        // be an MSSPMainActivity, or the cast that follows throws.
        if (PreferenceUtils.getValue(this.activity, "KEY_NO_CERT_FLAG").equalsIgnoreCase("NO_CERT")) {
            PreferenceUtils.putValue(this.activity, "KEY_NO_CERT_FLAG", "");
        }
        ((MSSPMainActivity)this.activity).continueProcess();
    }
}
