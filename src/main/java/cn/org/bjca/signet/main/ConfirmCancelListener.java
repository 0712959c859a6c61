/*
 * Cancel tap on the ID card confirmation screen; it hands control to the host MSSPMainActivity
 * through cancelConfirm.
 */
package cn.org.bjca.signet.main;

import android.view.View;

final class ConfirmCancelListener implements View.OnClickListener {
    private ConfirmIdCardFragment fragment;

    ConfirmCancelListener(ConfirmIdCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        fragment.mainActivity.cancelConfirm();
    }
}
