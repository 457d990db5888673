/*
 * Cancel listener for a dialog in QueryPluginActivity: cancelling logs a forced-submit message and
 * ends the activity through finishWithSuccess.
 */
package com.brilavo.smartphonepos.ui.consume.plugin;

import android.content.DialogInterface;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.LogUtil2;

class QueryPluginCancelListener implements DialogInterface.OnCancelListener {
    final QueryPluginActivity activity;

    QueryPluginCancelListener(QueryPluginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        LogUtil2.log(this.activity.self, "强制提交提交");
        // The activity's payOrder is serialized with the shared AppData Gson instance and handed
        // over as the success payload.
        this.activity.finishWithSuccess(AppData.gson.toJson(this.activity.payOrder));
    }
}
