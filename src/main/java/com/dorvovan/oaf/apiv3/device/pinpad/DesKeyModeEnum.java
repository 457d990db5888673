package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * Chooses which part of the work key PinPad.desByWKey uses: all of it, the first half or the
 * second half.
 */
public enum DesKeyModeEnum {
    KEY_ALL, KEY_FIRST, KEY_SECOND
}
