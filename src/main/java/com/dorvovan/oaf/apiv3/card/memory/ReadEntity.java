/*
 * Holds the arguments of MemoryCardHandler.read, which returns the bytes read: the card type, a
 * start address, a read length and a zone.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

public class ReadEntity {

    private CardTypeEnum cardType;
    private int address;
    /**
     * readLen is stored as given. Nothing here checks it against the address or the card's size.
     */
    private int readLen;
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

    public int getReadLen() {
        return readLen;
    }

    public void setReadLen(int readLen) {
        this.readLen = readLen;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }
}
