/*
 * Tests QRScanActivity with Robolectric's camera shadow. start() grants the camera permission and
 * registers a camera only when asked, builds the activity, and triggers surface creation by hand.
 * One test pushes synthetic preview frames through the camera that CameraManager holds until a QR
 * code is decoded and returned. The other checks the error panel's result codes and error types
 * when permission or a camera is missing.
 */
package cn.org.bjca.signet.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.belrevik.TestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRScanActivityTest {

    private static ActivityController<QRScanActivity> start(boolean permission, boolean camera) {
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        if (camera) {
            // Registers one camera, id 0, with default info; without it the activity finds no
            // camera.
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        }
        ActivityController<QRScanActivity> c = Robolectric.buildActivity(QRScanActivity.class).setup();
        // The surface callback is invoked directly, with a null holder.
        c.get().surfaceCreated(null);
        return c;
    }

    private static String extra(Activity a) {
        return shadowOf(a).getResultIntent().getStringExtra("QR_ERR_TYPEQR_ERR_TYPE");
    }

    @Test
    public void frameWithoutCodeAsksForAnotherThenCodeIsReturned() throws Exception {
        ActivityController<QRScanActivity> c = start(true, true);
        QRScanActivity a = c.get();
        // The camera CameraManager opened, read reflectively so preview frames can be pushed
        // through its shadow.
        ShadowCamera cam = shadowOf((Camera) ReflectionHelpers.getField(CameraManager.get(), "camera"));
        // 640*480*3/2 = 460800 bytes, one 640x480 YUV 4:2:0 frame; filling with 255 makes every
        // luminance byte white.
        byte[] blank = new byte[640 * 480 * 3 / 2];
        Arrays.fill(blank, (byte) 255);
        byte[] frame = blank.clone();
        BitMatrix m = new QRCodeWriter().encode("SIGN-42", BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (m.get(x, y)) {
                    // Dark modules become 0 in the luminance plane, offset so the 300x300 code is
                    // centred: (640-300)/2 = 170 and (480-300)/2 = 90, so module (0,0) lands at
                    // 90*640+170 = 57770.
                    frame[(y + 90) * 640 + x + 170] = 0;
                }
            }
        }
        cam.invokePreviewCallback(blank);
        // The blank frame's one request is used up: only a new request lets the code frame in.
        TestSupport.waitFor(() -> {
            cam.invokePreviewCallback(frame);
            return a.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("SIGN-42", shadowOf(a).getResultIntent().getStringExtra("QR_RESULT"));
        c.pause();
    }

    @Test
    public void closeAndCameraErrors() {
        QRScanActivity a = start(false, false).get();
        // No permission and no camera: the error panel is shown.
        assertEquals(View.VISIBLE, a.errorPanel.getVisibility());
        a.errorOk.performClick();
        // Its OK button sets 303 with error type E0008, and close then sets 800.
        assertEquals(303, shadowOf(a).getResultCode());
        assertEquals("E0008", extra(a));
        a.close.performClick();
        assertEquals(800, shadowOf(a).getResultCode());

        a = start(true, false).get();
        // With permission but no camera, the error type is E0007.
        a.errorOk.performClick();
        assertEquals("E0007", extra(a));
        ((ViewGroup) a.errorOk.getParent()).getChildAt(1).performClick();
        // Clicking the child at index 1 of errorOk's parent leaves the panel invisible.
        assertEquals(View.INVISIBLE, a.errorPanel.getVisibility());
    }
}
