/*
 * Cancel button of the ID card capture screen: reports result code 309 to the calling activity and
 * finishes the capture activity.
 */
package cn.org.bjca.signet.main;

import android.view.View;

final class CaptureCancelListener implements View.OnClickListener {
        private CaptureIdCardActivity activity;

        CaptureCancelListener(CaptureIdCardActivity activity) {
                this.activity = activity;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View v) {
                activity.setResult(309);
                activity.finish();
        }
}
