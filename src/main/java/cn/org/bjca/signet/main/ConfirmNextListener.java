/*
 * Confirm button on the ID card confirmation screen; it delegates to the host MSSPMainActivity's
 * confirmNext through the fragment's mainActivity field.
 */
package cn.org.bjca.signet.main;

import android.view.View;

final class ConfirmNextListener implements View.OnClickListener {
    private ConfirmIdCardFragment fragment;

    ConfirmNextListener(ConfirmIdCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        fragment.mainActivity.confirmNext();
    }
}
