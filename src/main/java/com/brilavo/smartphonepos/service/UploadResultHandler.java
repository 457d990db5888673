package com.brilavo.smartphonepos.service;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.NetworkUtil2;

import org.json.JSONObject;

/**
 * Turns SubmitService upload outcomes into a local broadcast on the service's resultIntent.
 * Message 6168 carries the server response and 6167 a failure. Every sent broadcast has errorcode
 * 0 or 1, an error text or the pic_url under data, and the service's uploadType and supplement
 * flag. Any other message, and a 6168 with a null obj, sends nothing.
 */
class UploadResultHandler extends Handler {

    final SubmitService service;

    UploadResultHandler(SubmitService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Model model = null;
        switch (msg.what) {
        case 6168:
            if (msg.obj == null) {
                return;
            }
            String response = msg.obj.toString();
            try {
                // A response Gson cannot parse leaves model null. That takes the failure path with
                // the generic returnerror text.
                model = AppData.gson.fromJson(response, Model.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-zero ret uses the server's msg as the error text. Both failure cases break out
            // of the switch into the shared tail that adds the extras and broadcasts.
            if (model == null || model.getRet() != 0) {
                // 上传失败
                if (model != null) {
                    service.resultIntent.putExtra("errorcode", 1);
                    service.resultIntent.putExtra("error", model.getMsg());
                } else {
                    service.resultIntent.putExtra("errorcode", 1);
                    service.resultIntent.putExtra("error", service.getString(R.string.returnerror));
                }
            } else {
                try {
                    // Every outcome goes out through LocalBroadcastManager, where the receiver
                    // (QualificationsFragment) registers.
                    String resultData = PayUtils.buildResponse(service.getApplicationContext(), model);
                    // JSONObject.getString throws when pic_url is missing or the built response is
                    // not JSON, so either case lands in the catch below.
                    JSONObject json = new JSONObject(resultData);
                    String url = json.getString("pic_url");

                    // On success, errorcode is 0 and the picture URL goes under data.
                    service.resultIntent.putExtra("errorcode", 0);
                    service.resultIntent.putExtra("data", url);
                    service.resultIntent.putExtra("type", service.uploadType);
                    service.resultIntent.putExtra("supplyment", service.supplement);
                    LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(service.resultIntent);
                    // 广播发送成功
                } catch (Exception e) {
                    // 广播解析异常
                    service.resultIntent.putExtra("errorcode", 1);
                    // A failure to build or parse the response is sent here as errorcode 1 with
                    // the wrong text.
                    service.resultIntent.putExtra("error", service.getString(R.string.wrong));
                    service.resultIntent.putExtra("type", service.uploadType);
                    service.resultIntent.putExtra("supplyment", service.supplement);
                    LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(service.resultIntent);
                    e.printStackTrace();
                }
                // Returns so the shared extras and the broadcast below are not repeated.
                return;
            }
            break;
        case 6167:
            // Whatever text obj carries is replaced: conn_err when the network is reported
            // available, net_err when it is not.
            String err = (String) msg.obj;
            // 上传失败
            if (NetworkUtil2.isNetworkAvailable(service.getApplicationContext(), true)) {
                err = service.getString(R.string.conn_err);
            } else {
                err = service.getString(R.string.net_err);
            }
            service.resultIntent.putExtra("errorcode", 1);
            service.resultIntent.putExtra("error", err);
            break;
        default:
            return;
        }
        // Shared tail for both failure paths. LocalBroadcastManager delivers only to receivers
        // registered with it inside this process.
        service.resultIntent.putExtra("type", service.uploadType);
        service.resultIntent.putExtra("supplyment", service.supplement);
        LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(service.resultIntent);
    }

}
