/*
 * While the fragment is still attached, hands the fragment's result back and finishes the host
 * activity, then logs the exit unless logging is switched off.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.Logger;

class ExitRunnable implements Runnable {
    final CouponAppFragment fragment;

    ExitRunnable(CouponAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {

            fragment.returnResult();

            fragment.getActivity().finish();

            if (!AppData.logOff)
                Logger.logInfo("", "readyExit");
        }
    }
}
