/*
 * On a row tap, sends message 4504 to the owner's handler with the row position in both arg1 and
 * arg2 and the tapped row view as obj, then dismisses the owner dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;
import android.widget.AdapterView;

class ChooseImageItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseImageFileDialog owner;

    ChooseImageItemClickListener(ChooseImageFileDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.handler.sendMessage(owner.handler.obtainMessage(4504, position,position,view));
        owner.dismiss();
    }
}
