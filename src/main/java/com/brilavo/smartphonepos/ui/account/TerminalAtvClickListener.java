/*
 * Handles a click for the terminal activation fragment by branching on the fragment's arguments.
 * With register it starts the location service, with tryEnd it goes to login, and otherwise it
 * steps back one fragment.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.util.PrefsStore;

class TerminalAtvClickListener implements View.OnClickListener {
    final TerminalAtvFragment fragment;

    TerminalAtvClickListener(TerminalAtvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getArguments() must be non-null. Both flags default to false, and register is tested
        // first, so it wins when both are set.
        if (fragment.getArguments().getBoolean("register", false)) {
            // Registration sets the default currency to the RMB string and starts the location
            // service. Results go to fragment.handler.
            PrefsStore.putString(fragment.getActivity(), "defaultCurrency", fragment.getString(R.string.rmb));
            fragment.showLoading(fragment.getString(R.string.waitting));
            PosServiceLauncher.startServiceForLocation(fragment.getActivity(), fragment.handler);
        } else if (fragment.getArguments().getBoolean("tryEnd", false)) {
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            // LoginActivity receives type 1. Finishing afterwards removes the current activity, so
            // back does not return to it.
            intent.putExtra("type", 1);
            fragment.startActivity(intent);
            fragment.getActivity().finish();
        } else {
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
