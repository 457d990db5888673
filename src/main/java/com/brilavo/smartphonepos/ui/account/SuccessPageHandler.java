/*
 * Closes a SuccessPage when its delayed message arrives, hiding the notice first; any message does
 * this, whatever its contents.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SuccessPageHandler extends Handler {
    final SuccessPage page;

    SuccessPageHandler(SuccessPage page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message message) {
        this.page.noticeView.setVisibility(View.GONE);
        this.page.finish();
    }
}
