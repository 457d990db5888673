package com.brilavo.smartphonepos.ui.account;

import android.os.Handler;
import android.os.Message;

class SuccessPageHandler extends Handler {
    final SuccessPage page;

    SuccessPageHandler(SuccessPage page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message message) {
        this.page.noticeView.setVisibility(8);
    }
}
