package com.brilavo.smartphonepos.service;

import android.view.View;

/**
 * Click listener that takes PosService directly. It calls errTradeChecker.sendResult for
 * errPayModel's getSn value, hides the dialog's clear layout and shows a checking text.
 */
class SyncCheckQuickListener implements View.OnClickListener {

    final PosService service;

    SyncCheckQuickListener(PosService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.errTradeChecker.sendResult(0, service.errPayModel.getSn());
        service.checkDialog.setClearLayoutShown(false);
        service.checkDialog.setContent("正在检查中");
    }

}
