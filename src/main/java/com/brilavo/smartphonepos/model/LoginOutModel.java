/*
 * Adds one exit date string, null until set, to the base Model.
 */
package com.brilavo.smartphonepos.model;

public class LoginOutModel extends Model {

	private String exitdate;

	public String getExitdate() {
		return exitdate;
	}

	public void setExitdate(String exitdate) {
		this.exitdate = exitdate;
	}

}
