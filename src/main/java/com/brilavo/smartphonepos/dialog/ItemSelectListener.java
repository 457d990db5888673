/*
 * Sends the tapped list position in both args, with the name of the ClsTypeModel at that position
 * as the object, under the dialog's selectionMode code. It then closes the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.ClsTypeModel;

class ItemSelectListener implements AdapterView.OnItemClickListener {
    final ChooseClsTypeDialog dialog;

    ItemSelectListener(ChooseClsTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.handler.sendMessage(Message.obtain(dialog.handler, dialog.selectionMode, position, position, ((ClsTypeModel) dialog.clsTypes.get(position)).getName()));
        dialog.dismiss();
    }
}
