/*
 * Cancels the fragment's pending request whenever the dialog this listener is attached to gets
 * cancelled.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.DialogInterface;

class AuthCancelListener implements DialogInterface.OnCancelListener {
     final AuthFragment fragment;

     AuthCancelListener(AuthFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void onCancel(DialogInterface dialog) {
          fragment.cancelPendingRequest();
     }
}
