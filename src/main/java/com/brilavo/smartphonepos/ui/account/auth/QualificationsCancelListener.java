/*
 * Cancels the qualifications fragment's in-flight request whenever the dialog this listener is
 * attached to gets cancelled.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.DialogInterface;

class QualificationsCancelListener implements DialogInterface.OnCancelListener {
     final QualificationsFragment fragment;

     QualificationsCancelListener(QualificationsFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void onCancel(DialogInterface dialog) {
          fragment.cancelRequest();
     }
}
