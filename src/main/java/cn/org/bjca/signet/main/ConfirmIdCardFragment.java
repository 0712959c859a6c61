/*
 * Builds the ID card confirmation screen in code and fills it with the recognised data. onAttach
 * resolves the front and back picture paths from the random suffixes saved in preferences during
 * capture and takes the host MSSPMainActivity. onCreateView lays out a title bar, a tip line, a
 * white panel of picture, name, number and period rows, and two actions, all sized as fractions of
 * the display. onActivityCreated, which runs after the views exist, loads the pictures, copies the
 * fields from CaptureIdCardActivity.idCardInfo and attaches the cancel, confirm and retake
 * listeners. Each of these listeners calls back into mainActivity.
 */
package cn.org.bjca.signet.main;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.org.bjca.signet.PreferenceUtils;

@SuppressLint({"NewApi"})
public final class ConfirmIdCardFragment extends Fragment {
    private LinearLayout rootLayout;
    // This initializer runs at construction, before the fragment is attached, when getActivity()
    // returns null; onAttach assigns the real host, and the listeners read the field only after
    // that.
    MSSPMainActivity mainActivity = (MSSPMainActivity) getActivity();
    private Button confirmButton;
    private ImageView negativePicView;
    private TextView cancelView;
    private TextView nameView;
    private TextView cardNumView;
    private TextView periodView;
    private ImageView positivePicView;
    private TextView retakeView;
    private String negativePicPath;
    private String positivePicPath;
    // Set in onAttach and used by onCreateView to build every view, so the lifecycle order
    // onAttach then onCreateView is required.
    private android.content.Context context;

    // Row separator: a blank TextView coloured like the root background; callers give it a height
    // of 2 px through LayoutParams.
    private static View createDivider(Context context) {
        TextView divider = new TextView(context);
        divider.setBackgroundColor(0xFFF6F6F6);
        divider.setPadding(20, 0, 20, 0);
        return divider;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // BitmapFactory.decodeFile returns null when the file cannot be read, which leaves that
        // ImageView empty.
        positivePicView.setImageBitmap(BitmapFactory.decodeFile(positivePicPath));
        negativePicView.setImageBitmap(BitmapFactory.decodeFile(negativePicPath));
        cancelView.setOnClickListener(new ConfirmCancelListener(this));
        nameView.setText(CaptureIdCardActivity.idCardInfo.getName());
        cardNumView.setText(CaptureIdCardActivity.idCardInfo.getCardNum());
        periodView.setText(CaptureIdCardActivity.idCardInfo.getPeriod());
        confirmButton.setOnClickListener(new ConfirmNextListener(this));
        retakeView.setOnClickListener(new RetakeListener(this));
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
        // The names repeat the prefixes CaptureIdCardHandler passes to saveBitmap, plus .jpg; the
        // paths are fixed at attach time from the suffixes stored then.
        positivePicPath = activity.getFilesDir().getPath() + "/ID_CARD_PIC_POSITIVE" + PreferenceUtils.getValue(activity, "TMP_POSPIC_RANDOM") + ".jpg";
        negativePicPath = activity.getFilesDir().getPath() + "/ID_CARD_PIC_NEGTIVE" + PreferenceUtils.getValue(activity, "TMP_NEGPIC_RANDOM") + ".jpg";
        mainActivity = (MSSPMainActivity) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new LinearLayout(context);
        // In these LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT; orientation 1 is
        // vertical and 0 horizontal, and gravity 17 is CENTER and 3 is LEFT.
        rootLayout.setLayoutParams(new LayoutParams(-1, -1));
        rootLayout.setOrientation(1);
        rootLayout.setBackgroundColor(0xFFF6F6F6);
        // Every size below is a pixel fraction of the display; for example, on a 1080x1920 display
        // the title bar is 144 px high (0.075 * 1920).
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setLayoutParams(new LayoutParams(screenWidth, (int) (0.075d * ((double) screenHeight))));
        titleBar.setBackgroundColor(0xFF0073C8);
        titleBar.setOrientation(0);
        titleBar.setGravity(17);
        cancelView = new TextView(context);
        cancelView.setPadding(10, 10, 10, 10);
        cancelView.setText("\u53d6\u6d88");
        cancelView.setTextColor(-1);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so text sizes scale with the user's font setting;
        // text colour -1 is white.
        cancelView.setTextSize(2, 18.0f);
        cancelView.setGravity(17);
        // Cancel and the empty right spacer take 15% each and the title 70%, so the slots fill the
        // width: 162 + 756 + 162 = 1080 on a 1080 px screen.
        int sideWidth = (int) (0.15d * ((double) screenWidth));
        titleBar.addView(cancelView, new LayoutParams(sideWidth, -1));
        TextView titleText = new TextView(context);
        titleText.setPadding(10, 10, 10, 10);
        titleText.setText("\u786e\u8ba4\u8eab\u4efd\u4fe1\u606f");
        titleText.setTextColor(-1);
        titleText.setTextSize(2, 20.0f);
        titleText.setGravity(17);
        titleBar.addView(titleText, new LayoutParams((int) (0.7d * ((double) screenWidth)), -1));
        TextView rightSpacer = new TextView(context);
        titleBar.addView(rightSpacer, new LayoutParams(sideWidth, -1));
        rootLayout.addView(titleBar);
        TextView tipText = new TextView(context);
        // 15% of the height, for example 288 px on 1920; it is reused as the height of the picture
        // row.
        int tipHeight = (int) (((double) screenHeight) * 0.15d);
        tipText.setLayoutParams(new LayoutParams(screenWidth, tipHeight));
        tipText.setGravity(17);
        tipText.setText("\u8bf7\u6838\u5bf9\u8bc6\u522b\u7684\u8eab\u4efd\u4fe1\u606f\u662f\u5426\u6b63\u786e");
        tipText.setTextColor(-6776680);
        tipText.setTextSize(2, 14.0f);
        rootLayout.addView(tipText);
        LinearLayout fieldContainer = new LinearLayout(context);
        fieldContainer.setBackgroundColor(-1);
        // White panel holding the picture row, three text rows of fieldHeight and four dividers.
        fieldContainer.setLayoutParams(new LayoutParams(screenWidth, (int) (((double) screenHeight) * 0.39d)));
        fieldContainer.setOrientation(1);
        fieldContainer.setGravity(17);
        LinearLayout imageRow = new LinearLayout(context);
        imageRow.setOrientation(0);
        imageRow.setGravity(3);
        TextView imgLabel = new TextView(context);
        imgLabel.setText("\u8bc1\u4ef6\u7167");
        imgLabel.setTextColor(-6776680);
        imgLabel.setPadding(40, 60, 20, 20);
        imgLabel.setTextSize(2, 14.0f);
        imgLabel.setGravity(3);
        // A quarter of the width is the label column in every row and also the width of each
        // picture, so labels line up; for example, 270 px on 1080.
        int imageWidth = (int) (0.25d * ((double) screenWidth));
        imageRow.addView(imgLabel, new LayoutParams(imageWidth, -1));
        // The front-side crop (positive) is shown first and the back-side crop (negative) next to
        // it.
        positivePicView = new ImageView(context);
        LayoutParams posParams = new LayoutParams(imageWidth, -1);
        posParams.setMargins(0, 20, 20, 20);
        imageRow.addView(positivePicView, posParams);
        negativePicView = new ImageView(context);
        LayoutParams negParams = new LayoutParams(imageWidth, -1);
        negParams.setMargins(10, 20, 20, 20);
        imageRow.addView(negativePicView, negParams);
        fieldContainer.addView(imageRow, new LayoutParams(screenWidth, tipHeight));
        fieldContainer.addView(createDivider(context), new LayoutParams(screenWidth, 2));
        LinearLayout nameRow = new LinearLayout(context);
        nameRow.setOrientation(0);
        nameRow.setGravity(3);
        TextView nameLabel = new TextView(context);
        nameLabel.setText("\u59d3\u540d");
        nameLabel.setTextColor(-6776680);
        nameLabel.setPadding(40, 40, 20, 20);
        nameLabel.setTextSize(2, 14.0f);
        nameLabel.setGravity(3);
        nameRow.addView(nameLabel, new LayoutParams(imageWidth, -1));
        nameView = new TextView(context);
        nameView.setTextColor(-6776680);
        nameView.setPadding(40, 40, 20, 20);
        nameView.setTextSize(2, 14.0f);
        nameView.setGravity(3);
        // Value views wrap their text width and fill the row height.
        nameRow.addView(nameView, new LayoutParams(-2, -1));
        // 8% of the height, for example 153 px on 1920; it is also used as the confirm button's
        // height.
        int fieldHeight = (int) (((double) screenHeight) * 0.08d);
        fieldContainer.addView(nameRow, new LayoutParams(screenWidth, fieldHeight));
        fieldContainer.addView(createDivider(context), new LayoutParams(screenWidth, 2));
        LinearLayout idRow = new LinearLayout(context);
        idRow.setOrientation(0);
        idRow.setGravity(3);
        TextView idLabel = new TextView(context);
        idLabel.setText("\u8bc1\u4ef6\u53f7");
        idLabel.setTextColor(-6776680);
        idLabel.setPadding(40, 40, 20, 20);
        idLabel.setTextSize(2, 14.0f);
        idLabel.setGravity(3);
        idRow.addView(idLabel, new LayoutParams(imageWidth, -1));
        cardNumView = new TextView(context);
        cardNumView.setTextColor(-6776680);
        cardNumView.setPadding(40, 40, 20, 20);
        cardNumView.setTextSize(2, 14.0f);
        cardNumView.setGravity(3);
        idRow.addView(cardNumView, new LayoutParams(-2, -1));
        fieldContainer.addView(idRow, new LayoutParams(screenWidth, fieldHeight));
        fieldContainer.addView(createDivider(context), new LayoutParams(screenWidth, 2));
        LinearLayout periodRow = new LinearLayout(context);
        periodRow.setOrientation(0);
        periodRow.setGravity(3);
        TextView periodLabel = new TextView(context);
        periodLabel.setText("\u6709\u6548\u671f");
        periodLabel.setTextColor(-6776680);
        periodLabel.setPadding(40, 40, 20, 20);
        periodLabel.setTextSize(2, 14.0f);
        periodLabel.setGravity(3);
        periodRow.addView(periodLabel, new LayoutParams(imageWidth, -1));
        periodView = new TextView(context);
        periodView.setTextColor(-6776680);
        periodView.setPadding(40, 40, 20, 20);
        periodView.setTextSize(2, 14.0f);
        periodView.setGravity(3);
        periodRow.addView(periodView, new LayoutParams(-2, -1));
        fieldContainer.addView(periodRow, new LayoutParams(screenWidth, fieldHeight));
        fieldContainer.addView(createDivider(context), new LayoutParams(screenWidth, 2));
        rootLayout.addView(fieldContainer);
        // The button background is a GradientDrawable with 10 px rounded corners.
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(0xFF66CCFF);
        buttonBg.setCornerRadius(10.0f);
        confirmButton = new Button(context);
        confirmButton.setBackgroundDrawable(buttonBg);
        confirmButton.setGravity(17);
        confirmButton.setText("确认,下一步");
        confirmButton.setTextSize(2, 18.0f);
        confirmButton.setTextColor(-1);
        // The button is 75% of the width and centred within the vertical root by gravity 17.
        LayoutParams buttonParams = new LayoutParams((int) (0.75d * ((double) screenWidth)), fieldHeight);
        buttonParams.setMargins(40, 40, 40, 40);
        buttonParams.gravity = 17;
        rootLayout.addView(confirmButton, buttonParams);
        retakeView = new TextView(context);
        retakeView.setText("信息有误?重新拍摄");
        retakeView.setTextColor(-10040065);
        retakeView.setTextSize(2, 16.0f);
        retakeView.setGravity(17);
        // The retake link spans the full width, is as tall as its text, and sits 10 px below the
        // button.
        LayoutParams retakeParams = new LayoutParams(screenWidth, -2);
        retakeParams.setMargins(0, 10, 0, 0);
        rootLayout.addView(retakeView, retakeParams);
        return rootLayout;
    }
}
