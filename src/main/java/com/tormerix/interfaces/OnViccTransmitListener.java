package com.tormerix.interfaces;

/**
 * Result of a command sent to an ISO 15693 (vicinity) card: its response, or a failure.
 */
public interface OnViccTransmitListener {
	void onSuccess(com.pos.sdk.utils.PosByteArray rspData);

	void onError();
}
