/*
 * Closes the PrintTradeFragment's loadingDialog when run, and does nothing if that dialog is null
 * or not showing.
 */
package com.brilavo.smartphonepos.ui.print;

class DismissProgressRunnable implements Runnable {
    final PrintTradeFragment fragment;
    DismissProgressRunnable(PrintTradeFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
            fragment.loadingDialog.dismiss();
        }
    }
}
