/*
 * Builds and shows a six-digit PIN keypad in a PopupWindow. The online variant is anchored to a
 * given view and the offline variant to the activity's decor view. Both load an asset background,
 * dim the host window, and wire the keypad views to listeners that share one PIN buffer and six
 * display fields. The static pinCompleted flag is reset on each show and read by the dismiss
 * listeners to decide whether a close counts as a cancel. The class also offers small factories
 * for styled buttons, a colored line and a key row.
 */
package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;

import java.io.IOException;
import java.io.InputStream;

public class KeyBoardUtils
{
    // Set once a full PIN has been entered, so dismissing the keyboard is not reported as a cancel
    public static boolean pinCompleted = false;

    /**
     * Returns a TextView whose only styling is a background color, so it shows as a solid block
     * sized by its layout params.
     */
    public static TextView getBlueLine(Context context) {
        TextView textView = new TextView(context);
        textView.setBackgroundColor(-16747576);
        return textView;
    }

    /**
     * Creates a button with centered text (gravity 17), 20sp text (unit 2 is COMPLEX_UNIT_SP) and
     * fixed colors. The caller supplies the id that listeners later look up.
     */
    public static Button getButton(final Context context, final int id) {
        final Button button = new Button(context);
        button.setId(id);
        button.setBackgroundColor(-1);
        button.setGravity(17);
        button.setTextColor(-16747576);
        button.setTextSize(2, 20.0f);
        button.setVisibility(0);
        return button;
    }

    /**
     * Differs from getSecondRowButton only in its background color.
     */
    public static Button getFirstRowButton(final Context context, final int id) {
        final Button button = new Button(context);
        button.setId(id);
        button.setBackgroundColor(-657931);
        button.setGravity(17);
        button.setTextColor(-6710887);
        button.setTextSize(2, 20.0f);
        button.setVisibility(0);
        return button;
    }

    public static LinearLayout getKeyArea(final Context context) {
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(-1);
        linearLayout.setGravity(17);
        linearLayout.setOrientation(0);
        return linearLayout;
    }

    public static Button getSecondRowButton(final Context context, final int id) {
        final Button button = new Button(context);
        button.setId(id);
        button.setBackgroundColor(-1381654);
        button.setGravity(17);
        button.setTextColor(-6710887);
        button.setTextSize(2, 20.0f);
        button.setVisibility(0);
        return button;
    }

    /**
     * The attributes must be written back with setAttributes for the alpha to apply. Call this on
     * the UI thread, as the runnables here do through runOnUiThread.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        final WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Shows the online keypad. The signing parameters only pass through to each
     * OnlineDigitKeyClickListener, while requestCode also goes to the dismiss listener for the
     * cancel report.
     */
    public static void showNumKeyBoard(FingerprintManager.AuthenticationResult authenticationResult, final String userCode, final View view, final Activity activity, UserGetSignDataResponse userGetSignDataResponse, String dataType, final int requestCode, final String signAction, final String sessionId, UserSignInitResponse userSignInitResponse, AddSignDataJobResponse jobResponse) {
        final AssetManager assets = activity.getAssets();
        InputStream open = null;
        // Reset before showing, so a PIN completed in an earlier keypad cannot suppress this
        // keypad's cancel report.
        KeyBoardUtils.pinCompleted = false;
        try {
            // A missing asset is ignored, and open stays null.
            open = assets.open("custom_img.jpg");
        }
        catch (IOException ex) {}
        final Drawable drawable = Drawable.createFromStream(open, null);
        try {
            if (open != null) open.close();
        }
        catch (IOException ex) {}
        // This must run before KeyLabelMap.labels is read for the digit keys below.
        KeyLabelMap.init();
        final View linearLayout = KeyboardLayoutFactory.create(activity);
        // Uses wrap-content size (-2) and is focusable, so the popup receives input while shown.
        final PopupWindow popupWindow = new PopupWindow(linearLayout, -2, -2, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new KeyboardTouchInterceptor());
        popupWindow.showAtLocation(view, 80, 0, 0);
        popupWindow.showAsDropDown(view);
        // Dims the host window to 0.7 alpha; the dismiss listener sets it back to 1.0.
        activity.runOnUiThread(new DimBackgroundRunnable(activity));
        // Both of these views only dismiss the popup. The dismiss listener then reports E0006
        // unless the PIN was completed.
        linearLayout.findViewById(537067527).setOnClickListener(new CancelKeyboardClickListener(popupWindow, activity));
        linearLayout.findViewById(536879104).setOnClickListener(new CloseKeyboardClickListener(popupWindow, activity));
        final StringBuffer pinBuffer = new StringBuffer();
        final EditText[] pinFields = new EditText[6];
        // Six display fields at consecutive ids, disabled so they cannot be typed into directly.
        for (int i = 0; i < 6; ++i) {
            pinFields[i] = linearLayout.findViewById(553648128 + i);
            pinFields[i].setEnabled(false);
        }
        final Button[] digitKeys = new Button[10];
        // Ten keys at consecutive ids, each labelled from KeyLabelMap. For example, j = 3 reads
        // the label stored for id 536875011.
        for (int j = 0; j < 10; ++j) {
            digitKeys[j] = linearLayout.findViewById(536875008 + j);
            digitKeys[j].setText(String.valueOf(KeyLabelMap.labels.get(536875008 + j)));
            digitKeys[j].setOnClickListener(new OnlineDigitKeyClickListener(pinBuffer, pinFields, popupWindow, signAction, userCode, view, activity, userGetSignDataResponse, dataType, requestCode, sessionId, userSignInitResponse, jobResponse, authenticationResult));
        }
        // The clear, backspace and digit listeners share pinBuffer and pinFields, so they all edit
        // one PIN.
        linearLayout.findViewById(537067526).setOnClickListener(new ClearPinClickListener(pinBuffer, pinFields));
        linearLayout.findViewById(536879106).setOnClickListener(new BackspaceClickListener(pinBuffer, pinFields));
        linearLayout.findViewById(536870916).setOnClickListener(new OnlineSubmitClickListener(activity, popupWindow, userCode, view));
        popupWindow.setOnDismissListener(new OnlineKeyboardDismissListener(activity, requestCode));
    }

    /**
     * Shows the offline keypad. It uses the same layout and shared PIN state as the online keypad,
     * but digits go to DigitKeyClickListener and a cancel is reported with the fixed code 1051.
     */
    public static void showOfflineSignNumKeyBoard(final Context context, final String appId, final String userCode, final String sessionId, final String signDataJobId, final String keyId, final String extra) {
        // The context must be an Activity, or this cast throws.
        final Activity activity = (Activity)context;
        final AssetManager assets = activity.getAssets();
        InputStream open = null;
        KeyBoardUtils.pinCompleted = false;
        try {
            open = assets.open("custom_img.jpg");
        }
        catch (IOException ex) {}
        final Drawable drawable = Drawable.createFromStream(open, null);
        try {
            if (open != null) open.close();
        }
        catch (IOException ex) {}
        KeyLabelMap.init();
        final View linearLayout = KeyboardLayoutFactory.create(activity);
        // Hidden with View.INVISIBLE (4), which keeps the view's space in its row.
        linearLayout.findViewById(536870916).setVisibility(4);
        final PopupWindow window = new PopupWindow(linearLayout, -2, -2, true);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setTouchInterceptor(new KeyboardTouchInterceptor());
        window.setBackgroundDrawable(drawable);
        // Gravity 80 is Gravity.BOTTOM, and the decor view serves as the anchor because no target
        // view is passed in.
        window.showAtLocation(activity.getWindow().getDecorView(), 80, 0, 0);
        window.showAsDropDown(activity.getWindow().getDecorView());
        activity.runOnUiThread(new DimBackgroundRunnable(context));
        linearLayout.findViewById(537067527).setOnClickListener(new CancelKeyboardClickListener(window, context));
        linearLayout.findViewById(536879104).setOnClickListener(new CloseKeyboardClickListener(window, context));
        final StringBuffer pinBuffer = new StringBuffer();
        final EditText[] pinFields = new EditText[6];
        for (int i = 0; i < 6; ++i) {
            pinFields[i] = linearLayout.findViewById(553648128 + i);
            pinFields[i].setEnabled(false);
        }
        final Button[] digitKeys = new Button[10];
        for (int j = 0; j < 10; ++j) {
            digitKeys[j] = linearLayout.findViewById(536875008 + j);
            digitKeys[j].setText(String.valueOf(KeyLabelMap.labels.get(536875008 + j)));
            digitKeys[j].setOnClickListener(new DigitKeyClickListener(pinBuffer, pinFields, window, context, appId, userCode, sessionId, signDataJobId, keyId, extra));
        }
        linearLayout.findViewById(537067526).setOnClickListener(new ClearPinClickListener(pinBuffer, pinFields));
        linearLayout.findViewById(536879106).setOnClickListener(new BackspaceClickListener(pinBuffer, pinFields));
        // appId is passed in as the certId that ReapplyConfirmClickListener clears.
        linearLayout.findViewById(536870916).setOnClickListener(new ReapplyCertClickListener(context, appId, context));
        // The same context fills both roles: it is cast to reach the UI thread and serves as the
        // ErrorReporter context.
        window.setOnDismissListener(new OfflineKeyboardDismissListener(context, context));
    }
}
