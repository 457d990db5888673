/*
 * On click, calls the named JavaScript function in the auth WebView with no arguments; for
 * example, the name submit loads javascript:submit().
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class JsCallClickListener implements View.OnClickListener {
    final AuthWebViewActivity activity;
    final String functionName;

    JsCallClickListener(AuthWebViewActivity activity, String functionName) {
        this.activity = activity;
        this.functionName = functionName;
    }

    @Override
    public void onClick(View v) {
        activity.webView.loadUrl("javascript:" + functionName + "()");
    }
}
