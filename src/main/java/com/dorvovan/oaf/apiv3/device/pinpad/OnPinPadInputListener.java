package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * Callback for PinPad entry: a final result code with its data, plus each key code through
 * onSendKey.
 */
public interface OnPinPadInputListener {
    void onInputResult(int retCode, byte[] data);
    void onSendKey(byte keyCode);
}
