/*
 * Retake link on the ID card confirmation screen; it asks the host MSSPMainActivity, through the
 * fragment's mainActivity, to restart capture with retakeCapture.
 */
package cn.org.bjca.signet.main;

import android.view.View;

final class RetakeListener implements android.view.View.OnClickListener {

	private ConfirmIdCardFragment fragment;
	
    RetakeListener(ConfirmIdCardFragment fragment) {
      this.fragment = fragment;
    }

    public final void onClick(View view)
    {
      fragment.mainActivity.retakeCapture();
    }
  }
