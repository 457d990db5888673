package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Gives key type A or B, which AuthEntity carries for M1CardHandler.authority.
 */
public enum M1KeyTypeEnum {
    KEYTYPE_A, KEYTYPE_B
}
