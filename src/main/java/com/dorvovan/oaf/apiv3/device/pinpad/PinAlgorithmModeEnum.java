package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * PIN algorithm choices that PinPad.inputOnlinePin takes for its result.
 */
public enum PinAlgorithmModeEnum {
    ISO9564FMT1, ISO9564FMT_SM4
}
