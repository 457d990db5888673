package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * Selects the internal or an external pad in PinPad.initPinPad.
 */
public enum PinPadTypeEnum {
    INTERNAL, EXTERNAL
}
