/*
 * Holds five String values, among them an amount and a trade date, each set and read through plain
 * accessors with no parsing.
 */
package com.brilavo.smartphonepos.model;

public class TradeInfoModel {
    private String amount;
    private String carno;
    private String requestId;
    private String terminalSn;
    /**
     * tradeDate is text in whatever format the setter received; nothing here checks or converts
     * it.
     */
    private String tradeDate;

    public String getAmount() {
        return amount;
    }

    public String getCarno() {
        return carno;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTerminalSn() {
        return terminalSn;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCarno(String carno) {
        this.carno = carno;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTerminalSn(String terminalSn) {
        this.terminalSn = terminalSn;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }
}
