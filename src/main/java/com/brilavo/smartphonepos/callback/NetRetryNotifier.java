/*
 * Delivers the task's outcome to a Handler through sendMessage, so it is handled on that handler's
 * thread: 6810 for stopped, 6811 for error or failure, 6812 for success.
 */
package com.brilavo.smartphonepos.callback;

import android.content.Context;
import android.os.Handler;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.net.ResultTask;

public class NetRetryNotifier extends ResultTask {

    private Context context;
    private Handler handler;

    public NetRetryNotifier(Context context, String taskId, Handler handler) {
        super(taskId);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onError(String result) {
        handler.sendMessage(handler.obtainMessage(6811,
                result));

    }

    @Override
    public void onSuccess(String result) {

        handler.sendMessage(handler.obtainMessage(6812,
                result));

    }

    @Override
    public void onStopped() {
        // The stopped case sends a localized hasstopnet string in place of a result, which is why
        // context is kept.
        handler.sendMessage(handler.obtainMessage(6810,
                context.getString(R.string.hasstopnet)));
    }

    @Override
    public void onFailure(String result) {
        // Shares 6811 with onError.
        handler.sendMessage(handler.obtainMessage(6811,
                result));

    }



}
