package cn.org.bjca.signet.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The clicked view must sit two LinearLayout levels below the error panel, or the casts throw.
 * That grandparent is hidden (4 is INVISIBLE), and then the same E0007 result as
 * QRScanFailE0007Listener is returned.
 */
final class QRScanHideErrorListener implements android.view.View.OnClickListener {

    private QRScanActivity activity;

    QRScanHideErrorListener(QRScanActivity activity) {
      this.activity = activity;
    }

    public final void onClick(View paramView)
    {
      LinearLayout localView = (LinearLayout)paramView.getParent();
      LinearLayout localLinearLayout = (LinearLayout)localView.getParent();
      localLinearLayout.setVisibility(4);
      Intent localIntent = new Intent();
      localIntent.putExtra("QR_ERR_TYPEQR_ERR_TYPE", "E0007");
      activity.setResult(303, localIntent);
      activity.finish();
    }
  }
