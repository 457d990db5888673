/*
 * Click listener that takes its PosService directly and removes the overlay through OverlayHelper,
 * using that service's application context.
 */
package com.brilavo.smartphonepos.service;

import android.view.View;

import com.brilavo.smartphonepos.util.OverlayHelper;

class DismissAltListener implements View.OnClickListener {

    final PosService service;

    DismissAltListener(PosService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        OverlayHelper.removeOverlay(service.getApplicationContext());
    }

}
