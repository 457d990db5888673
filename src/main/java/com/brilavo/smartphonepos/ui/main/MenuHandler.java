/*
 * Forwards every message it receives to the handleMessage method of the MenuFragment it was built
 * with.
 */
package com.brilavo.smartphonepos.ui.main;

import android.os.Handler;
import android.os.Message;

class MenuHandler extends Handler {
    private final MenuFragment owner;

    MenuHandler(MenuFragment owner) {
        this.owner=owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.handleMessage(msg);
    }
}
