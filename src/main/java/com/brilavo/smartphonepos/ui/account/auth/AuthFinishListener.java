/*
 * Closes the hosting activity on click. When the fragment's arguments carry register set to true,
 * it first starts the main group activity.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

class AuthFinishListener implements View.OnClickListener {
     final AuthFragment fragment;

     AuthFinishListener(AuthFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void onClick(View v) {
          // getArguments must not be null here. A missing register key reads as false, so only
          // finish runs.
          if (fragment.getArguments().getBoolean("register")) {
               fragment.getActivity().startActivity(new Intent(fragment
                    .getActivity(), MainGroupActivity.class));
          }

          fragment.getActivity().finish();
     }
}
