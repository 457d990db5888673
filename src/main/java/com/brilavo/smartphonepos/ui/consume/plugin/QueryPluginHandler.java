/*
 * Android Handler that passes every message it receives, on the looper of the thread that created
 * it, to QueryPluginActivity.handleResult.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import android.os.Handler;
import android.os.Message;

class QueryPluginHandler extends Handler {
    final QueryPluginActivity activity;

    QueryPluginHandler(QueryPluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        activity.handleResult(message);
    }
}
