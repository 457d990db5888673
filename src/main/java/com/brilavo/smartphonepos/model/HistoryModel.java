/*
 * Records a name, an op string and two long time values, in and out.
 */
package com.brilavo.smartphonepos.model;

public class HistoryModel {
	private String name;
	/**
	 * Both times start at 0 until set, and nothing here requires landouttime to be later than
	 * landintime.
	 */
	private long landintime = 0;
	private long landouttime = 0;
	private String op;

	public long getLandintime() {
		return landintime;
	}

	public long getLandouttime() {
		return landouttime;
	}

	public String getName() {
		return name;
	}

	public String getOp() {
		return op;
	}

	public void setLandintime(long landintime) {
		this.landintime = landintime;
	}

	public void setLandouttime(long landouttime) {
		this.landouttime = landouttime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOp(String op) {
		this.op = op;
	}

}
