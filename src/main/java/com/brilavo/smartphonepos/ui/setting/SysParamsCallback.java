/*
 * Network test callback for the system parameters fragment that routes each result to a UI-thread
 * task.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.util.NetworkUtil2;

class SysParamsCallback implements NetworkUtil2.ResultCallback {
    final SysSettingParamsFragment fragment;

    SysParamsCallback(SysSettingParamsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int i, String s) {
        // startTime is overwritten with elapsed milliseconds, even when testing has been stopped;
        // for example, a start of 1000 and a current time of 1250 give 250.
        this.fragment.startTime = System.currentTimeMillis() - this.fragment.startTime;//计算时间差
        if (!this.fragment.netTesting)
            return;//提前退出

        // Code 0 goes to DelayCheckTask and any other code to DelayReportTask.
        if (i == 0)
            this.fragment.getActivity().runOnUiThread(new DelayCheckTask(this, s));
        else
            this.fragment.getActivity().runOnUiThread(new DelayReportTask(this, s));
    }
}
