package cn.org.bjca.signet.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

final class CloseKeyboardClickListener implements View.OnClickListener
{
    private final PopupWindow window;
    private final Context context;

    CloseKeyboardClickListener(final PopupWindow window, final Context context) {
        this.window = window;
        this.context = context;
    }

    /**
     * Closes the keyboard, the same as the cancel area: its dismiss listener reports the cancel.
     */
    public void onClick(final View view) {
        this.window.dismiss();
    }
}
