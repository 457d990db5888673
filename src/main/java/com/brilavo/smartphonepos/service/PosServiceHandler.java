package com.brilavo.smartphonepos.service;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards every message to PosService.handleMessage, so the dispatching happens in the service's
 * own method.
 */
class PosServiceHandler extends Handler {

    final PosService service;

    PosServiceHandler(PosService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.handleMessage(msg);
    }

}
