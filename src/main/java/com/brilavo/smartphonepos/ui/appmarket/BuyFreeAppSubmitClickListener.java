/*
 * Submit click for the free app: hands mctRoles and customRoles to buyApp as they stand, with no
 * total or checkbox involved.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class BuyFreeAppSubmitClickListener implements View.OnClickListener {
    final BuyFreeAppFragment fragment;

    BuyFreeAppSubmitClickListener(BuyFreeAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.buyApp(this.fragment.mctRoles, this.fragment.customRoles);
    }
}
