/*
 * Runs on NonBlockSynthesizer's worker looper. Message 1 initializes the engine with the
 * SynthParams in obj and logs whether it succeeded. Message 11 runs the base destroy and, below
 * API 18, stops the looper, since the caller could not use quitSafely there.
 */
package com.brilavo.smartphonepos.speech.engine;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SynthHandler extends Handler {

    private final NonBlockSynthesizer engine;

    SynthHandler(NonBlockSynthesizer engine, Looper looper) {
        super(looper);
        this.engine = engine;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1:
                SynthParams synthParams = (SynthParams) msg.obj;
                // obj must be a SynthParams, since the cast fails otherwise.
                boolean success = engine.initEngine(synthParams);
                if (success) {
                    engine.logStatus("NonBlockSyntherizer 初始化成功");
                } else {
                    engine.logStatus("合成引擎初始化失败, 请查看日志");
                }
                break;
            case 11:
                engine.destroySuper();
                if (Build.VERSION.SDK_INT < 18) {
                    // Quitting after destroySuper ensures the cleanup finishes before the thread
                    // stops.
                    getLooper().quit();
                }
                break;
        }
    }

}
