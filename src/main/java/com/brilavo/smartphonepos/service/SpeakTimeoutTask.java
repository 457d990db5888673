/*
 * Counts a speak attempt as failed, using the same rule as the result callbacks: the third failure
 * in a row drops the head item and resets the count. It then clears isSpeaking and, while items
 * remain, starts the next attempt through doSpeakTask.
 */
package com.brilavo.smartphonepos.service;

import com.brilavo.smartphonepos.util.LogUtil2;

class SpeakTimeoutTask implements Runnable {
    final HeartbeatService service;

    SpeakTimeoutTask(HeartbeatService heartbeatService) {
        super();
        service = heartbeatService;
    }

    @Override
    public void run() {
        service.locationRetryCount++;
        if (service.locationRetryCount > 2 && service.speakQueue.size() > 0) {
            service.locationRetryCount = 0;
            service.speakQueue.remove(0);
        }
        LogUtil2.log(service,
                (new StringBuilder()).append("onSpeackOverTime_").append(service.locationRetryCount).append("_")
                        .append(service.speakQueue.size()).toString());
        service.isSpeaking = false;
        // Removes any other posted copy of the timeout before a new attempt starts.
        service.mHandler.removeCallbacks(service.speakTimeoutTask);
        if (service.speakQueue.size() > 0) {
            service.doSpeakTask();
        }
    }
}
