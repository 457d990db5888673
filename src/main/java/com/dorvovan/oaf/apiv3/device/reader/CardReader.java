package com.dorvovan.oaf.apiv3.device.reader;

import java.util.HashSet;

/** Card reader: searches the given slots for a card and reports it through the listener. */
public interface CardReader {
    void open(CardSlotTypeEnum slotType);
    void close(CardSlotTypeEnum slotType);
    boolean isCardExist(CardSlotTypeEnum slotType);
    int searchCard(HashSet<CardSlotTypeEnum> slotTypes, int timeoutSeconds, OnCardInfoListener listener);
    void stopSearch();
    void setETU(CardSlotTypeEnum slotType, int etu);
}
