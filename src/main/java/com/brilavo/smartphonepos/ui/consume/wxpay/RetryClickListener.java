/*
 * Click handler whose only action is to show the fragment's cancel confirmation.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final NetPayFragment fragment;

    RetryClickListener(NetPayFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        fragment.showCancelConfirm();
    }
}
