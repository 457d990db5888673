/*
 * Groups income rows under one payment name and tag.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class HandoverData {

	/**
	 * Reuses DataReportModel.IncomeBean instead of its own row type. It is null until setList is
	 * called, and the getter returns that same list.
	 */
	private List<DataReportModel.IncomeBean> list;
	private String pmt_name;
	private String pmt_tag;

	public List<DataReportModel.IncomeBean> getList() {
		return list;
	}

	public String getPmt_name() {
		return pmt_name;
	}

	public String getPmt_tag() {
		return pmt_tag;
	}

	public void setList(List<DataReportModel.IncomeBean> list) {
		this.list = list;
	}

	public void setPmt_name(String pmt_name) {
		this.pmt_name = pmt_name;
	}

	public void setPmt_tag(String pmt_tag) {
		this.pmt_tag = pmt_tag;
	}

}
