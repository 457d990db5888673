package com.tormerix.commu.define;

/**
 * Reports a communication session: OnStatus with 0 (init), 1 (connecting), 2 (connected),
 * 3 (sent) and 4 (received, with the reply), OnError with an error code and message.
 */
public interface CommuListener {
	void OnError(int errorCode, String errorMessage);

	void OnStatus(int status, byte[] data);
}
