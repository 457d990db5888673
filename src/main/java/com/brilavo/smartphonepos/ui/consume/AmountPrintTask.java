/*
 * Runnable that reads the fragment's shared StringBuffer at the moment it runs and hands that
 * text, with the fragment's activity and a null third argument, to one of two speech utilities.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.SpeechManager;
import com.brilavo.smartphonepos.util.SpeechService;

/**
 * Speaks the buffered text through SpeechService or SpeechManager, chosen by AppData.useSpeechService.
 */
class AmountPrintTask implements Runnable {
    final PayConsumeFragment fragment;
    final StringBuffer buffer;


    AmountPrintTask(PayConsumeFragment f, StringBuffer b) {
        fragment = f;
        buffer = b;
    }

    @Override
    public void run() {
        // Any Exception from either speech call is caught and only logged, so a speech failure
        // does not escape run() into the thread that executes it.
        try {
            if (AppData.useSpeechService) {
                SpeechService.speak(fragment.getActivity(), buffer.toString(), null);
            } else {
                SpeechManager.speak(fragment.getActivity(), buffer.toString(), null);
            }

        } catch (Exception e) {
            ImageFileUtil.writeLog("", "onSpeackResult:" + e.getMessage());
        }
    }
}
