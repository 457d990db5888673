/*
 * Handler that runs the fragment's delayed search and receives its network-error dialogs; each
 * message returns early once the fragment has left its activity.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Handler;
import android.os.Message;

class SearchMessageHandler extends Handler {
    final TradeSearchFragment fragment;

    SearchMessageHandler(TradeSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception e) {
        }
        int what = msg.what;
    }
}
