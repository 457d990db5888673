/*
 * Closes the whole find-password activity on click instead of popping fragments, so every fragment
 * it hosts goes with it.
 */
package com.brilavo.smartphonepos.ui.account;

import android.view.View;

class FindPwdBackClickListener implements View.OnClickListener {

    final FindPwdFragment findPwdFragment;
    FindPwdBackClickListener(FindPwdFragment findPwdFragment) {
        this.findPwdFragment = findPwdFragment;
    }

    public void onClick(View v) {

        findPwdFragment.getActivity().finish();
    }

}
