/*
 * Click listener that finishes the activity hosting the given BuyFreeAppFragment, closing the
 * whole screen rather than only the fragment.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

/**
 * 文件：com.brilavo.smartphonepos.ui.appmarket
 */

class BuyFreeCloseListener implements View.OnClickListener {

    final BuyFreeAppFragment fragment;

    BuyFreeCloseListener(BuyFreeAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }

}
