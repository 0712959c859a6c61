/*
 * Close button of the QR scan screen: returns result code 800 with no intent data and finishes the
 * activity.
 */
package cn.org.bjca.signet.main;

import android.view.View;

final class QRScanCloseListener implements View.OnClickListener {
    private QRScanActivity activity;

    QRScanCloseListener(QRScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setResult(800);
        activity.finish();
    }
}
