/*
 * On click, goes back one page in the auth WebView's history, or closes the activity when no
 * earlier page remains.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class WebBackClickListener implements View.OnClickListener {

    final AuthWebViewActivity activity;
    WebBackClickListener(AuthWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
