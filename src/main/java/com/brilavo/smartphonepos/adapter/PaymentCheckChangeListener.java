/*
 * Checked-change listener bound to one row; it reports that row's position and new state to the
 * owning adapter's listener, which is read when the change happens.
 */
package com.brilavo.smartphonepos.adapter;

import android.widget.CompoundButton;

class PaymentCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    PaymentCheckChangeListener(PaymentListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        owner.listener.onItemChecked(position, checked);
    }

    final PaymentListAdapter owner;

    final int position;
}
