package cn.org.bjca.signet.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The clicked view must sit two LinearLayout levels below the error panel, or the casts throw.
 * That grandparent is hidden, and then the same E0007 result as
 * QRScanFailE0007Listener is returned.
 */
final class QRScanHideErrorListener implements android.view.View.OnClickListener {

    private QRScanActivity activity;

    QRScanHideErrorListener(QRScanActivity activity) {
      this.activity = activity;
    }

    public final void onClick(View view)
    {
      LinearLayout row = (LinearLayout)view.getParent();
      LinearLayout panel = (LinearLayout)row.getParent();
      panel.setVisibility(View.INVISIBLE);
      Intent intent = new Intent();
      intent.putExtra("QR_ERR_TYPEQR_ERR_TYPE", "E0007");
      activity.setResult(303, intent);
      activity.finish();
    }
  }
