package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.content.Context;

/**
 * Dims the host window to 0.7 alpha while a keyboard is shown. The context must be an
 * Activity.
 */
final class DimBackgroundRunnable implements Runnable
{
    private final Context context;

    DimBackgroundRunnable(final Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        KeyBoardUtils.setBackgroundAlpha((Activity)this.context, 0.7f);
    }
}
