package com.tormerix.utils;

/**
 * A parameter signing step that failed, with its cause.
 */
public class ParamException extends RuntimeException {
	public ParamException(Throwable cause) {
		super(cause);
	}
}
