/*
 * On an unbind click in the QR code list, stores the row position in the fragment's selectedIndex
 * before showing a confirm dialog. The dialog uses the confirm title and the is_bind_qrcode
 * message, and reports to bindCodeHandler.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import com.brilavo.smartphonepos.adapter.QrcCodeAdapter;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;

class ConfirmPositionListener implements QrcCodeAdapter.UnbindListener {
    final BindCodeFragment owner;

    ConfirmPositionListener(BindCodeFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onUnbindClick(int position) {
        this.owner.selectedIndex = position;
        DialogHelper.showConfirmDialog(true, this.owner.getString(R.string.confirm), this.owner.getString(R.string.is_bind_qrcode), this.owner.getActivity(), this.owner.bindCodeHandler);
    }
}
