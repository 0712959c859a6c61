/*
 * Keeps autofocus running through message 110, which CaptureIdCardHandler answers by focusing
 * again with the activity's autoFocusRetryCallback.
 */
package cn.org.bjca.signet.main;

import android.hardware.Camera;

final class AutoFocusRetryCallback
        implements Camera.AutoFocusCallback
 {
    private CaptureIdCardActivity activity;

    AutoFocusRetryCallback(CaptureIdCardActivity activity) {
    	this.activity = activity;
    }

    public final void onAutoFocus(boolean success, Camera camera)
    {
      // A failed focus always re-sends 110; a success increments the shared focusRetryCount and
      // re-focuses only while the count, after the increment, is at most 1.
      if (success)
      {
    	  activity.focusRetryCount++;
        if ( activity.focusRetryCount > 1)
          return;
        activity.handler.sendEmptyMessage(110);
      }
      else
      {
        activity.handler.sendEmptyMessage(110);
      }
    }
}
