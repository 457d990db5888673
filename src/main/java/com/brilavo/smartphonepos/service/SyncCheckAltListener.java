package com.brilavo.smartphonepos.service;

import android.view.View;

/**
 * Click listener that takes PosService directly. It re-sends the check for errPayModel's getSn
 * value through errTradeChecker.sendResult, hides the clear layout and shows a checking text.
 */
class SyncCheckAltListener implements View.OnClickListener {

    final PosService service;

    SyncCheckAltListener(PosService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.errTradeChecker.sendResult(0, service.errPayModel.getSn());
        service.checkDialog.setClearLayoutShown(false);
        service.checkDialog.setContent("正在检查中");
    }

}
