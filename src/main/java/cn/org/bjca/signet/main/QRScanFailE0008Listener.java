/*
 * Same as the E0007 listener but puts E0008 under the same extra key, so the caller tells the two
 * apart only by the value.
 */
package cn.org.bjca.signet.main;

import android.content.Intent;
import android.view.View;

import cn.org.bjca.signet.helper.utils.DialogUtils;

final class QRScanFailE0008Listener implements android.view.View.OnClickListener {

	private QRScanActivity activity;
	QRScanFailE0008Listener(QRScanActivity activity) {
	
	  this.activity = activity;
	}
	
	public final void onClick(View view)
	{
	  DialogUtils.dismiss();
	  Intent intent = new Intent();
	  intent.putExtra("QR_ERR_TYPEQR_ERR_TYPE", "E0008");
	  activity.setResult(303, intent);
	  activity.finish();
	}
}
