/*
 * Groups one set of totals: a list of DataReportModel.IncomeBean entries, a list of
 * DataReportModel.RefundBean entries, two pmt strings and a trade date, all through plain
 * accessors.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class TradeTotalData {
    /**
     * The list setters keep the caller's reference, so the income and refund lists returned later
     * are those same objects, and either list is null if it was never set.
     */
    private List<DataReportModel.IncomeBean> incomeList;

    private String pmt_name;
    private String pmt_tag;

    private List<DataReportModel.RefundBean> refundList;

    private String trade_date;

    public List<DataReportModel.IncomeBean> getIncomeList() {
        return incomeList;
    }

    public String getPmt_name() {
        return pmt_name;
    }

    public String getPmt_tag() {
        return pmt_tag;
    }

    public List<DataReportModel.RefundBean> getRefundList() {
        return refundList;
    }

    public String getTrade_date() {
        return trade_date;
    }

    public void setIncomeList(List<DataReportModel.IncomeBean> incomeList) {
        this.incomeList = incomeList;
    }

    public void setPmt_name(String pmt_name) {
        this.pmt_name = pmt_name;
    }

    public void setPmt_tag(String pmt_tag) {
        this.pmt_tag = pmt_tag;
    }

    public void setRefundList(List<DataReportModel.RefundBean> refundList) {
        this.refundList = refundList;
    }

    public void setTrade_date(String trade_date) {
        this.trade_date = trade_date;
    }
}
