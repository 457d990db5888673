/*
 * One rendered buffer and its row count, bytes divided by 48, which PrintStack uses to walk rows
 * across buffers.
 */
package com.tormerix.printService;

public class PrintStackBean {
	private byte[] data = null;
	private int line = 0;

	public PrintStackBean(byte[] data, int line) {
		super();
		this.data = data;
		this.line = line;
	}

	public byte[] getData() {
		return data;
	}

	public int getLine() {
		return line;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setLine(int line) {
		this.line = line;
	}

}
