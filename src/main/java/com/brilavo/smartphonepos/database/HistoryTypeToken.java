/*
 * Supplies the reflected HistoryModel type that Gson uses to parse and write history JSON in
 * PosDatabase.
 */
package com.brilavo.smartphonepos.database;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.HistoryModel;

class HistoryTypeToken extends TypeToken<HistoryModel> {
    final PosDatabase posDatabase;

    HistoryTypeToken(PosDatabase posDatabase) {
        this.posDatabase = posDatabase;
    }
}
