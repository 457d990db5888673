/*
 * On click, removes the overlay through OverlayHelper, using the application context of the
 * service reached via its PosHandler owner. PosHandler installs it as the dialog's cancel button
 * after a generic check error.
 */
package com.brilavo.smartphonepos.service;

import android.view.View;

import com.brilavo.smartphonepos.util.OverlayHelper;

class CancelDialogAltListener implements View.OnClickListener {

    final PosHandler owner;

    CancelDialogAltListener(PosHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        OverlayHelper.removeOverlay(owner.service.getApplicationContext());
    }

}
