/*
 * Pairs one parent MainLeftContentModel with its child entries.
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;
import java.util.List;

public class MainLeftModel {

	private MainLeftContentModel parent;
	/**
	 * Starts as an empty list, so getChild returns non-null until setChild stores null; parent
	 * starts null.
	 */
	private List<MainLeftContentModel> child = new ArrayList<MainLeftContentModel>();

	public List<MainLeftContentModel> getChild() {
		return child;
	}

	public MainLeftContentModel getParent() {
		return parent;
	}

	public void setChild(List<MainLeftContentModel> child) {
		this.child = child;
	}

	public void setParent(MainLeftContentModel parent) {
		this.parent = parent;
	}

}
