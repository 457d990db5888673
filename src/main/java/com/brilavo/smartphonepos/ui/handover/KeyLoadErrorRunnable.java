package com.brilavo.smartphonepos.ui.handover;

import com.brilavo.smartphonepos.util.DialogHelper;

/**
 * Runs on the UI thread for onError. Loading is cleared before the failure dialog, which reports
 * to downloadHandler.
 */
class KeyLoadErrorRunnable implements Runnable {
    final MainKeyLoadListener listener;

    KeyLoadErrorRunnable(MainKeyLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.fragment.dismissLoading();
        DialogHelper.showMessageDialog("密钥下载失败", 2, this.listener.fragment.getActivity(), this.listener.fragment.downloadHandler);
    }
}
