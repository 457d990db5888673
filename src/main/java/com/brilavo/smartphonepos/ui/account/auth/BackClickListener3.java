package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

/**
 * Steps back in WebView history. Finishes the activity only when no history remains.
 */
class BackClickListener3 implements View.OnClickListener {
     final AuthWebViewClient host;

     BackClickListener3(AuthWebViewClient host) {
          this.host = host;
     }

     @Override
     public void onClick(View v) {
          if (host.activity.webView.canGoBack()) {
               host.activity.webView.goBack();
          } else {
               host.activity.finish();
          }
     }
}
