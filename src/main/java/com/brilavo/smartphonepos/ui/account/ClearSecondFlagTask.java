package com.brilavo.smartphonepos.ui.account;

/**
 * Resets selfParamsClicks and removes pending clearSecondFlagTask callbacks from messageHandler.
 */
class ClearSecondFlagTask implements Runnable {
    final LoginFragment fragment;

    ClearSecondFlagTask(LoginFragment paramLoginFragment) {
      this.fragment = paramLoginFragment;
    }

    @Override
    public void run() {
      this.fragment.selfParamsClicks = 0;
      this.fragment.messageHandler.removeCallbacks(this.fragment.clearSecondFlagTask);
    }
  }
