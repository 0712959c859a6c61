package cn.org.bjca.signet.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

final class CancelKeyboardClickListener implements View.OnClickListener
{
    private final PopupWindow window;
    private final Context context;

    CancelKeyboardClickListener(final PopupWindow window, final Context context) {
        this.window = window;
        this.context = context;
    }

    /**
     * Closes the keyboard. Its dismiss listener reports the cancel: E0006 with the fixed offline
     * code 1051, or online with the request code.
     */
    public void onClick(final View view) {
        this.window.dismiss();
    }
}
