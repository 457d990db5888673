/*
 * On an add-remark click, stores the row position in the fragment's selectedIndex. It then opens
 * DialogHelper's countdown dialog, passing bindCodeHandler and the same position.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import com.brilavo.smartphonepos.adapter.QrcCodeAdapter;
import com.brilavo.smartphonepos.util.DialogHelper;

class PositionSelectListener implements QrcCodeAdapter.AddRemarkListener {
    final BindCodeFragment owner;

    PositionSelectListener(BindCodeFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onAddRemarkClick(int position) {
        this.owner.selectedIndex = position;
        DialogHelper.showCountdownDialog(this.owner.getActivity(), this.owner.bindCodeHandler, position);
    }
}
