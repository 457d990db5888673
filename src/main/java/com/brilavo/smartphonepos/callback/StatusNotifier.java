/*
 * Forwards a ResultTask's outcome to a Handler using what codes the caller supplies, so one class
 * can serve handlers that expect different codes. Success goes out under resultWhat, and errors
 * and failures both under progressWhat. A stop goes out under errorWhat with the fixed text "err".
 */
package com.brilavo.smartphonepos.callback;

import android.content.Context;
import android.os.Handler;

import com.brilavo.smartphonepos.net.ResultTask;

public class StatusNotifier extends ResultTask {
    private Handler handler;
    private Context context;
    /**
     * The only constructor replaces these initial values, so they never reach a message.
     */
    private int errorWhat = 0x1816, progressWhat = 0x1817, resultWhat = 0x1818;

    public StatusNotifier(Context context, String id, int resultWhat,
                          int progressWhat, int errorWhat, Handler handler) {
        super(id);
        this.context = context;
        this.handler = handler;
        this.resultWhat = resultWhat;
        this.progressWhat = progressWhat;
        this.errorWhat = errorWhat;
    }

    @Override
    public void onError(String r) {
        handler.sendMessage(handler.obtainMessage(progressWhat, r));
    }

    @Override
    public void onSuccess(String r) {
        handler.sendMessage(handler.obtainMessage(resultWhat, r));
    }

    @Override
    public void onStopped() {
        handler.sendMessage(handler.obtainMessage(errorWhat, "err"));
    }

    @Override
    public void onFailure(String r) {
        handler.sendMessage(handler.obtainMessage(progressWhat, r));
    }
}
