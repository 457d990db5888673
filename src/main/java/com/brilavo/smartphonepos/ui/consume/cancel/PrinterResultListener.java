/*
 * Printer listener for CancleTradeFragment that acts only on confirmation, printing the fragment's
 * printModels with argument 1; success, error and cancel are ignored.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import com.brilavo.smartphonepos.printer.PrinterDeviceManager;

class PrinterResultListener implements PrinterDeviceManager.OnPrinterListener {
	final CancleTradeFragment fragment;

	PrinterResultListener(CancleTradeFragment cancleTradeFragment) {
		this.fragment = cancleTradeFragment;
	}

	@Override
	public void onPrintSuc() {

	}

	@Override
	public void onPrintErr(int errorCode) {

	}

	@Override
	public void onPrintConfrim() {
		// printModels is read when confirmation arrives, so it must be filled by then.
		fragment.printReceipt(fragment.printModels, 1);
	}

	@Override
	public void onPrintCancel() {

	}
}
