/*
 * Wraps one list of PrintFormatData, kept and returned by reference and null until setList is
 * called.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class ThirdPrintReqModel {

	private List<PrintFormatData> list;

	public List<PrintFormatData> getList() {
		return list;
	}

	public void setList(List<PrintFormatData> list) {
		this.list = list;
	}
}
