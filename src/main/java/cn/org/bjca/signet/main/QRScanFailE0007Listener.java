/*
 * Dismisses the current DialogUtils dialog, then ends the QR scan activity with result 303 and an
 * intent whose QR_ERR_TYPEQR_ERR_TYPE extra holds E0007.
 */
package cn.org.bjca.signet.main;

import android.content.Intent;
import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

final class QRScanFailE0007Listener implements android.view.View.OnClickListener {
    private QRScanActivity activity;

    QRScanFailE0007Listener(QRScanActivity activity) {
      this.activity = activity;
    }

    public final void onClick(View view)
    {
      DialogUtils.dismiss();
      Intent intent = new Intent();
      intent.putExtra("QR_ERR_TYPEQR_ERR_TYPE", "E0007");
      activity.setResult(303, intent);
      activity.finish();
    }
  }
