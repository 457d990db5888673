package com.brilavo.smartphonepos.service;

import android.view.View;

/**
 * Retry button that PosHandler sets after a generic check error. It re-sends the check for
 * errPayModel's getSn value to checkErrHandler, hides the clear layout and shows a checking text.
 */
class SyncCheckListener implements View.OnClickListener {

    final PosHandler owner;

    SyncCheckListener(PosHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.service.errTradeChecker.sendResultTo(0, owner.service.errPayModel.getSn(), owner.service.checkErrHandler);
        owner.service.checkDialog.setClearLayoutShown(false);
        owner.service.checkDialog.setContent("正在检查中");
    }

}
