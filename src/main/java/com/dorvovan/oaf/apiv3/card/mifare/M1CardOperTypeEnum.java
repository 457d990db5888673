package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Lists the three operation types a BlockEntity can carry in operType.
 */
public enum M1CardOperTypeEnum {
    INCREMENT, DECREMENT, BACKUP
}
