/*
 * Close click for the purchase screen. When fromHomepage is set, the whole activity finishes;
 * otherwise only the top back-stack entry is popped, returning to the previous fragment. A
 * detached fragment ignores the click.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class BuyAppCloseClickListener implements View.OnClickListener {
    final BuyAppFragment fragment;

    BuyAppCloseClickListener(BuyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.getActivity() != null) {
            if (this.fragment.fromHomepage) {
                this.fragment.getActivity().finish();
            } else {
                this.fragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
