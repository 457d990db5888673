/*
 * Back button handler for ConsumeActivity. While the pay fragment is current and canExitPay()
 * returns false, it does nothing. Otherwise it marks that fragment as closing, then pops a
 * fragment if any tags remain, or finishes the activity.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.view.View;

class TitleBackListener implements View.OnClickListener {
    final ConsumeActivity activity;


    TitleBackListener(ConsumeActivity a) {
        activity = a;
    }

    public void onClick(View view) {
        // stay on the payment page while it cannot be left
        if (activity.currentFragment != null) {
            if (activity.currentFragment == activity.payConsumeFragment) {
                if (activity.payConsumeFragment != null) {
                    if (!activity.payConsumeFragment.canExitPay()) {
                        return;
                    }
                }
            }
        }
        // markClosing is reached only after the exit check passed, so a blocked exit leaves the
        // fragment unmarked.
        if (activity.currentFragment != null && activity.payConsumeFragment != null) {
            if (activity.currentFragment == activity.payConsumeFragment) {
                activity.payConsumeFragment.markClosing();
            }
        }
        // An empty tag list means there is no fragment to go back to, so the activity closes.
        if (activity.fragmentTags.size() > 0) {
            activity.popFragment();
        } else {
            activity.finish();
        }
    }
}
