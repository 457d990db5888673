package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * Kind of entry that PinPad.inputText asks for: PASSWORD or TEXT.
 */
public enum InputModeEnum {
    PASSWORD, TEXT
}
