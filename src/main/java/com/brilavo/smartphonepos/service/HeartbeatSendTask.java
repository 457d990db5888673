/*
 * Timer task that sends one heartbeat request for HeartbeatService, only when the device is
 * online, a user with a non-empty scr_id is set, the pushSwitch preference is on, no trade is
 * running and isReceiving is clear. It sets isReceiving before submitting, and HeartbeatHandler
 * clears it when it handles the outcome, so ticks that overlap an outstanding request send
 * nothing. The endpoint and credential depend on AppData.specialHeartbeat and on whether a
 * tml_token is stored, and the request goes to TaskManager with taskHelper or fenceHelper as the
 * reply target.
 */
package com.brilavo.smartphonepos.service;

import android.content.Context;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;

import java.util.TimerTask;

class HeartbeatSendTask extends TimerTask {
    final HeartbeatService service;

    HeartbeatSendTask(HeartbeatService heartbeatService) {
        super();
        service = heartbeatService;
    }

    @Override
    public void run() {
        try {
            if (NetworkUtil2.isNetworkAvailable(service, true)
                    && AppData.getInstance().userInfo != null && !TextUtils.isEmpty(AppData.getInstance().userInfo.getScr_id())) {
                SecurePrefs et = new SecurePrefs(service, "sharedpreferencesName");
                // The push switch counts as on when the preference was never written.
                boolean enabled = et.getBoolean("pushSwitch", true);
                if (!enabled) {
                    return;
                }
                if (PosService.tradeRunning) {
                    return;
                }
                // Set before the request so later ticks fall through here until HeartbeatHandler
                // clears it.
                if (!service.isReceiving) {
                    service.isReceiving = true;
                    if (!AppData.logOff) {
                        String token = PrefsStore.getString(service.getApplicationContext(), "tml_token", "");
                        Logger.logInfo("sendMessage", token);
                    }
                    // Special heartbeat: sends the user token when no tml_token is stored and the
                    // tml_token otherwise, both with pagelist=5, and replies go to taskHelper.
                    if (AppData.specialHeartbeat) {
                        String token = PrefsStore.getString(service.getApplicationContext(), "tml_token", "");
                        if (TextUtils.isEmpty(token)) {
                            HttpRequestTaskFactory factory = new HttpRequestTaskFactory();
                            TaskManager manager = TaskManager.getInstance();
                            String url = (new StringBuilder()).append(AppData.serverUrl)
                                    .append("/terminal/special_heartbeat").append("?")
                                    .append("token=").append(PrefsStore.getString(service.getApplicationContext(),
                                            "token", ""))
                                    .append("&").append("pagelist=5").toString();
                            Context context = service.getApplicationContext();
                            manager.submit(context, url, 0, service.taskHelper, factory);
                        } else {
                            HttpRequestTaskFactory factory = new HttpRequestTaskFactory();
                                TaskManager manager = TaskManager.getInstance();
                            String url = (new StringBuilder()).append(AppData.serverUrl)
                                    .append("/terminal/special_heartbeat").append("?")
                                    .append("tml_token=").append(PrefsStore.getString(service.getApplicationContext(),
                                            "tml_token", ""))
                                    .append("&").append("pagelist=5").toString();
                            Context context = service.getApplicationContext();
                            manager.submit(context, url, 0, service.taskHelper, factory);
                        }
                    } else {
                        // Plain heartbeat: without a tml_token it calls /user/heartbeat with the
                        // user token, otherwise /terminal/heartbeat with the tml_token; replies go
                        // to fenceHelper.
                        String token = PrefsStore.getString(service.getApplicationContext(), "tml_token", "");
                        if (TextUtils.isEmpty(token)) {
                            if (!AppData.logOff) {
                                // The same URL is built twice, once for this log line when logging
                                // is on and once for the request.
                                String url = (new StringBuilder()).append(AppData.serverUrl).append("/user/heartbeat")
                                        .append("?").append("token=").append(PrefsStore
                                                .getString(service.getApplicationContext(), "token", ""))
                                        .toString();
                                Logger.logInfo("sendMessage", url);
                            }
                            HttpRequestTaskFactory factory = new HttpRequestTaskFactory();
                            TaskManager manager = TaskManager.getInstance();
                            String url = (new StringBuilder()).append(AppData.serverUrl).append("/user/heartbeat")
                                    .append("?").append("token=").append(PrefsStore
                                            .getString(service.getApplicationContext(), "token", ""))
                                    .toString();
                            Context context = service.getApplicationContext();
                            manager.submit(context, url, 0, service.fenceHelper, factory);
                        } else {
                            HttpRequestTaskFactory factory = new HttpRequestTaskFactory();
                            TaskManager manager = TaskManager.getInstance();
                            String url = (new StringBuilder()).append(AppData.serverUrl).append("/terminal/heartbeat")
                                    .append("?").append("tml_token=").append(PrefsStore
                                            .getString(service.getApplicationContext(), "tml_token", ""))
                                    .toString();
                            Context context = service.getApplicationContext();
                            manager.submit(context, url, 0, service.fenceHelper, factory);
                        }
                    }
                    // Ends the tick after one submission; failing any check above falls out of the
                    // block without sending.
                    return;
                }
            }
        } catch (Exception exception) {
            // Any exception from preferences, URL building or the task manager is printed and the
            // tick ends quietly.
            exception.printStackTrace();
        }
    }
}
