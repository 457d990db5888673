/*
 * Adds no members to BaseResult; construction only copies data's fields through it.
 */
package com.dorvotro.sdk.models;

import com.dorvotro.sdk.database.TransactionData;

public class SettlementResult extends BaseResult {
    public SettlementResult(TransactionData data) {
        super(data);
    }
}
