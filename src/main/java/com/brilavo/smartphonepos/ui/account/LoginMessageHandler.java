/*
 * Forwards each message on this handler to LoginFragment.handleLoginMessage, on the thread of the
 * Looper the handler binds to.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Handler;
import android.os.Message;

class LoginMessageHandler extends Handler
  {
    final LoginFragment fragment;

    LoginMessageHandler(LoginFragment loginFragment) {
      fragment = loginFragment;
    }

    @Override
    public void handleMessage(Message msg) {
      fragment.handleLoginMessage(msg);
    }
  }
