/*
 * Mutable holder for one card transaction's inputs: the amount, card number and sequence number,
 * expiry, service code, track data, IC data for the request and for a reversal, masked number and
 * PIN bytes. Each value is a plain field with a getter and setter. clearTransData resets the
 * fields between transactions.
 */
package com.dorvotro.sdk.models;

public class TransData {
    private String amount;
    private String cardNo;
    private String cardSn;
    private int cardType;
    private String expiredDate;
    private String icData;
    private String icReversalData;
    private String maskedPan;
    private byte[] pin;
    private String serviceCode;
    private String track2;
    private String track3;

    /**
     * Resets eleven of the twelve fields. icReversalData keeps its value across a clear, and
     * cardType becomes -9999 rather than the int default of 0.
     */
    public void clearTransData() {
        amount = null;
        cardNo = null;
        cardSn = null;
        expiredDate = null;
        serviceCode = null;
        track2 = null;
        track3 = null;
        icData = null;
        pin = null;
        cardType = -9999;
        maskedPan = null;
    }

    public String getAmount() {
        return amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSn() {
        return cardSn;
    }

    public int getCardType() {
        return cardType;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getIcData() {
        return icData;
    }

    public String getIcReversalData() {
        return icReversalData;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getPin() {
        return pin;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardSn(String cardSn) {
        this.cardSn = cardSn;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setIcData(String icData) {
        this.icData = icData;
    }

    public void setIcReversalData(String icReversalData) {
        this.icReversalData = icReversalData;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    /**
     * Stores the caller's array itself, so any later change to that array shows through getPin.
     */
    public void setPin(byte[] pin) {
        this.pin = pin;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }
}
