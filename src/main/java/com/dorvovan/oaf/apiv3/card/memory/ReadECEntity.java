/*
 * Holds the arguments of MemoryCardHandler.readEC: the card type, a mode and a zone.
 */
package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

public class ReadECEntity {

    private CardTypeEnum cardType;
    /**
     * mode is a bare int, and this class defines no values for it.
     */
    private int mode;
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

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }
}
