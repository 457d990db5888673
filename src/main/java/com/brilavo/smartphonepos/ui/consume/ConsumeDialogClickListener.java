/*
 * Click listener that opens a CurrencyDialog on the fragment's activity, passing 1 and the
 * fragment's handler so results come back as messages to that handler. A touch outside the dialog
 * cancels it.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.view.View;

import com.brilavo.smartphonepos.dialog.CurrencyDialog;
import com.brilavo.smartphonepos.sxnx.R;

class ConsumeDialogClickListener implements View.OnClickListener {
    final ConsumeFragment fragment;


    ConsumeDialogClickListener(ConsumeFragment f) {
        fragment = f;
    }

    public void onClick(View view) {
        CurrencyDialog dialog = new CurrencyDialog(fragment.getActivity(), R.style.dialog_upanim, 1, this.fragment.handler);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
