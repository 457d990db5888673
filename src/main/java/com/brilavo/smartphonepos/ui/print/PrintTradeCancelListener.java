/*
 * Cancel listener tied to a PrintTradeFragment; its onCancel body is empty, so cancelling the
 * dialog triggers no fragment action.
 */
package com.brilavo.smartphonepos.ui.print;

import android.content.DialogInterface;

class PrintTradeCancelListener implements DialogInterface.OnCancelListener {
    final PrintTradeFragment fragment;
    PrintTradeCancelListener(PrintTradeFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
