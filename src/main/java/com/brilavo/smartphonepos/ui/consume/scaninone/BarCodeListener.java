/*
 * Bridges barcode scanner callbacks to ScanInOneFragment: a cancelled scan asks to confirm exit, a
 * result goes to handleScanCode, and an error becomes a camera-error toast.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import com.brilavo.smartphonepos.ui.scan.BarCodeFragment;

class BarCodeListener implements BarCodeFragment.BarCodeCallback {
    final ScanInOneFragment fragment;

    BarCodeListener(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }

    @Override
    public void onScanCancel() {
        this.fragment.showExitConfirm();
    }

    @Override
    public void onScanError(Exception exc) {
        // runOnUiThread puts the toast on the main thread whatever thread reports the error; the
        // fragment must still be attached, since getActivity() is used directly.
        this.fragment.getActivity().runOnUiThread(new CameraErrorRunnable(this));
    }

    @Override
    public void onScanResult(String result) {
        this.fragment.handleScanCode(result);
    }
}
