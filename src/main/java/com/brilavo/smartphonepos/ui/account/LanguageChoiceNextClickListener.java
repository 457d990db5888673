/*
 * Advances from the language choice screen. During initialization it pushes the location choice
 * screen, and otherwise it closes the activity.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

class LanguageChoiceNextClickListener implements View.OnClickListener {

    final LanguageChoiceFragment fragment;

    LanguageChoiceNextClickListener(LanguageChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        if (fragment.fromInitialization) {

            LocationChoiceFragment choiceFragment = new LocationChoiceFragment();
            Bundle args = new Bundle();
            // The location screen is told it is part of initialization.
            args.putBoolean("initialization", true);
            choiceFragment.setArguments(args);
            FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The transaction is added to the back stack before the replace, so back restores the
            // language screen in the main container.
            fragmentTransaction.addToBackStack("LanguageChoiceFragment");
            fragmentTransaction.replace(R.id.main, choiceFragment);
            fragmentTransaction.commit();
        } else{

            fragment.getActivity().finish();
        }
    }

}
