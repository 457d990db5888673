/*
 * Click listener bound to a ConsumeFragment whose onClick is empty, so clicks on its view have no
 * effect.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.view.View;

class ConsumeClickListener implements View.OnClickListener {
    final ConsumeFragment fragment;


    ConsumeClickListener(ConsumeFragment f) {
        fragment = f;
    }

    public void onClick(View view) {

    }
}
