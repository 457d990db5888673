package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Receives the result code of a job started by Printer.startPrint.
 */
public interface OnPrintListener {
    void onPrintResult(int retCode);
}
