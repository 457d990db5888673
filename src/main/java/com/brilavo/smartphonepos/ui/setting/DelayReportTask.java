/*
 * UI-thread task that SysParamsCallback posts when a network test returns a nonzero code: it
 * clears the wait dialog and reports the delay text.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.util.DialogHelper;

class DelayReportTask implements Runnable {
    final String delay;
    final SysParamsCallback callback;

    DelayReportTask(SysParamsCallback callback, String s) {
        this.callback = callback;
        this.delay = s;
    }

    @Override
    public void run() {
        // The wait dialog is dismissed before the message appears; for example, delay "300" shows
        // 延时>300ms.
        this.callback.fragment.dismissWaitDialog();
        DialogHelper.showMessageDialog("延时>" + this.delay + "ms", 2, this.callback.fragment.getActivity(), this.callback.fragment.handler);
    }
}
