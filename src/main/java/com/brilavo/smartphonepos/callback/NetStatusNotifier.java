/*
 * Forwards the outcome of a ResultTask to a Handler as messages whose obj is the result string, so
 * each outcome reaches the handler's thread. Errors and failures share one what code and success
 * uses another. A stop uses a third code and carries a localized notice.
 */
package com.brilavo.smartphonepos.callback;

import android.content.Context;
import android.os.Handler;

import com.brilavo.smartphonepos.net.ResultTask;
import com.brilavo.smartphonepos.sxnx.R;

public class NetStatusNotifier extends ResultTask {
    private Handler handler;
    private Context context;

    public NetStatusNotifier(Context context, String id, Handler handler) {
        super(id);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onError(String r) {
        handler.sendMessage(handler.obtainMessage(0x17df, r));
    }

    @Override
    public void onSuccess(String r) {
        handler.sendMessage(handler.obtainMessage(0x17e0, r));
    }

    @Override
    public void onStopped() {
        // The stop message carries a string resource rather than a result, since onStopped
        // receives none.
        handler.sendMessage(handler.obtainMessage(0x17de, context.getString(R.string.hasstopnet)));
    }

    @Override
    public void onFailure(String r) {
        handler.sendMessage(handler.obtainMessage(0x17df, r));
    }
}
