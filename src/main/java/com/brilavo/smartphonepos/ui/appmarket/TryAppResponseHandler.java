/*
 * Handles replies to the try-out order that TryAppFragment submits. Each of the three message
 * codes it handles closes the loading dialog. A connection failure shows an error dialog whose
 * text depends on whether the network is up, and a reply body is parsed as a Model and acted on by
 * its ret value.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

 class TryAppResponseHandler extends Handler {
    final TryAppFragment fragment;

    TryAppResponseHandler(TryAppFragment tryAppFragment) {
        fragment = tryAppFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        String s_msg = "";
        // Codes other than these three are ignored.
        switch (msg.what) {
            case 6166:
                fragment.hideLoading();
                break;
            case 6167:
                fragment.hideLoading();
                // The network check chooses between the connection-error text and the no-network
                // text.
                s_msg = NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true) ? fragment.getString(R.string.conn_err) : fragment.getString(R.string.net_err);
                DialogHelper.showMessageDialog(s_msg, 2, fragment.getActivity(), fragment.tryAppResponseHandler);
                break;
            case 6168:
                fragment.hideLoading();
                // A null body only closes the dialog.
                if (msg.obj != null) {
                    String responseStr = msg.obj.toString();
                    Model responseModel = null;
                    try {
                        // A parse failure leaves responseModel null; if ErrorHelper does not
                        // handle that, the generic return error is shown.
                        responseModel = AppData.gson.fromJson(
                                responseStr, Model.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ret 0 is success.
                    if (responseModel != null
                            && responseModel.getRet() == 0) {
                        fragment.onBuySuccess(responseModel);
                    } else {
                        if (responseModel != null
                                && responseModel.getRet() == 6) {
                            // ret 6 shows the server's message in a loading dialog and stops here.
                            DialogHelper.showLoadingDialog(
                                    responseModel.getMsg(), fragment.getActivity(),
                                    fragment.tryAppResponseHandler);
                            return;
                        }
                        // Other outcomes go to ErrorHelper first, and a message dialog appears
                        // only when it returns false.
                        if (!ErrorHelper.handleRetCode(fragment.getActivity(), responseModel, fragment.handler)) {
                            s_msg = (responseModel != null) ? responseModel
                                    .getMsg() : fragment.getString(R.string.returnerror);
                            DialogHelper.showMessageDialog(s_msg, 2,
                                    fragment.getActivity(), fragment.tryAppResponseHandler);
                        }
                    }
                }
                break;
        }
    }
}
