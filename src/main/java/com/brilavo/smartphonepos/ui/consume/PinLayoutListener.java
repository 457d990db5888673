/*
 * Layout callback that stores the PIN input dialog's layout in activity.pinBuffer, then passes
 * that buffer to queryListener.setPinpadLayout, printing any exception.
 */
package com.brilavo.smartphonepos.ui.consume;


import com.dorvotro.sdk.interfaces.OnGetLayoutSucListener;

class PinLayoutListener implements OnGetLayoutSucListener {
    final CheckAmtActivity activity;


    PinLayoutListener(CheckAmtActivity a) {
        activity = a;
    }

    public void onSuc() {
        // pinBuffer is assigned before the remote call, so it holds the layout even if that call
        // fails.
        activity.pinBuffer = activity.pinInputDialog.getLayout();
        try {
            activity.queryListener.setPinpadLayout(activity.pinBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
