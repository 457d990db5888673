package com.dorvotro.sdk.database;

/**
 * The record of the transaction in progress, filled step by step and stored when it is approved.
 */
public class TransactionDataModel {

	private static TransactionData instance;

	public static synchronized TransactionData getInstance() {
		if (instance == null) {
			instance = new TransactionData();
		}
		return instance;
	}

	/** Starts a new record for the next transaction. */
	public static synchronized void reset() {
		instance = new TransactionData();
	}
}
