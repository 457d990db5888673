/*
 * Click handler for one row's add-remark button in QrcCodeAdapter. It hands that row's position to
 * the adapter's add-remark listener.
 */
package com.brilavo.smartphonepos.adapter;

import android.view.View;

class AddRemarkClickListener implements View.OnClickListener {

    final QrcCodeAdapter owner;
    final int position;

    AddRemarkClickListener(QrcCodeAdapter qrcCodeAdapter, int position){

        this.owner = qrcCodeAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The listener is looked up when the button is tapped, not when the row is bound, so
        // setAddRemarkListener must have been called before any tap.
        owner.addRemarkListener.onAddRemarkClick(position);
    }
}
