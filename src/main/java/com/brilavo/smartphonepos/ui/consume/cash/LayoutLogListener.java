/*
 * On each global layout pass it logs the measured heights of two RelativeLayouts, looked up
 * through the fragment's activity. It relies on the fragment still being attached and both views
 * existing in the activity's hierarchy.
 */
package com.brilavo.smartphonepos.ui.consume.cash;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;

class LayoutLogListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CashPayFragment fragment;

    LayoutLogListener(CashPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        RelativeLayout amount = (RelativeLayout) fragment.getActivity().findViewById(R.id.lyfje);
        RelativeLayout zl = (RelativeLayout) fragment.getActivity().findViewById(R.id.lzl);
        Logger.logInfo("realAmountEditText", amount.getMeasuredHeight() + "  " + zl.getMeasuredHeight());
    }
}
