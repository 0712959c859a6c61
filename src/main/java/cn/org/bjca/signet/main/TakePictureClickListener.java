/*
 * Capture button handler: a tap counts only when canTakePicture is set and a camera exists, and is
 * ignored otherwise.
 */
package cn.org.bjca.signet.main;

import android.view.View;

final class TakePictureClickListener implements View.OnClickListener {
    private CaptureIdCardActivity activity;

    TakePictureClickListener(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        if (activity.canTakePicture && activity.camera != null) {
            // setCapturing is called with false, then message 111 makes CaptureIdCardHandler
            // autofocus with captureFocusCallback before any picture is taken.
            CaptureIdCardActivity.setCapturing(activity, false);
            activity.handler.sendEmptyMessage(111);
        }
    }
}
