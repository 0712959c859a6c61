/*
 * Shows and closes the SDK's dialogs. The alert, prompt, cancel and password dialogs each have a
 * static field, so showing one first closes the previous dialog of that kind. show builds a
 * non-cancelable alert and attaches View listeners to its buttons. close dismisses only a dialog
 * that is showing, and dismiss closes all four kinds, as MSSPMainActivity does in onDestroy. The
 * password dialog leads either into SignDataTask or, on cancel, into ErrorReporter.
 */
package cn.org.bjca.signet.helper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.keyboard.SignDataTask;
import cn.org.bjca.signet.main.ErrorReporter;

/** The SDK's dialogs; at most one of each kind is shown at a time. */
public final class DialogUtils {
    /**
     * Each field holds the open dialog of its kind, or null after close. They are static, so a
     * dialog opened from one Activity stays referenced here until it is dismissed.
     */
    private static Dialog alertDialog;
    private static Dialog promptDialog;
    private static Dialog cancelDialog;
    private static Dialog passwordDialog;

    private DialogUtils() {
    }

    /**
     * Not cancelable, so back presses and outside taps leave it open. The caller keeps the
     * returned dialog and later passes it to dismissProgressDialog.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String msg) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog(ProgressDialog dialog) {
        close(dialog);
    }

    public static void showAlertDialog(Activity activity, String title, String msg, String btn1, View.OnClickListener listener1, String btn2, View.OnClickListener listener2) {
        // Closing the old alert first stops a second one from stacking on top while the field
        // loses track of the first.
        dismissAlertDialog();
        alertDialog = show(activity, title, msg, btn1, listener1, btn2, listener2);
    }

    public static void dismissAlertDialog() {
        alertDialog = close(alertDialog);
    }

    public static void showPromptDialog(Activity activity, String title, String msg, String btn, View.OnClickListener listener) {
        dismissPromptDialog();
        promptDialog = show(activity, title, msg, btn, listener, null, null);
    }

    public static void dismissPromptDialog() {
        promptDialog = close(promptDialog);
    }

    /** Tells that this device holds no certificate yet; OK goes on with the MSSPMainActivity flow. */
    public static void showNoCertDialog(Activity activity) {
        showPromptDialog(activity, "提示", "本机还没有证书，请设置六位数字口令", "确定", new ActivityNoCertClickListener(activity));
    }

    /** Asks whether to leave the SDK screen; yes returns E0006 with requestCode. */
    public static void showCancelDialog(Activity activity, int requestCode) {
        dismissCancelDialog();
        cancelDialog = show(activity, "提示", "确定取消本次操作吗？", "确定", new ReportErrorClickListener(activity, requestCode), "取消", view -> dismissCancelDialog());
    }

    public static void dismissCancelDialog() {
        cancelDialog = close(cancelDialog);
    }

    public static void dismiss() {
        dismissAlertDialog();
        dismissPromptDialog();
        dismissCancelDialog();
        passwordDialog = close(passwordDialog);
    }

    /** Six-digit password entry, then SignDataTask; cancel returns E0006 with actionType. */
    public static void showPasswordDialog(final String userId, final WebView webView, final Activity activity, Object unused, final String signDataType, final int actionType, final String sessionId, Object unused2, final AddSignDataJobResponse jobResponse) {
        final EditText input = new EditText(activity);
        // The number class with the password variation masks the digits, and the length filter
        // caps input at six characters.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        close(passwordDialog);
        // OK passes the typed text to a new SignDataTask, and cancel reports E0006 through
        // ErrorReporter. Both are builder buttons, so the dialog closes after either click.
        passwordDialog = new AlertDialog.Builder(activity).setTitle("请输入六位口令").setView(input).setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> new SignDataTask(activity, input.getText().toString(), userId, signDataType, jobResponse, webView, actionType, sessionId).execute())
                .setNegativeButton("取消", (dialog, which) -> new ErrorReporter(activity).returnError("", "", sessionId, "E0006", actionType))
                .show();
    }

    // The buttons get the View listeners themselves, so a click closes nothing by itself.
    private static Dialog show(Activity activity, String title, String msg, String btn1, View.OnClickListener listener1, String btn2, View.OnClickListener listener2) {
        // getButton returns the buttons only after the dialog is shown, so the real listeners are
        // attached after builder.show().
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(btn1, null);
        if (btn2 != null) {
            builder.setNegativeButton(btn2, null);
        }
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener1);
        // Matches the check above: when there is no second label, there is no negative button to
        // wire.
        if (btn2 != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(listener2);
        }
        return dialog;
    }

    /**
     * Returns null so callers can write field = close(field) and clear the reference in the same
     * step. A null or hidden dialog is left alone.
     */
    private static Dialog close(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return null;
    }
}
