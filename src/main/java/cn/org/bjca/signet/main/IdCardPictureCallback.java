/*
 * Receives the captured image bytes, stops the preview, forwards the bytes as message 333 to the
 * activity's handler for recognition, and calls setCapturing(activity, false).
 */
package cn.org.bjca.signet.main;

import android.hardware.Camera;
import android.os.Message;

final class IdCardPictureCallback
        implements Camera.PictureCallback
{
    private CaptureIdCardActivity activity;

    IdCardPictureCallback(CaptureIdCardActivity activity) {
    	this.activity = activity;
    }

    @Override // android.hardware.Camera.PictureCallback
    public final void onPictureTaken(byte[] data, Camera camera) {
        // With null data no 333 message is sent, the preview keeps running and setCapturing is not
        // called.
        if (data != null) {
        	activity.camera.stopPreview();
            Message msg = activity.handler.obtainMessage();
            msg.what = 333;
            msg.obj = data;
            activity.handler.sendMessage(msg);
            CaptureIdCardActivity.setCapturing(activity, false);
        }
    }
}
