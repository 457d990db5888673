/*
 * Logs the measured heights of two rows on every global layout pass and changes no state. Both
 * rows are looked up through the activity, so the fragment must still be attached when this runs.
 */
package com.brilavo.smartphonepos.ui.consume.changeamt;

import android.widget.RelativeLayout;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;

class LayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    final ChangeAmountFragment fragment;

    LayoutListener(ChangeAmountFragment amountFragment) {
        fragment = amountFragment;

    }

    public void onGlobalLayout() {
        RelativeLayout payableRow = (RelativeLayout) fragment.getActivity().findViewById(R.id.lyfje);
        RelativeLayout changeRow = (RelativeLayout) fragment.getActivity().findViewById(R.id.lzl);
        Logger.logInfo("realAmountEditText", (new StringBuilder()).append(payableRow.getMeasuredHeight()).append("  ").append(changeRow.getMeasuredHeight()).toString());
    }
}
