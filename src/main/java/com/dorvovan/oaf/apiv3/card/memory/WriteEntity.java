/*
 * Holds the arguments of MemoryCardHandler.write: the card type, a start address, the bytes to
 * write, a write length and a zone.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

public class WriteEntity {

    private CardTypeEnum cardType;
    private int address;
    private byte[] writeData;
    /**
     * writeLen is kept apart from writeData, so the two can differ. Nothing here checks that
     * writeLen stays within the array, and the setter stores the array itself rather than a copy.
     */
    private int writeLen;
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

    public byte[] getWriteData() {
        return writeData;
    }

    public void setWriteData(byte[] writeData) {
        this.writeData = writeData;
    }

    public int getWriteLen() {
        return writeLen;
    }

    public void setWriteLen(int writeLen) {
        this.writeLen = writeLen;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }
}
