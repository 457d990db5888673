/*
 * Runs speech engine setup and teardown on its own HandlerThread so the caller is not blocked. The
 * constructor starts the thread and queues message 1 with the params, and destroy queues message
 * 11. SynthHandler handles both messages on that thread.
 */
package com.brilavo.smartphonepos.speech.engine;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class NonBlockSynthesizer extends BaseSynthesizer {

    private HandlerThread thread;
    private Handler handler;

    public NonBlockSynthesizer(Context context, SynthParams synthParams, Handler handler) {
        super(context, handler);
        // Must run before postMessage, because the handler that postMessage uses is only created
        // in initThread.
        initThread();
        postMessage(1, synthParams);
    }

    private void postCommand(int command) {
        postMessage(command, null);
    }

    private void postMessage(int command, Object params) {
        Message msg = Message.obtain();
        msg.what = command;
        msg.obj = params;
        handler.sendMessage(msg);
    }


    /**
     * Lets SynthHandler run the base cleanup on the worker thread when it handles message 11.
     */
    void destroySuper() {
        super.destroy();
    }

    @Override
    public void destroy() {
        postCommand(11);
        // On API 18 and above, quitSafely still lets the queued message 11 run before the thread
        // stops. On older versions SynthHandler quits the looper itself after the cleanup.
        if (Build.VERSION.SDK_INT >= 18) {
            thread.quitSafely();
        }
    }

    /**
     * 线程初始化
     */
    protected void initThread() {
        thread = new HandlerThread("NonBlockSyntherizer-thread");
        thread.start();
        handler = new SynthHandler(this, thread.getLooper());
    }


}
