package com.tormerix.commu.exception;

/**
 * A failure while connecting, sending or receiving, with the error code reported to the listener
 * (1 connect, 4 receive timeout, 5 receive interrupted, ...).
 */
public class ConnectException extends Exception {
	private final int errorCode;

	public ConnectException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
