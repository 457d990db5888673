/*
 * Pairs one queued item, either a String or a Bitmap, with the PrintParams that
 * PrintPrepareService renders it with.
 */
package com.tormerix.printService;

public class PrintDataBean {
	private Object data = null;
	private PrintParams params = null;

	public PrintDataBean(Object data, PrintParams params) {
		super();
		this.data = data;
		this.params = params;
	}

	public Object getData() {
		return data;
	}

	public PrintParams getParams() {
		return params;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setParams(PrintParams params) {
		this.params = params;
	}

}
