package com.dorvotro.sdk.database;

/**
 * Gives the DAO of the transaction_data table (the database itself is opened by
 * DataBaseManager.getInstance().init in the application).
 */
public class TransactionDataHandler {

	public static final String TABLE = "transaction_data";
	public static final String PRIMARY_KEY = "trace";

	private static TransactionDataHandler instance;
	private final TransactionDataDao dao = new TransactionDataDao();

	private TransactionDataHandler() {
		dao.init(TABLE, PRIMARY_KEY);
	}

	public static synchronized TransactionDataHandler getInstance() {
		if (instance == null) {
			instance = new TransactionDataHandler();
		}
		return instance;
	}

	public TransactionDataDao getDao() {
		return dao;
	}
}
