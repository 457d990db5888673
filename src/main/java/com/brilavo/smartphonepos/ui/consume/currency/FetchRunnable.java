/*
 * Deferred task posted by the currency fragment; when it runs, it starts the currency list
 * request.
 */
package com.brilavo.smartphonepos.ui.consume.currency;

class FetchRunnable implements Runnable {
    final ManagerCurrencyFragment fragment;

    FetchRunnable(ManagerCurrencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fetchCurrencies();
    }
}
