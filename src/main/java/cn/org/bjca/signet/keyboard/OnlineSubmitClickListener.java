package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

/**
 * The online keyboard's confirm key. The PIN goes on by itself at the sixth digit, so a press
 * while the keyboard is still open only tells the user the PIN is incomplete.
 */
final class OnlineSubmitClickListener implements View.OnClickListener
{
    private final Activity activity;

    OnlineSubmitClickListener(final Activity activity, final PopupWindow popupWindow, final String userCode, final View view) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        Toast.makeText(this.activity, "请输入六位口令", Toast.LENGTH_SHORT).show();
    }
}
