/*
 * When the dialog this listener is registered on is cancelled, it tells the owning LoginFragment
 * to cancel its pending request.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {

    final LoginFragment fragment;

    LoginCancelListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.cancelPendingRequest();
    }

}
