// Stand-in for the Bluetooth card terminal SDK (com.chinaums.paymentapi): totals of the batch the terminal settled (amounts in fen).
package com.chinaums.paymentapi.userinterface.result.tradition;

public class SettlementResult {

    private String batchNo;
    private int saleCount;
    private long saleAmount;
    private int voidCount;
    private long voidAmount;
    private String date;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public long getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(long saleAmount) {
        this.saleAmount = saleAmount;
    }

    public int getVoidCount() {
        return voidCount;
    }

    public void setVoidCount(int voidCount) {
        this.voidCount = voidCount;
    }

    public long getVoidAmount() {
        return voidAmount;
    }

    public void setVoidAmount(long voidAmount) {
        this.voidAmount = voidAmount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
