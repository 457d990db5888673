/*
 * Forwards barcode-scanner callbacks to the owning NetPayFragment. A cancel asks for cancel
 * confirmation, a result goes to onCodeScanned, and an error posts a toast onto the UI thread.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import com.brilavo.smartphonepos.ui.scan.BarCodeFragment;

class BarCodeEventListener implements BarCodeFragment.BarCodeCallback {
    final NetPayFragment fragment;

    BarCodeEventListener(NetPayFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onScanCancel() {
        fragment.showCancelConfirm();
    }
    @Override
    public void onScanError(Exception exception) {

        fragment.getActivity().runOnUiThread(new CameraErrorRunnable(this));
    }
    @Override
    public void onScanResult(String result) {
        fragment.onCodeScanned(result);
    }
}
