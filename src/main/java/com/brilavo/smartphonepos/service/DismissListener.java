/*
 * Click listener that takes a PosService directly and, on click, removes the overlay through
 * OverlayHelper with the service's application context.
 */
package com.brilavo.smartphonepos.service;

import android.view.View;

import com.brilavo.smartphonepos.util.OverlayHelper;

class DismissListener implements View.OnClickListener {

    final PosService service;

    DismissListener(PosService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        OverlayHelper.removeOverlay(service.getApplicationContext());
    }

}
