package com.brilavo.smartphonepos.ui.account;

/**
 * Resets checkCodeClicks and removes pending clearFirstFlagTask callbacks from messageHandler.
 */
class ClearFirstFlagTask implements Runnable {
    final LoginFragment fragment;

    ClearFirstFlagTask(LoginFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void run() {
      this.fragment.checkCodeClicks = 0;
      this.fragment.messageHandler.removeCallbacks(this.fragment.clearFirstFlagTask);
    }
  }
