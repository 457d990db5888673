/*
 * Closes the search activity whenever the attached view is clicked, with no checks.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class FinishSearchClickListener implements View.OnClickListener {
    final SearchActivity activity;

    FinishSearchClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
