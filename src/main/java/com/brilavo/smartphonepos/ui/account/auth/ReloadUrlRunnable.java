/*
 * When run, loads its stored URL into the auth activity's WebView; the steps are the same as in
 * LoadUrlRunnable.
 */
package com.brilavo.smartphonepos.ui.account.auth;

class ReloadUrlRunnable implements Runnable {
    final AuthWebViewActivity activity;
    final String url;

    ReloadUrlRunnable(AuthWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.webView.loadUrl(url);
    }
}
