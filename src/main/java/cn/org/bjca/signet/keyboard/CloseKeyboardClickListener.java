package cn.org.bjca.signet.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import cn.org.bjca.signet.main.ErrorReporter;

final class CloseKeyboardClickListener implements View.OnClickListener
{
    private final PopupWindow window;
    private final Context context;

    CloseKeyboardClickListener(final PopupWindow window, final Context context) {
        this.window = window;
        this.context = context;
    }

    /**
     * Closes the keyboard, then reports E0006 with the fixed offline code 1051, the same as the
     * cancel area.
     */
    public void onClick(final View view) {
        this.window.dismiss();
        new ErrorReporter(this.context).returnError("", "", "", "E0006", 1051);
    }
}
