/*
 * Completion callback for SpeechManager.speak, keeping the same queue rules as the SpeechService
 * callback: ret 0 removes the head and resets the failure count, while any other ret raises the
 * count and drops the head once it passes 2. After logging, isSpeaking is cleared and doSpeakTask
 * is called while items remain.
 */
package com.brilavo.smartphonepos.service;

import com.brilavo.smartphonepos.callback2.MessageListener;
import com.brilavo.smartphonepos.util.LogUtil2;

class SpeakResultListener implements MessageListener {
    final SpeakTaskRunnable task;

    SpeakResultListener(SpeakTaskRunnable speakTask) {
        super();
        task = speakTask;
    }

    @Override
    public void onStatusMessage(int ret, String message) {
        // Removes any posted speak timeout, so this result is the only one that settles the
        // attempt.
        task.service.mHandler.removeCallbacks(task.service.speakTimeoutTask);
        if (ret == 0) {
            task.service.locationRetryCount = 0;
            if (task.service.speakQueue.size() > 0) {
                task.service.speakQueue.remove(0);
            }
        } else {
            task.service.locationRetryCount++;
            // The size check keeps remove(0) from throwing on an empty list; the count is reset
            // only when an item is dropped.
            if (task.service.locationRetryCount > 2 && task.service.speakQueue.size() > 0) {
                task.service.locationRetryCount = 0;
                task.service.speakQueue.remove(0);
            }
        }
        LogUtil2.log(task.service, (new StringBuilder()).append("onSpeackResult:").append(message).append("_")
                .append(ret).append("_").append("taskList.size_left:").append(task.service.speakQueue.size())
                .append("_").append("speakErrorTime:").append(task.service.locationRetryCount).toString());
        task.service.isSpeaking = false;
        if (task.service.speakQueue.size() > 0) {
            task.service.doSpeakTask();
        }
    }
}
