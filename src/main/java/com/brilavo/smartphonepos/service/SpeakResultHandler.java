/*
 * Completion callback for SpeechService.speak that settles one attempt on the HeartbeatService
 * speak queue. Success removes the spoken head, and a failure keeps the same text for a retry
 * until the third failure in a row, which drops it. It then clears isSpeaking and starts the next
 * item, so the queue drains one text at a time.
 */
package com.brilavo.smartphonepos.service;

import com.brilavo.smartphonepos.callback2.MessageListener;
import com.brilavo.smartphonepos.util.LogUtil2;

class SpeakResultHandler implements MessageListener {
    final SpeakTaskRunnable task;

    SpeakResultHandler(SpeakTaskRunnable speakTask) {
        super();
        task = speakTask;
    }

    @Override
    public void onStatusMessage(int code, String message) {
        // Cancels the posted timeout first, so SpeakTimeoutTask does not also count this same
        // attempt.
        task.service.mHandler.removeCallbacks(task.service.speakTimeoutTask);
        if (code == 0) {
            task.service.locationRetryCount = 0;
            if (task.service.speakQueue.size() > 0) {
                task.service.speakQueue.remove(0);
            }
        } else {
            // locationRetryCount counts failures of the head item in a row. Example: failures one
            // and two keep the text for a retry; the third exceeds 2, resets the count and removes
            // the item.
            task.service.locationRetryCount++;
            if (task.service.locationRetryCount > 2 && task.service.speakQueue.size() > 0) {
                task.service.locationRetryCount = 0;

                task.service.speakQueue.remove(0);
            }
        }
        LogUtil2.log(task.service, (new StringBuilder()).append("onSpeackResult:").append(message).append("_")
                .append(code).append("_").append("taskList.size_left:").append(task.service.speakQueue.size())
                .append("_").append("speakErrorTime:").append(task.service.locationRetryCount).toString());
        // Cleared before the next item is requested.
        task.service.isSpeaking = false;
        if (task.service.speakQueue.size() > 0) {
            task.service.doSpeakTask();
        }

    }
}
