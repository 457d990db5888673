/*
 * Speaks the prepared announcement on the background thread started by
 * PaySuccessFragment.speakAmount. It uses SpeechService when AppData.useSpeechService is set and
 * SpeechManager otherwise. Any exception is logged through LogUtil2 with its localized message
 * instead of being thrown.
 */
package com.brilavo.smartphonepos.ui.consume.result;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.SpeechManager;
import com.brilavo.smartphonepos.util.SpeechService;

/**
 * 播放收款信息
 */
class ReceiptMessageTask implements Runnable {

    final PaySuccessFragment fragment;
    final StringBuffer buffer;

    ReceiptMessageTask(PaySuccessFragment fragment, StringBuffer buffer) {
        this.fragment = fragment;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        try {
            if (AppData.useSpeechService) {
                SpeechService.speak(fragment.getActivity(), buffer.toString(), null);
            } else {
                SpeechManager.speak(fragment.getActivity(), buffer.toString(), null);
            }
        } catch (Exception ex) {
            LogUtil2.log(fragment.getActivity(), ex.getLocalizedMessage());
        }
    }
}
