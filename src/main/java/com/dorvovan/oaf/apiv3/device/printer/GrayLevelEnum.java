package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Gray levels passed to Printer.setGray, from LEVEL_0 to LEVEL_2.
 */
public enum GrayLevelEnum {
    LEVEL_0, LEVEL_1, LEVEL_2
}
