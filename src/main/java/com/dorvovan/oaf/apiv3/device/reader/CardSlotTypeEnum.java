package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Slots that CardReader can open, close, search and check: SWIPE, ICC1 to ICC3, PSAM1 to PSAM3,
 * and RF.
 */
public enum CardSlotTypeEnum {
    SWIPE, ICC1, ICC2, ICC3, PSAM1, PSAM2, PSAM3, RF
}
