/*
 * Keeps the fragment's payments list in step with the checkboxes of the payment list: a checked
 * row's PaymentModel is added and an unchecked one is removed. After each change it builds a fresh
 * PaymentGridAdapter over that list, installs it on pictureGrid and gives it a new
 * PictureButtonListener, so the grid shows the current selection.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import com.brilavo.smartphonepos.adapter.PaymentGridAdapter;
import com.brilavo.smartphonepos.adapter.PaymentListAdapter;
import com.brilavo.smartphonepos.model.PaymentModel;

import java.util.List;

class PaymentItemListener implements PaymentListAdapter.OnPaymentCheckedListener {
    final PaymentFragment fragment;
    final List<PaymentModel> items;

    PaymentItemListener(PaymentFragment fragment, List<PaymentModel> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemChecked(int position, boolean checked) {
        if (checked) {
            this.fragment.payments.add(this.items.get(position));
        } else {
            this.fragment.payments.remove(this.items.get(position));
        }

        this.fragment.pickerAdapter = new PaymentGridAdapter(this.fragment.getActivity(), this.fragment.payments);
        this.fragment.pictureGrid
                .setAdapter(this.fragment.pickerAdapter);
        this.fragment.pickerAdapter.setListener(new PictureButtonListener(this));
    }
}
