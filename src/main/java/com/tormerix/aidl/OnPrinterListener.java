package com.tormerix.aidl;

/**
 * Events of a print job: started, finished, or failed with an error code and message.
 */
public interface OnPrinterListener {
	void onStart();

	void onFinish();

	void onError(int errorCode, String message);
}
