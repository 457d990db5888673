/*
 * Handler bound to the welcome initialization activity that passes each message to the base
 * Handler, which does nothing with it by default.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Handler;
import android.os.Message;

class WelcomeInitHandler extends Handler {
    final WelcomeInitActivity welcomeActivity;

    WelcomeInitHandler(WelcomeInitActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
