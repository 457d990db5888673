/*
 * Handles the web screen's back button. It steps back through the WebView's history while any
 * remains, and closes the activity once there is none.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class AuthWebClientBackClickListener implements View.OnClickListener {
     final AuthWebViewClient host;

     AuthWebClientBackClickListener(AuthWebViewClient host) {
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
