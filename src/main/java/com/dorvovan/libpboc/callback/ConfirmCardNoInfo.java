package com.dorvovan.libpboc.callback;

/** The card number the EMV kernel asks to confirm. */
public class ConfirmCardNoInfo {

    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
