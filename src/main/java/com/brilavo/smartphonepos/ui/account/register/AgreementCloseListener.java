/*
 * Click listener that closes the user agreement screen by finishing the activity it was built
 * with, whichever view was clicked.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.view.View;

/**
 * 文件：com.brilavo.smartphonepos.ui.account.register
 */

class AgreementCloseListener implements View.OnClickListener {

    final UserAgreementActivity activity;

    AgreementCloseListener(UserAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
