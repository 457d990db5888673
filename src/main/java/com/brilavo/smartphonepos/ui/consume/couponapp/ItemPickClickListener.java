/*
 * Click handler for a pick-from-list field. It records which input is being filled, by that
 * input's tag, along with the option list, and then opens a ChooseClsTypeDialog with those
 * options.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.view.View;
import android.widget.EditText;

import com.brilavo.smartphonepos.dialog.ChooseClsTypeDialog;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

class ItemPickClickListener implements View.OnClickListener {
    final CouponAppFragment fragment;
    private final EditText text;
    private final List items;

    ItemPickClickListener(CouponAppFragment fragment, EditText text, List items) {
        this.fragment = fragment;
        this.text = text;
        this.items = items;
    }

    @Override
    public void onClick(View view) {
        // This tag string is later matched to find the field to fill; a field without a tag makes
        // toString throw here.
        fragment.pendingFieldName = text.getTag().toString();
        fragment.selectOptions2 = items;
        // The dialog is given code 1002 and the fragment's messageHandler to report back through.
        ChooseClsTypeDialog dialog = new ChooseClsTypeDialog(fragment.getActivity(), R.style.dialogstyle2, items, 1002, fragment.messageHandler);
        dialog.show();
    }
}
