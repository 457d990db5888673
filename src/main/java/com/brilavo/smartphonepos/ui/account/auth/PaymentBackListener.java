/*
 * Leaves the payment step by popping the fragment back stack, which reveals the fragment the
 * previous replace transaction covered.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

class PaymentBackListener implements View.OnClickListener {
     final PaymentFragment fragment;

     PaymentBackListener(PaymentFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void onClick(View v) {
          fragment.getFragmentManager().popBackStack();
     }
}
