/*
 * Reacts to a message with what 10086 and arg1 13 for a PrintTradeFragment. It toasts the wxjy
 * string unless obj reads "true", then closes the loading dialog in both cases.
 */
package com.brilavo.smartphonepos.ui.print;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.sxnx.R;

class PrintTradeMessageHandler extends Handler {
    final PrintTradeFragment fragment;
    PrintTradeMessageHandler(PrintTradeFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        // Any exception is caught and discarded, so a failure while handling never propagates to
        // the Looper.
        try {
            // A detached fragment has no activity, so the message is dropped before getString or
            // Toast could need a context.
            if (fragment.getActivity() == null) {
                return;
            }
            if (msg.what == 10086) {
                if (msg.arg1 == 13) {
                    if (!(msg.obj != null && msg.obj.toString().equals(
                            "true"))) {
                        Toast.makeText(fragment.getActivity(),
                                fragment.getString(R.string.wxjy), Toast.LENGTH_LONG).show();
                    }
                    if(fragment.loadingDialog != null){
                        fragment.loadingDialog.dismiss();
                    }
                }
            }
        }catch (Exception e){

        }
    }
}
