/*
 * Starts the SDK sign operation for AppData.landModel's staff number and reports the outcome
 * through a SignListener to the given Handler.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.os.Handler;

import com.dorvotro.sdk.transactions.TransService;
import com.brilavo.smartphonepos.AppData;

public class SignHelper2 {
    public static void startSign(Context context, Handler handler) {
        TransService.doSign(context, AppData.landModel.getStaffno(), new SignListener(context, handler));
    }
}
