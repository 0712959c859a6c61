/*
 * A shutter callback whose onShutter is empty, so the shutter moment triggers no action.
 */
package cn.org.bjca.signet.main;

import android.hardware.Camera;

final class IdCardShutterCallback
        implements Camera.ShutterCallback
{
    private CaptureIdCardActivity activity;

    IdCardShutterCallback(CaptureIdCardActivity activity) {
    }

    @Override // android.hardware.Camera.ShutterCallback
    public final void onShutter() {
    }
}
