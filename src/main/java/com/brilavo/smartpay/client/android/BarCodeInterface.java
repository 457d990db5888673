/*
 * A scanning host implements this to supply its camera manager and message handler, and to restart
 * preview after a delay.
 */
package com.brilavo.smartpay.client.android;

import android.os.Handler;

import com.brilavo.smartpay.client.android.camera.CameraManager;

public interface BarCodeInterface {
    CameraManager getCameraManager();

    Handler getHandler();
    public void restartPreviewAfterDelay(long delayMS);
}
