package com.brilavo.smartphonepos.ui.account;

/**
 * Posted on flagHandler; resets secondFlag and removes pending secondFlagTask callbacks.
 */
class ClearSecondFlagTask implements Runnable {
    final LoginFragment fragment;

    ClearSecondFlagTask(LoginFragment paramLoginFragment) {
      this.fragment = paramLoginFragment;
    }

    @Override
    public void run() {
      this.fragment.secondFlag = 0;
      this.fragment.flagHandler.removeCallbacks(this.fragment.secondFlagTask);
    }
  }
