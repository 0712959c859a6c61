/*
 * Runs a portrait camera screen that captures both sides of an ID card. onCreate lays out the
 * preview, two guide frames (with the back-side frame hidden), a cancel label, a title, a tip and
 * the shoot button. onResume opens the camera and calls restartCapture; onPause drops pending
 * handler work, disables the shutter and releases the camera. The camera callbacks and
 * CaptureIdCardHandler share state with this class through package-visible fields and the static
 * setters: the side being shot, the last bitmap and whether the shutter may fire.
 */
package cn.org.bjca.signet.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.org.bjca.anysign.android.R2.api.core.ocr.idcard.IDCardScanner;
import cn.org.bjca.signet.helper.bean.OCRInfoBean;

/**
 * ID card capture in portrait: the front (portrait) side first, then the back (emblem) side, each
 * recognised by CaptureIdCardHandler. Result 308 once both sides are in idCardInfo, 309 on cancel.
 */
public class CaptureIdCardActivity extends Activity implements SurfaceHolder.Callback {
    static Bitmap cropBitmap;
    static IDCardScanner scanner = new IDCardScanner();
    /**
     * Static, so MSSPMainActivity can still read the result after this activity finishes; onCreate
     * clears it for each new capture.
     */
    static OCRInfoBean idCardInfo = new OCRInfoBean();
    Handler handler = new CaptureIdCardHandler(this);
    Camera camera;
    Camera.ShutterCallback shutterCallback = new IdCardShutterCallback(this);
    Camera.PictureCallback pictureCallback = new IdCardPictureCallback(this);
    Camera.AutoFocusCallback autoFocusRetryCallback = new AutoFocusRetryCallback(this);
    Camera.AutoFocusCallback captureFocusCallback = new AutoFocusDelayCallback(this);
    int focusRetryCount;
    Bitmap bitmap;
    boolean isFrontSide = true;
    /**
     * Shutter gate: restartCapture sets it and onPause clears it.
     */
    boolean canTakePicture;
    TextView titleView;
    TextView tipView;
    Button confirmButton;
    /**
     * captureOverlay is the front-side guide frame and reviewLayout the back-side frame, which
     * starts invisible.
     */
    View captureOverlay;
    View reviewLayout;
    private SurfaceView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guide frames are placed in screen pixels and the preview is turned 90 degrees in
        // onResume, so both depend on portrait staying fixed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Needed because idCardInfo is static and would otherwise still hold the previous card.
        idCardInfo.setNull();
        FrameLayout root = new FrameLayout(this);
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);
        // The guide frame covers the part of the picture that CaptureIdCardHandler crops.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Worked example: on a 1080x1920 screen the frame sits at x 108 with a top margin of 480,
        // and is 864 wide and 576 high.
        captureOverlay = addText(root, "请将证件人像面置于框内", Gravity.TOP, screenWidth / 10, screenHeight / 4, screenWidth * 8 / 10, screenHeight * 3 / 10);
        reviewLayout = addText(root, "请将证件国徽面置于框内", Gravity.TOP, screenWidth / 10, screenHeight / 4, screenWidth * 8 / 10, screenHeight * 3 / 10);
        reviewLayout.setVisibility(View.INVISIBLE);
        // One stroke-only drawable serves both frames, leaving the preview visible inside them.
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, 0xFF66CCFF);
        captureOverlay.setBackgroundDrawable(frame);
        reviewLayout.setBackgroundDrawable(frame);
        addText(root, "取消", Gravity.TOP | Gravity.LEFT, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).setOnClickListener(new CaptureCancelListener(this));
        titleView = addText(root, "人像面", Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // screenHeight / 6 becomes a bottom margin here, because addText applies the margin on
        // whichever of TOP or BOTTOM the gravity contains.
        tipView = addText(root, "拍摄证件", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 6, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        confirmButton = new Button(this);
        confirmButton.setText("拍照");
        confirmButton.setOnClickListener(new TakePictureClickListener(this));
        root.addView(confirmButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private TextView addText(FrameLayout root, String text, int gravity, int left, int margin, int width, int height) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        view.setGravity(Gravity.CENTER);
        view.setPadding(30, 30, 30, 30);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // Only the left margin and one vertical margin are set. For example, BOTTOM |
        // CENTER_HORIZONTAL with margin 320 gives bottom 320 and top 0; a gravity with neither TOP
        // nor BOTTOM gets no vertical margin.
        params.setMargins(left, (gravity & Gravity.TOP) == Gravity.TOP ? margin : 0, 0, (gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? margin : 0);
        root.addView(view, params);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws a RuntimeException when the camera cannot be opened and returns null
        // when there is no back-facing camera. Both cases end the activity with result 309.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            setResult(309);
            finish();
            return;
        }
        // Turns the preview 90 degrees to match the portrait lock.
        camera.setDisplayOrientation(90);
        // When the surface is already valid, no surfaceCreated callback arrives for the newly
        // opened camera, so it is bound here. Otherwise the holder callback binds it when the
        // surface appears.
        Surface surface = preview.getHolder().getSurface();
        if (surface != null && surface.isValid())
            surfaceCreated(preview.getHolder());
        restartCapture();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping every pending message before the release keeps the handler from reaching the
        // camera once it is gone.
        handler.removeCallbacksAndMessages(null);
        setCapturing(this, false);
        if (camera != null) {
            camera.release();
            // Cleared so surfaceCreated and onResume see that no camera is open.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null)
                camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // A failed binding only shows a toast; the capture flow carries on.
            Toast.makeText(this, "相机预览失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // Preview on, focusing again (message 110), and the shutter enabled.
    void restartCapture() {
        focusRetryCount = 0;
        // Needs a non-null camera; onResume calls this only after the open has succeeded.
        camera.startPreview();
        handler.sendEmptyMessage(110);
        setCapturing(this, true);
    }

    static void saveBitmap(Context context, Bitmap bitmap, String name) {
        // Writes name + ".jpg" into the app's private files directory at JPEG quality 90,
        // replacing any earlier file with that name. Try-with-resources closes the stream on both
        // paths.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // The confirmation screen then shows no photo.
        }
    }

    static void setShowingFront(CaptureIdCardActivity activity, boolean front) {
        activity.isFrontSide = front;
    }

    static void resetBitmap(CaptureIdCardActivity activity, Bitmap bitmap) {
        activity.bitmap = bitmap;
    }

    static void setCapturing(CaptureIdCardActivity activity, boolean capturing) {
        activity.canTakePicture = capturing;
    }
}
