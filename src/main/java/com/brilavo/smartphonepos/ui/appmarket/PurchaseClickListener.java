/*
 * Click listener that starts the purchase by requesting an entry for the fragment's current app
 * id.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

 class PurchaseClickListener implements View.OnClickListener {
    final AppInfoFragment fragment;

    PurchaseClickListener(AppInfoFragment appInfoFragment) {
        fragment = appInfoFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestEntry(fragment.appItem.getApp_id());
    }
}
