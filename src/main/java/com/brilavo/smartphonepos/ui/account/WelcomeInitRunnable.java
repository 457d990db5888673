package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;

/**
 * The splash's background start: once it has run, the loading dialog goes and the login screen
 * takes over, on the main thread.
 */
class WelcomeInitRunnable implements Runnable {
    final WelcomeInitActivity activity;

    WelcomeInitRunnable(WelcomeInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("type", 1);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
