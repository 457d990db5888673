package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Alignment taken by Printer calls for text, images, barcodes and QR codes.
 */
public enum AlignEnum {
    LEFT, CENTER, RIGHT
}
