package com.brilavo.smartphonepos.database;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.HistoryModel;

/**
 * Gives Gson the HistoryModel type through getType().
 */
class HistoryTypeToken2 extends TypeToken<HistoryModel> {
    final PosDatabase posDatabase;

    HistoryTypeToken2(PosDatabase posDatabase) {
        this.posDatabase = posDatabase;
    }
}
