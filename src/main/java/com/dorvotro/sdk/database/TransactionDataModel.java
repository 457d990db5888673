package com.dorvotro.sdk.database;

import com.dorvotro.sdk.tools.GlobalTransData;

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

	/**
	 * Starts a new record for the next transaction, under the terminal, merchant and batch it runs
	 * in and the trace number (voucher) that its request will carry.
	 */
	public static synchronized void reset() {
		instance = new TransactionData();
		GlobalTransData g = GlobalTransData.getInstance();
		instance.setTrace(g.getTrace());
		instance.setBatch_no(g.getBatch());
		instance.setMerchant_no(g.getMerchantId());
		instance.setMerchant_name(g.getMerchanName());
		instance.setTerminal_no(g.getTerminalId());
	}
}
