package com.tormerix.commu.exception;

/**
 * A failure while setting up a connection from its parameters, with the error code reported to
 * the listener.
 */
public class InitException extends Exception {
	private final int errorCode;

	public InitException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
