/*
 * When the dialog it is attached to is cancelled, it calls the fragment's requestSettlement, so
 * cancelling the dialog leads to a settlement request instead of simply closing it.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.DialogInterface;

class CheckSettlementCancelListener implements DialogInterface.OnCancelListener {


    private final CheckSettlementFragment fragment;

    CheckSettlementCancelListener(CheckSettlementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.requestSettlement();
    }
}
