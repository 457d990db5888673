package com.brilavo.smartphonepos.service;

import android.view.View;

/**
 * Retry button that PosHandler sets after a -H check. It re-sends the check for errPayModel's
 * getSn value with results going to checkErrHandler, hides the clear layout and shows a checking
 * text.
 */
class RetrySyncCheckListener implements View.OnClickListener {

    final PosHandler owner;

    RetrySyncCheckListener(PosHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.service.errTradeChecker.sendResultTo(0, owner.service.errPayModel.getSn(), owner.service.checkErrHandler);
        owner.service.checkDialog.setClearLayoutShown(false);
        owner.service.checkDialog.setContent("正在检查中");
    }

}
