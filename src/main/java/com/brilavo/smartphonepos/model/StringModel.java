/*
 * Holds a selectable name and int value pair. name starts as an empty string rather than null,
 * value as 0 and ifselect as false.
 */
package com.brilavo.smartphonepos.model;

public class StringModel {
	private String name = "";
	private int value;
	private boolean ifselect;

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public boolean isIfselect() {
		return ifselect;
	}

	public void setIfselect(boolean ifselect) {
		this.ifselect = ifselect;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
