/*
 * Reloads the currency list from a zero retry count, when run on the choice fragment.
 */
package com.brilavo.smartphonepos.ui.account;

class CurrencyChoiceRetryRunnable implements Runnable {

    final CurrencyChoiceFragment fragment;
    CurrencyChoiceRetryRunnable(CurrencyChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        // The counter is cleared first, so the request issued next sees zero.
        fragment.retryCount = 0;
        fragment.requestCurrencyList();
    }
}
