/*
 * Closes the scan screen: if the fragment is still attached it calls setQuickPayResult before
 * finishing the activity, then writes a "readyExit" log unless AppData.logOff is set.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.ImageFileUtil;

class ExitRunnable implements Runnable {
    final ScanInOneHandler owner;

    ExitRunnable(ScanInOneHandler scanInOneHandler) {
        this.owner = scanInOneHandler;
    }

    @Override
    public void run() {
        // A detached fragment has no activity, so the whole exit is skipped.
        if (this.owner.fragment.getActivity() != null) {
            this.owner.fragment.setQuickPayResult();
            this.owner.fragment.getActivity().finish();
            if (!AppData.logOff) {
                ImageFileUtil.writeLog("", "readyExit");
            }
        }
    }
}
