package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * Work key kinds held under a master key index in PinPad calls: PINKEY, MACKEY, TDKEY and
 * ENCRYPTIONKEY.
 */
public enum WorkKeyTypeEnum {
    PINKEY, MACKEY, TDKEY, ENCRYPTIONKEY
}
