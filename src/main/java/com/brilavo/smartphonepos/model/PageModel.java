/*
 * Holds paging numbers as ints, all starting at 0.
 */
package com.brilavo.smartphonepos.model;

public class PageModel {
	/**
	 * Exposed as getTotalnum and setTotalnum, and pageNumber as getPage and setPage, so the
	 * accessor names differ from the field names.
	 */
	private int recordCount=0;
	private int totalpage=0;
	private int pagesize=0;
	private int pageNumber=0;

	public int getPage() {
		return pageNumber;
	}

	public int getPagesize() {
		return pagesize;
	}

	public int getTotalnum() {
		return recordCount;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setPage(int page) {
		this.pageNumber = page;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public void setTotalnum(int totalnum) {
		this.recordCount = totalnum;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}



}
