/*
 * Lists the POS terminal model constants, UNKONW first.
 */
package com.brilavo.smartphonepos.storage;

public enum PosModel {
	UNKONW, ME31, ME30, ME11
}
