package com.dorvotro.sdk.tools;

/**
 * The pending automatic reversal: the reversal message of a transaction whose reply did not come
 * back right, with its reason code (field 39), sent before the next transaction.
 */
public class AutoVoidManager {

	public static void setAutoVoid(String reason, byte[] data) {
		GlobalTransData.getInstance().setAutoVoid(true, reason, data);
	}

	public static void freshAutoVoidReson(String reason) {
		GlobalTransData.getInstance().setAutoVoidReson(reason);
	}

	public static void clearAutoVoid() {
		GlobalTransData.getInstance().setAutoVoid(false, null, null);
	}
}
