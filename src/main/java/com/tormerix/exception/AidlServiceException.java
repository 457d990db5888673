package com.tormerix.exception;

/**
 * A device service call that failed, with its message for the caller.
 */
public class AidlServiceException extends RuntimeException {
	public AidlServiceException(String message) {
		super(message);
	}
}
