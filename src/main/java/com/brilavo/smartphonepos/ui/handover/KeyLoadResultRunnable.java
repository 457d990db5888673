/*
 * Runs a key-load result on the UI thread: clears the fragment's loading state, then shows a
 * success dialog (type 1) only for result code "00" and a failure dialog (type 2) for any other
 * code, null included, both reporting to downloadHandler.
 */
package com.brilavo.smartphonepos.ui.handover;

import com.brilavo.smartphonepos.util.DialogHelper;

class KeyLoadResultRunnable implements Runnable {
    final MainKeyLoadListener listener;
    final String resultCode;

    KeyLoadResultRunnable(MainKeyLoadListener listener, String resultCode) {
        this.listener = listener;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        this.listener.fragment.dismissLoading();
        if ("00".equals(this.resultCode)) {
            DialogHelper.showMessageDialog("密钥下载成功", 1, this.listener.fragment.getActivity(), this.listener.fragment.downloadHandler);
            return;
        }
        DialogHelper.showMessageDialog("密钥下载失败", 2, this.listener.fragment.getActivity(), this.listener.fragment.downloadHandler);
    }
}
