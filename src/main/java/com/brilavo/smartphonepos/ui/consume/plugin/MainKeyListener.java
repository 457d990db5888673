/*
 * Receives the SDK callbacks for loading the main key and passes the outcome to
 * InitPosTradeActivity. Errors and finishes are logged and then posted to the UI thread as
 * MainKeyErrorTask or MainKeyFinishTask, because those tasks close dialogs and finish the
 * activity. Status updates are only logged.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import com.dorvotro.sdk.interfaces.OnLoadMainKeyListener;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;

class MainKeyListener implements OnLoadMainKeyListener {

    /**
     * The nested activity field supplies both the context for LogUtil2 and the runOnUiThread
     * target.
     */
    final InitPosTradeActivity activity;

    MainKeyListener(InitPosTradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode, String message) {
        // Logger records the error only when the build is not a release, but LogUtil2 records it
        // in every build.
        if (!AppData.isRelease) {
            Logger.logInfo("", "oLoadMainKey -- onError:errorCode = " + errorCode + " " + message);
        }
        LogUtil2.log(activity.activity, "oLoadMainKey -- onError:resultCode = " + errorCode + " " + message);
        activity.activity.runOnUiThread(new MainKeyErrorTask(this, errorCode, message));

    }

    @Override
    public void onStatus(int status, String message) {
        Logger.logInfo("", "doLoadMainKey -- onStatus:statusCode = " + status + " " + message);
    }

    @Override
    public void onFinish(String resultCode, String resultMsg) {
        Logger.logInfo("", "oLoadMainKey -- onFinish:resultCode = " + resultCode + " " + resultMsg);

        LogUtil2.log(activity.activity, "oLoadMainKey -- onFinish:resultCode = " + resultCode + " " + resultMsg);

        activity.activity.runOnUiThread(new MainKeyFinishTask(this, resultCode, resultMsg));
    }

}
