/*
 * Closes the member dialog from its sure button without sending any message to the handler, so no
 * choice is reported.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;

class ChooseMemberDismissListener implements View.OnClickListener {
    final ChooseMemberDialog owner;

    ChooseMemberDismissListener(ChooseMemberDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
