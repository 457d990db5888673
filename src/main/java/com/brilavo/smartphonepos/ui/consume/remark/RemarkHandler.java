/*
 * Handler that passes every message to SellTagInfoFragment.handleHandlerMessage; because it uses
 * the no-argument constructor, it runs on the looper of the thread that builds the fragment.
 */
package com.brilavo.smartphonepos.ui.consume.remark;

import android.os.Handler;
import android.os.Message;

class RemarkHandler extends Handler {

    final SellTagInfoFragment fragment;

    RemarkHandler(SellTagInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.handleHandlerMessage(msg);
    }
}
