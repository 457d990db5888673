package com.brilavo.smartphonepos.ui.account;

/**
 * Posted on flagHandler; resets firstFlag and removes pending firstFlagTask callbacks.
 */
class ClearFirstFlagTask implements Runnable {
    final LoginFragment fragment;

    ClearFirstFlagTask(LoginFragment paramLoginFragment) {
      this.fragment = paramLoginFragment;
    }

    @Override
    public void run() {
      this.fragment.firstFlag = 0;
      this.fragment.flagHandler.removeCallbacks(this.fragment.firstFlagTask);
    }
  }
