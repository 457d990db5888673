package com.tormerix.interfaces;

/**
 * Result of an APDU sent to the card: the response data and status word, or a failure.
 */
public interface OnApduCmdListener {
	void onSuccess(com.pos.sdk.utils.PosByteArray rspData, byte[] sw);

	void onError();
}
