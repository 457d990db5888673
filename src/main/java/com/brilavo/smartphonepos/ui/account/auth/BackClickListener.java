/*
 * Click handler that IndustryChoiceActivity installs on its title's left button; each click
 * finishes that activity.
 */
package com.brilavo.smartphonepos.ui.account.auth;

class BackClickListener implements android.view.View.OnClickListener {
    private final IndustryChoiceActivity activity;

    BackClickListener(IndustryChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        activity.finish();
    }
}
