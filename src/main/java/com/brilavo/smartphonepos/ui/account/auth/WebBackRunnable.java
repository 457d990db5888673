/*
 * When run, steps the auth WebView back one page if it can and otherwise finishes the activity, as
 * WebBackClickListener does.
 */
package com.brilavo.smartphonepos.ui.account.auth;

class WebBackRunnable implements Runnable {

    final AuthWebViewActivity activity;

    WebBackRunnable(AuthWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
