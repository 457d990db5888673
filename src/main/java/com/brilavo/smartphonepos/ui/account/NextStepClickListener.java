/*
 * Handles the next step tap on LocationChoiceFragment. From initialization it swaps in
 * ValitdateSmsFragment with an open transition; otherwise it finishes the host activity.
 */
package com.brilavo.smartphonepos.ui.account;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

class NextStepClickListener implements View.OnClickListener {

    final LocationChoiceFragment fragment;

    NextStepClickListener(LocationChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.fromInitialization) {
            ValitdateSmsFragment validate = new ValitdateSmsFragment();
            FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The transaction is added to the back stack, so pressing back restores the location
            // choice screen.
            transaction.addToBackStack("LocationChoiceFragment");
            transaction.replace(R.id.main, validate);
            transaction.commit();
        } else {
            fragment.getActivity().finish();
        }
    }
}
