/*
 * Closes the auth web activity on any click without first going back through the WebView's
 * history.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {

    final AuthWebViewActivity activity;
    FinishActivityClickListener(AuthWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
