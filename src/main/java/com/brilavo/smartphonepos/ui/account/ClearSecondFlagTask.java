/*
 * Holds one LoginFragment and changes only its package-visible fields; removeCallbacks targets the
 * task stored in the fragment, which need not be this instance.
 */
package com.brilavo.smartphonepos.ui.account;

/**
 * Resets selfParamsClicks and removes pending clearSecondFlagTask callbacks from messageHandler.
 */
class ClearSecondFlagTask implements Runnable {
    final LoginFragment fragment;

    ClearSecondFlagTask(LoginFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void run() {
      this.fragment.selfParamsClicks = 0;
      this.fragment.messageHandler.removeCallbacks(this.fragment.clearSecondFlagTask);
    }
  }
