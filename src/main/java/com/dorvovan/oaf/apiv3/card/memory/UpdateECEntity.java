/*
 * Holds the arguments of MemoryCardHandler.updateEC: the card type, a mode, the pwd bytes and a
 * zone.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

public class UpdateECEntity {

    private CardTypeEnum cardType;
    private int mode;
    /**
     * The setter keeps the caller's array itself, not a copy. Changing that array after the call
     * also changes what this entity holds.
     */
    private byte[] pwd;
    private int zone;

    public CardTypeEnum getCardType() {
        return cardType;
    }

    public void setCardType(CardTypeEnum cardType) {
        this.cardType = cardType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getPwd() {
        return pwd;
    }

    public void setPwd(byte[] pwd) {
        this.pwd = pwd;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }
}
