/*
 * Restarts loading the currency list with its retry counter cleared, when run on the choice
 * fragment.
 */
package com.brilavo.smartphonepos.ui.account;

class CurrencyChoiceResetRunnable implements Runnable {

    final CurrencyChoiceFragment fragment;
    CurrencyChoiceResetRunnable(CurrencyChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        // The counter is zeroed before the request, so the new request starts with a fresh count.
        fragment.retryCount = 0;
        fragment.requestCurrencyList();
    }

}
