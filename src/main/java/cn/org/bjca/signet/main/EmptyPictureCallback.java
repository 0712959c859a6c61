/*
 * A picture callback whose onPictureTaken ignores the data it receives and does nothing.
 */
package cn.org.bjca.signet.main;

import android.hardware.Camera;

final class EmptyPictureCallback
        implements Camera.PictureCallback
{
    private CaptureIdCardActivity activity;

    EmptyPictureCallback(CaptureIdCardActivity activity) {
    }

    @Override // android.hardware.Camera.PictureCallback
    public final void onPictureTaken(byte[] data, Camera camera) {
    }
}
