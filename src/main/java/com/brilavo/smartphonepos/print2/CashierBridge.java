/*
 * Lets page script open the cashier screen: gotoCashier posts message 4325 to the handler given at
 * construction, and does nothing when that handler is null.
 */
package com.brilavo.smartphonepos.print2;

import android.os.Handler;
import android.webkit.JavascriptInterface;

public class CashierBridge {
    private Handler handler;

    public CashierBridge(Handler _h) {
        this.handler = _h;
    }

    @JavascriptInterface
    public void gotoCashier() {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(4325));
        }
    }
}
