/*
 * Wraps a list of PrinterInfoData that starts null; the getter returns the stored list itself.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class GoToPrintModel {

	private List<PrinterInfoData> printer;

	public List<PrinterInfoData> getPrinter() {
		return printer;
	}

	public void setPrinter(List<PrinterInfoData> printer) {
		this.printer = printer;
	}

}
