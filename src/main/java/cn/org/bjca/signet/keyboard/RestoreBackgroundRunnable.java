/*
 * Runnable that sets the window of its context back to full alpha, undoing the 0.7 dimming applied
 * while a keypad is shown.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.content.Context;

final class RestoreBackgroundRunnable implements Runnable
{
    private OfflineKeyboardDismissListener parent;
    private final Context activity;

    RestoreBackgroundRunnable(final OfflineKeyboardDismissListener parent, final Context activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The context must be an Activity, or this cast throws.
        KeyBoardUtils.setBackgroundAlpha((Activity)this.activity, 1.0f);
    }
}
