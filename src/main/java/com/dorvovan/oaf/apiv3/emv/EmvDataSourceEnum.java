package com.dorvovan.oaf.apiv3.emv;

/**
 * Where an EMV value is taken from: the card or the kernel.
 */
public enum EmvDataSourceEnum {
    FROM_CARD, FROM_KERNEL
}
