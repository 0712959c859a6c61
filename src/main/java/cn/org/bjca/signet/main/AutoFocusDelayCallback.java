/*
 * Autofocus callback that ignores the focus outcome and 300 ms later sends message 222, which
 * CaptureIdCardHandler answers by taking a picture.
 */
package cn.org.bjca.signet.main;

import android.hardware.Camera;

final class AutoFocusDelayCallback
        implements Camera.AutoFocusCallback
{
    private CaptureIdCardActivity activity;

    AutoFocusDelayCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override // android.hardware.Camera.AutoFocusCallback
    public final void onAutoFocus(boolean success, Camera camera) {
        activity.handler.sendEmptyMessageDelayed(222, 300L);
    }
}
