// Stand-in for the Bluetooth card terminal SDK (com.chinaums.paymentapi): result listener of one terminal job.
package com.chinaums.paymentapi.userinterface.listener.tradition;

import com.chinaums.paymentapi.userinterface.result.tradition.SignResult;

public interface OnSignListener {
    void onError(int code, String message);

    void onProgress(String message);

    void onResult(String retCode, String retMessage, SignResult result);
}
