/*
 * Carries what a card search finds, from CardReader through OnCardInfoListener.onCardInfo to the
 * caller. It holds the slot in cardExistslot, the strings tk1 to tk3 each with its own validity
 * flag, cardNo, expiredDate, serviceCode, an ICC flag and csn. Fields keep Java defaults until a
 * setter runs: null for strings and the slot, false for flags. No setter checks its value.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/** A card found by the reader: slot, tracks, card number, expiry and service code. */
public class CardInfoEntity {

    private CardSlotTypeEnum cardExistslot;
    private String tk1;
    private String tk2;
    private String tk3;
    /**
     * Each tkNValid flag is set apart from its tkN string. A non-null tk1 therefore does not by
     * itself mean tk1Valid is true.
     */
    private boolean tk1Valid;
    private boolean tk2Valid;
    private boolean tk3Valid;
    private String cardNo;
    private String expiredDate;
    private String serviceCode;
    /**
     * ICC is set independently of cardExistslot; nothing here ties the flag to the slot.
     */
    private boolean ICC;
    private String csn;

    public CardSlotTypeEnum getCardExistslot() {
        return cardExistslot;
    }

    public void setCardExistslot(CardSlotTypeEnum cardExistslot) {
        this.cardExistslot = cardExistslot;
    }

    public String getTk1() {
        return tk1;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }

    public boolean isTk1Valid() {
        return tk1Valid;
    }

    public void setTk1Valid(boolean tk1Valid) {
        this.tk1Valid = tk1Valid;
    }

    public boolean isTk2Valid() {
        return tk2Valid;
    }

    public void setTk2Valid(boolean tk2Valid) {
        this.tk2Valid = tk2Valid;
    }

    public boolean isTk3Valid() {
        return tk3Valid;
    }

    public void setTk3Valid(boolean tk3Valid) {
        this.tk3Valid = tk3Valid;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public boolean isICC() {
        return ICC;
    }

    public void setICC(boolean ICC) {
        this.ICC = ICC;
    }

    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }
}
