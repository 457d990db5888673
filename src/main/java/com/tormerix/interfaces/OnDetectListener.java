package com.tormerix.interfaces;

/**
 * Result of a card search: the type of the card found, or an error code and message.
 */
public interface OnDetectListener {
	void onSuccess(int cardType);

	void onError(int errorCode, String message);
}
