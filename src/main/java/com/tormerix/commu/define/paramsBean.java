package com.tormerix.commu.define;

/**
 * One HTTP parameter: a key and its value.
 */
public class paramsBean {
	private String key;
	private String value;

	public paramsBean(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String GetKey() {
		return key;
	}

	public String GetValue() {
		return value;
	}
}
