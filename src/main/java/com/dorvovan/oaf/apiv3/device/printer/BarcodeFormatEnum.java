package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Barcode formats for Printer.appendBarcode; CODE_128 is the only one defined.
 */
public enum BarcodeFormatEnum {
    CODE_128
}
