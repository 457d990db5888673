/*
 * On click, closes the overlay through OverlayHelper with the service's application context,
 * reached via its PosHandler owner. PosHandler sets it as the cancel button when a check returns
 * -H.
 */
package com.brilavo.smartphonepos.service;

import android.view.View;

import com.brilavo.smartphonepos.util.OverlayHelper;

class CancelDialogListener implements View.OnClickListener {

    final PosHandler owner;

    CancelDialogListener(PosHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        OverlayHelper.removeOverlay(owner.service.getApplicationContext());
    }

}
