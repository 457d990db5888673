package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * MAC modes for PinPad.calcMac: ECB and CBC, each also in an SM4 form, plus X919.
 */
public enum MacAlgorithmModeEnum {
    ECB, CBC, X919, ECB_SM4, CBC_SM4
}
