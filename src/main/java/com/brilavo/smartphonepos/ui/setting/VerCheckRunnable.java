/*
 * Starts the version check and shows a checking wait dialog, but only while the fragment is still
 * added.
 */
package com.brilavo.smartphonepos.ui.setting;

class VerCheckRunnable implements Runnable {
    final VerManagerFragment fragment;

    VerCheckRunnable(VerManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A fragment that is no longer added has no activity to host the dialog.
        if (!fragment.isAdded())
            return;
        fragment.checkVersion();
        fragment.showWaitDialog("检测版本中");
    }
}
