/*
 * Runs on the UI thread after a main-key load error. It closes the progress display and finishes
 * the activity with code "3003", sending the SDK code and message as JSON.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import com.brilavo.smartphonepos.AppData;

import java.util.HashMap;
import java.util.Map;

class MainKeyErrorTask implements Runnable {

    final MainKeyListener owner;
    final int code;
    final String message;

    MainKeyErrorTask(MainKeyListener owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        owner.activity.dismissProgress();

        Map<String, String> info = new HashMap<>();
        // Appending an empty string turns the int into its decimal text, so -2 becomes "-2".
        info.put("resCode", code + "");
        info.put("resultMsg", message);

        owner.activity.finishWithResult("3003", message, AppData.gson.toJson(info));
    }
}
