/*
 * Close click for the free-app screen. With isHomepage set, the activity finishes; otherwise the
 * top back-stack entry is popped. A click on a detached fragment is ignored.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class BuyFreeAppCloseClickListener implements View.OnClickListener {
    final BuyFreeAppFragment fragment;

    BuyFreeAppCloseClickListener(BuyFreeAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.getActivity() != null) {
            if (this.fragment.isHomepage) {
                this.fragment.getActivity().finish();
            } else {
                this.fragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
