/*
 * Holds one manager entry: id, name, add time, power and a list of operation strings. Each stays
 * null until set. getOperation returns the stored list itself, so changes made through it alter
 * this object, and power is a string whose value is never checked.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class ManagerDo {

	private String addtime;
	private String id;
	private String name;
	private List<String> operation;
	private String power;

	public String getAddtime() {
		return addtime;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<String> getOperation() {
		return operation;
	}

	public String getPower() {
		return power;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOperation(List<String> operation) {
		this.operation = operation;
	}

	public void setPower(String power) {
		this.power = power;
	}

}
