// Stand-in for the Bluetooth card terminal SDK (com.chinaums.paymentapi): connection listener.
package com.chinaums.paymentapi.userinterface.listener;

public interface OnCommonListener {
    void onError(int code, String message);

    void onProgress(String message);

    void onResult(String result);
}
