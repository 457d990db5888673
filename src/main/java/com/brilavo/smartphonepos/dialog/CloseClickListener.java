/*
 * Closes a ChooseClsTypeDialog on click and posts nothing to its handler, so no selection is
 * reported.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ChooseClsTypeDialog dialog;

    CloseClickListener(ChooseClsTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
