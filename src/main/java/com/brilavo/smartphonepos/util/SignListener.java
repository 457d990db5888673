/*
 * Turns the SDK's sign callbacks into messages on the caller's Handler. onError sends what 4368
 * with the error text in obj and the code in arg1. onFinish sends what 8736 with resultCode,
 * resultMsg and the JSON of the result under "tradeResult" in a Bundle. onStatus only logs.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorvotro.sdk.interfaces.OnSignListener;
import com.dorvotro.sdk.models.SignResult;
import com.brilavo.smartphonepos.AppData;

class SignListener implements OnSignListener {
    final Context context;
    final Handler handler;

    SignListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Logger.logInfo("", "doSign -- onError:errorCode = " + errorCode + " " + errorMsg);
        Message message;
        (message = this.handler.obtainMessage()).what = 4368;
        message.obj = errorMsg;
        message.arg1 = errorCode;
        this.handler.sendMessage(message);
        LogUtil2.log(this.context, "nailPaydoSign -- onError:errorCode = " + errorCode + " " + errorMsg);
    }

    @Override
    public void onFinish(String resultCode, String resultMsg, SignResult result) {
        Logger.logInfo("", "doSign -- onFinish:resultCode = " + resultCode + " " + resultMsg);
        LogUtil2.log(this.context, "doSign -- onFinish:resultCode = " + resultCode + " " + resultMsg);
        Message message;
        (message = this.handler.obtainMessage()).what = 8736;
        Bundle bundle;
        (bundle = new Bundle()).putString("resultCode", resultCode);
        bundle.putString("resultMsg", resultMsg);
        // Gson turns the SignResult into a string so it fits in the Bundle.
        bundle.putString("tradeResult", AppData.gson.toJson(result));
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    @Override
    public void onStatus(int statusCode, String statusMsg) {
        // Status updates are logged but never sent to the handler.
        Logger.logInfo("", "doSign -- onStatus:statusCode = " + statusCode + " " + statusMsg);
        LogUtil2.log(this.context, "nailPaydoSign -- onStatus:statusCode = " + statusCode + " " + statusMsg);
    }
}
