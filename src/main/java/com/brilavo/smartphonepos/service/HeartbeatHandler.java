/*
 * Handles, keyed by msg.what, the result messages of HeartbeatService's heartbeat, message and
 * location requests, and updates the service state they share. JSON replies arrive in msg.obj and
 * are parsed with AppData.gson into a model type chosen per case; a parse failure is printed and
 * treated like a missing reply. The isReceiving flag is set before a request, and it is cleared
 * here so that a later timer tick may send again; cases that break rather than return clear it at
 * the end. Location replies move fenceType and may call reportLocation, while message counts lead
 * to requestMessages, notifyOrders or handleHeartMessage.
 */
package com.brilavo.smartphonepos.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.MessageBaseModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.OrderMessageModel;
import com.brilavo.smartphonepos.model.ShopLitDistModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;

class HeartbeatHandler extends Handler {
    final HeartbeatService service;

    /**
     * Runs on the given looper, so every case below executes on that thread.
     */
    HeartbeatHandler(HeartbeatService heartbeatService, Looper looper) {
        super(looper);
        service = heartbeatService;
    }

    @Override
    public void handleMessage(Message msg) {
        // Cases ending in break (6186, 6137, 6138, 6166, 6167, 6188) reach the final isReceiving
        // reset; cases ending in return, and any other code through default, leave the flag as
        // they set it.
        switch (msg.what) {
            case 6296:
                // Every location outcome, stop, error or success, clears locationPending before
                // anything else.
                service.locationPending = false;
                if (!AppData.logOff) {
                    Logger.logInfo("getLocationErr", (new StringBuilder()).append("Stop").toString());
                }
                return;

            case 6297:
                service.locationPending = false;
                if (!AppData.logOff) {
                    Logger.logInfo("getLocationErr", (new StringBuilder()).append("Error").toString());
                }
                return;

            case 6298:
                service.locationPending = false;
                String locationMessage = msg.obj.toString();
                if (!AppData.logOff) {
                    Logger.logInfo("getLocationSuc", locationMessage);
                    ImageFileUtil.writeLog("", (new StringBuilder()).append("getLocationSuc :").append(locationMessage).toString());
                }
                if (locationMessage != null) {
                    ShopLitDistModel result;
                    try {
                        result = (ShopLitDistModel) AppData.gson.fromJson(locationMessage, ShopLitDistModel.class);
                    } catch (Exception e) {
                        result = null;
                        e.printStackTrace();
                    }
                    // Only a reply that parses and has errcode 0 changes fence state; anything
                    // else leaves fenceType and shopFence as they were.
                    if (result != null) {
                        int errorCount = result.getErrcode();
                        if (errorCount == 0) {
                            // Under fenceType 2 the reply becomes AppData.shopFence; under any
                            // other fenceType it is dropped and fenceType is reset to 2. Example:
                            // LocationSendTask sets fenceType to 2 and its increment makes
                            // retryCount 1, so this reply stores the fence, moves fenceType to 3
                            // and, when both shop coordinates are known, calls reportLocation.
                            if (service.fenceType == 2) {
                                AppData.shopFence = result;
                                if (service.retryCount == 1) {
                                    service.fenceType = 3;
                                    // Without both shop coordinates only a log line is written,
                                    // and its text stays empty when shopLocInfo itself is null.
                                    if (AppData.shopLocInfo == null || AppData.shopLocInfo.getLontitude() == null
                                            || AppData.shopLocInfo.getLatitude() == null) {
                                        StringBuffer locationInfo = new StringBuffer();
                                        if (AppData.shopLocInfo != null) {
                                            locationInfo.append((new StringBuilder())
                                                    .append("long:").append(AppData.shopLocInfo.getLontitude())
                                                    .append("_lat:").append(AppData.shopLocInfo.getLatitude()).toString());
                                        }
                                        LogUtil2.log("locationInfo:", locationInfo.toString(), 1);
                                    } else {
                                        service.reportLocation();
                                    }
                                }
                                // Logs the server fence fields joined by underscores; skipped when
                                // the reply has no count object.
                                if (result.getCount() != null) {
                                    LogUtil2.log(service,
                                            (new StringBuilder()).append("serverLitmit:")
                                                    .append(result.getCount().getFence_status()).append("_")
                                                    .append(result.getCount().getShop_lat()).append("_")
                                                    .append(result.getCount().getShop_lng()).append("_")
                                                    .append(result.getCount().getProvince()).append("_")
                                                    .append(result.getCount().getCity()).append("_")
                                                    .append("Fence_remark:").append(result.getCount().getFence_remark())
                                                    .toString());
                                }
                                if (!AppData.logOff) {
                                    if (AppData.shopFence != null && AppData.shopFence.getCount() != null
                                            && AppData.shopFence.getCount().getShop_lat() != null) {
                                        AppData.shopFence.getCount().getShop_lng();
                                        return;
                                    }
                                }
                                return;
                            } else {
                                service.fenceType = 2;
                            }
                            return;
                        }
                    }
                }
                return;

            // Each 6187 increments heartbeatCounter; below 3 it keeps isReceiving set, so
            // HeartbeatSendTask ticks skip sending, and posts a NetworkCheckTask after one second.
            // Example: counter 0 to 1 and 1 to 2 each schedule a check, while 2 to 3 clears
            // isReceiving so the timer may send again. Case 6168 resets the counter to 0 when
            // messages are waiting.
            case 6187:
                service.includeRead = true;
                service.heartbeatCounter++;
                if (service.heartbeatCounter < 3) {
                    service.isReceiving = true;
                    service.mHandler.postDelayed(new NetworkCheckTask(this), 1000L);
                } else {
                    service.isReceiving = false;
                }
                String neterr;
                // Picks conn_err when the network is available and net_err when it is not, for the
                // log lines below.
                if (NetworkUtil2.isNetworkAvailable(service, true)) {
                     neterr = service.getString(R.string.conn_err);
                } else {
                    neterr = service.getString(R.string.net_err);
                }
                LogUtil2.log(service, (new StringBuilder()).append("getMsgError:").append(neterr).append("_").append("reConnTime:").append(service.heartbeatCounter).append("_").append(service.isReceiving).toString());
                if (!AppData.logOff) {
                    ImageFileUtil.writeLog("message", (new StringBuilder()).append("getMsgError:").append(neterr).toString());
                }
                return;

            // Clears includeRead, which case 6187 sets, together with isReceiving.
            case 6186:
                service.isReceiving = false;
                service.includeRead = false;
                break;

            // Parses a MessageBaseModel; only ret 0 with a count that parses as a positive integer
            // resets heartbeatCounter and calls requestMessages with the count text. Example:
            // count "3" requests messages, "0" does nothing, and "abc" prints the
            // NumberFormatException and does nothing.
            case 6168:
                service.isReceiving = false;
                Object rr = msg.obj;
                if (rr != null) {
                    String messagaeModel = rr.toString();
                    if (!AppData.logOff) {
                        Logger.logInfo("heartBeat Termial model",
                                messagaeModel);
                    }
                    MessageBaseModel model;
                    try {
                        model = (MessageBaseModel) AppData.gson.fromJson(messagaeModel, MessageBaseModel.class);
                    } catch (Exception e) {
                        model = null;
                        e.printStackTrace();
                    }
                    if (model != null) {
                        int errorCode = model.getRet();
                        if (errorCode == 0) {
                            String count = model.getCount();
                            if (count != null) {
                                try {
                                    int number = Integer.parseInt(count);
                                    if (number > 0) {
                                        LogUtil2.log(service.getApplicationContext(),
                                                "code Pay getMessage");
                                        service.heartbeatCounter = 0;
                                        service.requestMessages(count);
                                    }
                                } catch (NumberFormatException ne) {
                                    ne.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return;

            // These codes do nothing here except fall through to the final isReceiving reset.
            case 6137:
            case 6138:
            case 6166:
            case 6167:
                break;

            default:
                return;

            // Parses an OrderMessageModel and passes it to notifyOrders only when errcode is 0;
            // isReceiving is cleared first, so a null or unparsable payload still frees the
            // sender.
            case 6139:
                service.isReceiving = false;
                Object lr = msg.obj;
                if (lr != null) {
                    String messagaeModel = lr.toString();
                    if (!AppData.logOff) {
                        ImageFileUtil.writeLog("",
                                (new StringBuilder())
                                        .append("heartBeat getSpecialMessagaeModel : ").append(messagaeModel).toString());
                        Logger.logInfo("heartBeat getSpecialMessagaeModel",
                                messagaeModel);
                    }
                    OrderMessageModel model;
                    try {
                        model = (OrderMessageModel) AppData.gson.fromJson(messagaeModel, OrderMessageModel.class);
                    } catch (Exception e) {
                        model = null;
                        e.printStackTrace();
                    }
                    if (model != null && model.getErrcode() == 0) {
                        service.notifyOrders(model);
                    }
                }
                return;

            // Parses a Model and hands it to handleHeartMessage only when ret is 0; includeRead is
            // cleared whether or not the payload was usable, and the break then clears
            // isReceiving.
            case 6188:
                Object hhr = msg.obj;
                if (hhr != null) {
                    String messagaeModel = hhr.toString();
                    if (!AppData.logOff) {
                        Logger.logInfo("heartBeat getMessagaeModel",
                                messagaeModel);
                        ImageFileUtil.writeLog("",
                                (new StringBuilder())
                                        .append("heartBeat getMessagaeModel : ").append(messagaeModel).toString());
                    }
                    Model model;
                    try {
                        model = (Model) AppData.gson.fromJson(messagaeModel, Model.class);
                    } catch (Exception e) {
                        model = null;
                        e.printStackTrace();
                    }
                    if (model != null && model.getRet() == 0) {
                        service.handleHeartMessage(model);

                    }
                }
                service.includeRead = false;
                break;

            // Logs and parses the reply, then returns without changing any service flag.
            case 6198:
                Object mr = msg.obj;
                if (mr != null) {
                    String messagaeModel = mr.toString();
                    // Logged even when AppData.logOff is set, unlike the other cases.
                    Logger.logInfo("heartBeat sendMessagaeModel",
                            messagaeModel);
                    Model model;
                    try {
                        model = (Model) AppData.gson.fromJson(messagaeModel, Model.class);
                    } catch (Exception e) {
                        model = null;
                        e.printStackTrace();
                    }
                    if (model != null) {
                        model.getRet();
                    }
                }
                return;
        }
        // Reached only by the cases that break, so the next HeartbeatSendTask tick can send a new
        // request.
        service.isReceiving = false;
    }
}
