/*
 * Finishes the CancleTradeActivity passed to the constructor whenever the bound view is clicked,
 * and holds no other state.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.view.View;

// 点击后关闭当前页面
class CancelButtonClickListener implements View.OnClickListener {
    final CancleTradeActivity activity;
    CancelButtonClickListener(CancleTradeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.finish();
    }
}
