package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * Cipher choice for PinPad key and calculation calls: DES or SM4.
 */
public enum AlgorithmModeEnum {
    DES, SM4
}
