/*
 * Handles back on the language choice screen. During initialization it sends the user to login and
 * closes the activity, and otherwise it pops the fragment back stack.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.view.View;

class LanguageChoiceBackClickListener implements View.OnClickListener {

    final LanguageChoiceFragment fragment;

    LanguageChoiceBackClickListener(LanguageChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // In the initialization flow the screen was reached as part of setup, so back goes to
        // login with type 1 and the current activity is finished.
        if (fragment.fromInitialization) {
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            intent.putExtra("type", 1);
            fragment.startActivity(intent);
            fragment.getActivity().finish();
        } else{
            // Outside initialization, back simply returns to the previous fragment.
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

}
