/*
 * When run, loads a fixed URL into the auth activity's WebView, so a load can be posted to run
 * later.
 */
package com.brilavo.smartphonepos.ui.account.auth;

class LoadUrlRunnable implements Runnable {
    final AuthWebViewActivity activity;
    final String url;

    LoadUrlRunnable(AuthWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(url);
    }
}
