package com.dorvovan.oaf.apiv3.emv;

/**
 * EMV channel choice: FROM_ICC or FROM_PICC.
 */
public enum EmvChannelTypeEnum {
    FROM_ICC, FROM_PICC
}
