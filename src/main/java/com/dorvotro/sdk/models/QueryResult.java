/*
 * Adds no members to BaseResult; construction only copies data's fields through it.
 */
package com.dorvotro.sdk.models;

import com.dorvotro.sdk.database.TransactionData;

public class QueryResult extends BaseResult {
    public QueryResult(TransactionData data) {
        super(data);
    }
}
