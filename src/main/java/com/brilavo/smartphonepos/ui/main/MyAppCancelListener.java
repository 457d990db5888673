/*
 * On dialog cancel, tells MyAppFragment to drop its outstanding requests through cancelRequests.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.DialogInterface;

class MyAppCancelListener implements DialogInterface.OnCancelListener {
    final MyAppFragment fragment;

    MyAppCancelListener(MyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.cancelRequests();
    }
}
