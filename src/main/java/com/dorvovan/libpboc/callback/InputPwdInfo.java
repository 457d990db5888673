package com.dorvovan.libpboc.callback;

/** What the EMV kernel hands over when it asks for the cardholder's PIN. */
public class InputPwdInfo {

    private String amount;
    private int pinTryCount;
    private int iccEncryptWay;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getPinTryCount() {
        return pinTryCount;
    }

    public void setPinTryCount(int pinTryCount) {
        this.pinTryCount = pinTryCount;
    }

    public int getIccEncryptWay() {
        return iccEncryptWay;
    }

    public void setIccEncryptWay(int iccEncryptWay) {
        this.iccEncryptWay = iccEncryptWay;
    }
}
