// Stand-in for the Bluetooth card terminal SDK (com.chinaums.paymentapi): result listener of one terminal job.
package com.chinaums.paymentapi.userinterface.listener.tradition;

import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;

public interface OnCancelListener {
    void onError(int code, String message);

    void onProgress(String message);

    void onResult(String retCode, String retMessage, CancelResult result);

    void onUsingCard(String cardNo);
}
