/*
 * Leaves the qualifications step by popping its fragment manager's back stack, which undoes the
 * last replace transaction.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class QualificationsBackListener implements View.OnClickListener {
     final QualificationsFragment fragment;

     QualificationsBackListener(QualificationsFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void onClick(View v) {
          fragment.getFragmentManager().popBackStack();
     }
}
