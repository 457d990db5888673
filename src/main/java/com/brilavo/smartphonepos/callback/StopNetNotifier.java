/*
 * Passes each task outcome to the handler as a Message: 6153 when stopped, 6154 on error or
 * failure, 6155 on success, with the text as obj.
 */
package com.brilavo.smartphonepos.callback;

import android.content.Context;
import android.os.Handler;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.net.ResultTask;

public class StopNetNotifier extends ResultTask {

    private Context context;
    private Handler handler;

    public StopNetNotifier(Context context, String TaskID, Handler handler) {
        super(TaskID);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onError(String result) {
        handler.sendMessage(handler.obtainMessage(6154,
                result));

    }

    @Override
    public void onSuccess(String result) {

        handler.sendMessage(handler.obtainMessage(6155,
                result));

    }

    @Override
    public void onStopped() {
        // On stop there is no result, so context supplies the localized hasstopnet string.
        handler.sendMessage(handler.obtainMessage(6153,
                context.getString(R.string.hasstopnet)));
    }

    @Override
    public void onFailure(String result) {
        // Uses the same what code as onError, so the text alone separates them.
        handler.sendMessage(handler.obtainMessage(6154,
                result));

    }
}
