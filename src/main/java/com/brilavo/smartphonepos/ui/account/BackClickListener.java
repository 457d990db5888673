/*
 * Handles a back tap on LocationChoiceFragment by popping the latest fragment transaction from its
 * host activity's back stack.
 */
package com.brilavo.smartphonepos.ui.account;

import android.support.v4.app.FragmentManager;
import android.view.View;

class BackClickListener implements View.OnClickListener {

    final LocationChoiceFragment fragment;

    BackClickListener(LocationChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
        fragmentManager.popBackStack();
    }
}
