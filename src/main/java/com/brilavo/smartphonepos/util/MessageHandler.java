/*
 * Handler on a given Looper that forwards each message to SpeechManager.handleMessage on that
 * looper's thread.
 */
package com.brilavo.smartphonepos.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {

    MessageHandler(Looper looper){
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        SpeechManager.handleMessage(msg);
    }
}
