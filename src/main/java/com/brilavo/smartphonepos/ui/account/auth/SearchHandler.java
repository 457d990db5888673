/*
 * Handles search-request messages for the search activity, and each handled code first hides the
 * loading indicator. 6166 does only that, and 6167 shows a dialog whose text depends on whether a
 * network is available. 6168 parses the response JSON and passes a ret-0 model to the activity's
 * bank-response handler; any other outcome shows a dialog with the server's message or a generic
 * return error.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class SearchHandler extends Handler {
    final SearchActivity activity;

    SearchHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String message = "";
        switch (msg.what) {
            case 6166: {
                activity.dismissLoading();
            }
            break;
            case 6167: {
                activity.dismissLoading();

                String errorString = (String) msg.obj;
                // An available network gives the connection-error text; without a network, the
                // network-error text is shown.
                message = (NetworkUtil2.isNetworkAvailable(activity.getApplicationContext(), true) ? activity.getString(R.string.conn_err) : activity.getString(R.string.net_err));
                DialogHelper.showMessageDialog(message, 2, activity.getApplicationContext(), activity.handler);
            }
            break;
            case 6168: {
                activity.dismissLoading();

                Object obj = msg.obj;
                // A null payload is ignored, and no dialog appears.
                if (obj != null) {
                    String json = obj.toString();

                    Model model = null;
                    try {
                        model = AppData.gson.fromJson(json, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean parseError = false;
                    // an unparsable response is reported against the activity itself
                    Context context = activity.getApplicationContext();
                    if (model != null && model.getRet() == 0) {
                        activity.handleBankResponse(model);
                    } else {
                        parseError = true;
                        // A parsed model with a nonzero ret shows its own server message in the
                        // application context.
                        if (model != null) {
                            message = model.getMsg();
                        } else {
                            message = activity.getString(R.string.returnerror);
                            context = activity;
                        }
                    }

                    if (parseError) {
                        // The dialog reports back to the activity's handler.
                        DialogHelper.showMessageDialog(message, 2, context, activity.handler);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
