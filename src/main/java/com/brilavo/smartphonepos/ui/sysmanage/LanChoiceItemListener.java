/*
 * Opens the settings screen chosen by the tapped row, swapping it into the activity's main
 * container.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.LanguageChoiceFragment;
import com.brilavo.smartphonepos.ui.account.LocationChoiceFragment;

/**
 * Handles taps on the settings list. Row 0 opens location choice, or language choice when
 * AppData.skipLocationChoice is set or in language-only mode, where it is the only row. Row 1
 * always opens language choice.
 */
class LanChoiceItemListener implements AdapterView.OnItemClickListener {
    final LanChoiceFragment fragment;

    LanChoiceItemListener(LanChoiceFragment outer) {
        fragment = outer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the hosting activity's support fragment manager, so the fragment must still be
        // attached when the tap arrives.
        FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle args = new Bundle();
        Fragment destination = null;
        // Every destination receives initialization set to false.
        args.putBoolean("initialization", false);
        switch (position) {
            case 0:
                if (AppData.skipLocationChoice || AppData.languageOnly) destination = new LanguageChoiceFragment();
                else destination = new LocationChoiceFragment();
                break;
            case 1:
                destination = new LanguageChoiceFragment();
                break;
        }
        destination.setArguments(args);
        // Replacing the fragment and adding the transaction to the back stack lets the back key
        // return to this list.
        transaction.replace(R.id.main, destination);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
