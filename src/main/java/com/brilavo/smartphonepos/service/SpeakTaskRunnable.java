/*
 * Starts speaking the text at the head of HeartbeatService.speakQueue through SpeechService or
 * SpeechManager, chosen by AppData.useSpeechService. The item is not removed here; the result
 * callbacks or SpeakTimeoutTask remove it and call doSpeakTask for the next one.
 */
package com.brilavo.smartphonepos.service;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.SpeechManager;
import com.brilavo.smartphonepos.util.SpeechService;

class SpeakTaskRunnable implements Runnable {
    final HeartbeatService service;

    SpeakTaskRunnable(HeartbeatService heartbeatService) {
        service = heartbeatService;
    }

    @Override
    public void run() {
        if (service.speakQueue.size() > 0) {
            // The head is only read and stays queued, so a failed attempt can be retried with the
            // same text.
            String result = (String) service.speakQueue.get(0);
            try {
                if (AppData.useSpeechService) {
                    SpeechService.speak(service, result, new SpeakResultHandler(this));
                } else {
                    SpeechManager.speak(service, result, new SpeakResultListener(this));
                }
            } catch (Exception exception) {
                service.isSpeaking = false;
                LogUtil2.log(service, (new StringBuilder()).append("onSpeackError:")
                        .append(exception.getMessage() != null ? exception.getMessage().toString()
                                : exception.getLocalizedMessage()).toString());
            }
        } else {
            // An empty queue just clears isSpeaking.
            service.isSpeaking = false;
        }
    }
}
