package com.brilavo.smartphonepos.ui.main;

import android.os.Handler;
import android.os.Message;

/**
 * Passes every message to the fragment's processMessage, then to its task replies (handleTaskMessage),
 * on this handler's looper thread.
 */
class MainMessageHandler extends Handler {
    final MainPageFragment fragment;

    MainMessageHandler(MainPageFragment mainPageFragment) {
        fragment = mainPageFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.processMessage(msg);
        MainPageFragment.handleTaskMessage(fragment, msg);
    }
}
