/*
 * Click handler for one row's unbind button in QrcCodeAdapter. It hands that row's position to the
 * adapter's unbind listener.
 */
package com.brilavo.smartphonepos.adapter;

import android.view.View;

class UnbindClickListener implements View.OnClickListener {

    final QrcCodeAdapter owner;
    final int position;

    UnbindClickListener(QrcCodeAdapter qrcCodeAdapter, int position){

        this.owner = qrcCodeAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at tap time, so setUnbindListener must be called before any tap.
        owner.unbindListener.onUnbindClick(position);
    }
}
