/*
 * Runs on the UI thread once the main-key load finishes. It closes the progress display and
 * finishes the activity with a success or failure code, sending the SDK's raw code and message as
 * JSON.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import com.brilavo.smartphonepos.AppData;

import java.util.HashMap;
import java.util.Map;

class MainKeyFinishTask implements Runnable {
    final MainKeyListener owner;
    final String resCode;
    final String resultMsg;

    MainKeyFinishTask(MainKeyListener owner, String resCode, String resultMsg) {
        this.owner = owner;
        this.resCode = resCode;
        this.resultMsg = resultMsg;
    }

    @Override
    public void run() {
        owner.activity.dismissProgress();

        Map<String, String> info = new HashMap<>();
        info.put("resCode", resCode);
        info.put("resultMsg", resultMsg);

        String resultCode;
        String message;
        // Only the exact string "00" counts as success. A null code or any other value, such as
        // "01", finishes with "3003", while the JSON still carries the original code.
        if ("00".equals(resCode)) {
            resultCode = "00";
            message = "密钥下载成功";

            owner.activity.finishWithResult(resultCode, message, AppData.gson.toJson(info));
        } else {
            resultCode = "3003";
            message = "密钥下载失败";

            owner.activity.finishWithResult(resultCode, message, AppData.gson.toJson(info));
        }
    }
}
