/*
 * Timer tick that posts the current countdown value to the validation handler as message 1 and
 * then decrements it. The first run sends 60 and leaves 59.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final ValidateSmsHandler handler;

    CountdownTask(ValidateSmsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        msg.what = 1;
        // The int is boxed into the message here, so the decrement that follows does not change
        // the value already sent.
        msg.obj = handler.validateSmsFragment.countdown;
        handler.validateSmsFragment.validateSmsHandler.sendMessage(msg);
        handler.validateSmsFragment.countdown--;
    }
}
