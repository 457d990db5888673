/*
 * Holds one selection flag, which is false until setIfselect is called.
 */
package com.brilavo.smartphonepos.model;

public class IfSelectModel {

	private boolean ifselect = false;

	public boolean isIfselect() {
		return ifselect;
	}

	public void setIfselect(boolean ifselect) {
		this.ifselect = ifselect;
	}

}
