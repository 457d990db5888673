/*
 * Requires the agreement checkbox before any submission. With no payment entries it runs
 * submitCheck; otherwise it runs submitPayments.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

import com.brilavo.smartphonepos.util.ToastUtil;

class PaymentSubmitListener implements View.OnClickListener {
     final PaymentFragment fragment;

     PaymentSubmitListener(PaymentFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void onClick(View v) {
          // An unchecked box only shows a fixed reminder toast and submits nothing.
          if (fragment.agreementCheckBox.isChecked()) {
               if (fragment.payments.size() <= 0) {
                    fragment.submitCheck();
               } else {
                    fragment.submitPayments();
               }
          } else {
               ToastUtil.show(fragment.getActivity(), "请先勾选我已阅读电子进件协议");
          }
     }
}
