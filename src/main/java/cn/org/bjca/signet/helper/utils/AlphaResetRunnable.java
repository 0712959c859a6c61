/*
 * Runnable that, when run, passes the activity given at construction and the value 1.0f to
 * DialogUtils.access$1000.
 */
package cn.org.bjca.signet.helper.utils;

import android.app.Activity;

final class AlphaResetRunnable implements Runnable
{
    private DialogCloseTask task;

    private final Activity activity;

    AlphaResetRunnable(final DialogCloseTask task, final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DialogUtils.access$1000(this.activity, 1.0f);
    }
}
