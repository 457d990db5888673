package com.tormerix.database.exception;

/**
 * A database step that failed, or one called before the database was set up.
 */
public class BwDatabaseException extends RuntimeException {
	public BwDatabaseException(String message) {
		super(message);
	}
}
