/*
 * Relays a ResultTask's outcome to a Handler as messages carrying the result string. onError and
 * onFailure share one what code, onSuccess has its own, and onStopped sends a third code with a
 * localized notice. The codes here differ from those of the net status callbacks, so the handler
 * can tell the sources apart.
 */
package com.brilavo.smartphonepos.callback;

import android.content.Context;
import android.os.Handler;

import com.brilavo.smartphonepos.net.ResultTask;
import com.brilavo.smartphonepos.sxnx.R;

public class ServiceStatusNotifier extends ResultTask {
    private Handler handler;
    private Context context;

    public ServiceStatusNotifier(Context context, String id, Handler handler) {
        super(id);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onError(String r) {
        handler.sendMessage(handler.obtainMessage(0x180c, r));
    }

    @Override
    public void onSuccess(String r) {
        handler.sendMessage(handler.obtainMessage(0x180d, r));
    }

    @Override
    public void onStopped() {
        // With no result to pass on, a stop sends the localized notice instead.
        handler.sendMessage(handler.obtainMessage(0x180b, context.getString(R.string.hasstopnet)));
    }

    @Override
    public void onFailure(String r) {
        handler.sendMessage(handler.obtainMessage(0x180c, r));
    }
}
