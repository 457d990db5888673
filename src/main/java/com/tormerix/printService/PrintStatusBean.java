/*
 * Result of PrintStack.getPrintData: PRE with null data when too few rows are ready, PRINT with a
 * 20-row chunk, or FINISH with the final chunk.
 */
package com.tormerix.printService;

public class PrintStatusBean {
	public static final int PRE = 0; // 准备
	public static final int PRINT = 1; // 打印
	public static final int FINISH = 2; // 完成

	private byte[] data = null;
	private int status = 0;

	public PrintStatusBean(byte[] data, int status) {
		super();
		this.data = data;
		this.status = status;
	}

	public byte[] getData() {
		return data;
	}

	public int getStatus() {
		return status;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
