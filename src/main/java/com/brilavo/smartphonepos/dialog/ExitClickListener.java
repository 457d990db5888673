/*
 * Posts the bare code 4068, with no args or object, to a ChooseClsTypeDialog's handler, then
 * closes that dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final ChooseClsTypeDialog dialog;

    ExitClickListener(ChooseClsTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.handler.sendMessage(Message.obtain(dialog.handler, 4068));
        dialog.dismiss();
    }
}
