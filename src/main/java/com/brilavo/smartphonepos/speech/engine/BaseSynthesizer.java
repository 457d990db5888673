/*
 * Wraps the shared SpeechSynthesizer instance behind a ready flag. initEngine must run first;
 * until it succeeds, speak and stop return -1 while setVolume and release do nothing.
 */
package com.brilavo.smartphonepos.speech.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Map;

/**
 * Drives the online synthesizer: initEngine sets it up from SynthParams, speak/stop/release pass
 * through once it is ready. Status texts go to the main handler as what 0.
 */
public class BaseSynthesizer {

    protected Context context;
    protected Handler mainHandler;
    protected SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Volatile, so a change made on one thread is seen by calls made on another.
     */
    private volatile boolean ready;

    public BaseSynthesizer(Context context, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
    }

    protected boolean initEngine(SynthParams synthParams) {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(synthParams.getListener());
        for (Map.Entry<String, String> e : synthParams.getParams().entrySet()) {
            mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
        }
        // initTts returns 0 on success; any other code leaves the wrapper unready, so later calls
        // return -1 or do nothing.
        ready = mSpeechSynthesizer.initTts(synthParams.getTtsMode()) == 0;
        return ready;
    }

    protected void logStatus(String message) {
        if (mainHandler != null) {
            mainHandler.sendMessage(Message.obtain(mainHandler, 0, message));
        }
    }

    public int speak(String text) {
        return ready ? mSpeechSynthesizer.speak(text) : -1;
    }

    public void setVolume(float left, float right) {
        if (ready) {
            mSpeechSynthesizer.setStereoVolume(left, right);
        }
    }

    public int stop() {
        return ready ? mSpeechSynthesizer.stop() : -1;
    }

    /**
     * Clears ready after releasing, so a second release or destroy does nothing, and speak returns
     * -1 until initEngine runs again.
     */
    public void release() {
        if (ready) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            ready = false;
        }
    }

    public void destroy() {
        release();
    }
}
