/*
 * Holds the arguments of MemoryCardHandler.earse: the card type, an address, an erase length and a
 * zone.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

public class EraseEntity {

    private CardTypeEnum cardType;
    private int address;
    /**
     * eraseLen is stored as given. Nothing here checks it against the address or the card, and a
     * negative int is kept too.
     */
    private int eraseLen;
    private int zone;

    public CardTypeEnum getCardType() {
        return cardType;
    }

    public void setCardType(CardTypeEnum cardType) {
        this.cardType = cardType;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getEraseLen() {
        return eraseLen;
    }

    public void setEraseLen(int eraseLen) {
        this.eraseLen = eraseLen;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }
}
