/*
 * Callback run when the PIN dialog's layout is ready: it stores pinInputDialog's layout bytes in
 * the activity's pinpadLayout, logs them as a BCD string, and forwards them to
 * consumeListener.setPinpadLayout, printing any failure.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

import android.util.Log;

import com.tormerix.utils.BCDHelper;
import com.dorvotro.sdk.interfaces.OnGetLayoutSucListener;

class PinpadLayoutListener implements OnGetLayoutSucListener {
    final DorvoTroActivity activity;

    PinpadLayoutListener(DorvoTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuc() {
        activity.pinpadLayout = activity.pinInputDialog.getLayout();
        Log.e("AIDL", "设置PINPAD布局为:" + BCDHelper.bcdToString(activity.pinpadLayout, 0, activity.pinpadLayout.length));
        try {
            activity.consumeListener.setPinpadLayout(activity.pinpadLayout);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }
}
