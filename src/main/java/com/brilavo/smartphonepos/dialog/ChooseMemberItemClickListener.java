/*
 * On a row tap, sends the owner's messageWhat to its handler with the position in both arg1 and
 * arg2 and the matching items entry as obj, then dismisses the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

class ChooseMemberItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseMemberDialog owner;

    ChooseMemberItemClickListener(ChooseMemberDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.handler.sendMessage(Message.obtain(owner.handler, owner.messageWhat, position, position, owner.items[position]));
        owner.dismiss();
    }
}
