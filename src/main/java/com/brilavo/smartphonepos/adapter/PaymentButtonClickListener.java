/*
 * Click listener bound to one grid cell; it passes that cell's position and button to the owning
 * adapter's listener, which is read at click time, so setListener must come before any click.
 */
package com.brilavo.smartphonepos.adapter;

import android.view.View;
import android.widget.ImageButton;

class PaymentButtonClickListener implements View.OnClickListener {

    PaymentButtonClickListener(PaymentGridAdapter owner, int position, ImageButton button) {
        this.owner = owner;
        this.position = position;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onButtonClick(position, button);
    }

    final PaymentGridAdapter owner;

    final int position;

    final ImageButton button;
}
