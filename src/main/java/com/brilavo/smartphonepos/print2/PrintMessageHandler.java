/*
 * Runs on the Handler's thread as the message hub for a PrintBridge, reading and changing its
 * shared fields: sockets, failedFlags, doneFlags, printCount, progressText, response and
 * requestBusy. For WiFi printing, a connect message binds a new Printer to that printer's socket
 * and calls startPrintThread. Connect failures and finished jobs post message 18, which counts
 * reports and, once every printer has reported, either closes the dialog and calls
 * checkResponse(0) or leaves the dialog showing. Dialog choices arrive as 4027 and 4028, and
 * replies to a third-party payment request arrive as 6166 to 6168, which are answered to
 * callbackHandler as message 4323.
 */
package com.brilavo.smartphonepos.print2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.AppDetailInfo;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PrinterInfoData;
import com.brilavo.smartphonepos.model.ThirdAppReqModel;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.ConsumeActivity;
import com.brilavo.smartphonepos.wifiprinter.Printer;

import java.util.ArrayList;
import java.util.List;

class PrintMessageHandler extends Handler {

    final PrintBridge owner;

    PrintMessageHandler(PrintBridge owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any what value not listed here is ignored. arg1 carries the printer index for 4, 1088, 6
        // and 18, and the dialog choice for 4027 and 4028.
        switch (msg.what) {
            // print dialog closed: stop all sockets and finish
            case 4027:
                // Both choices stop and null every open socket and set doneFlags[1]. arg1 1 then
                // calls checkResponse(1), arg1 2 calls checkResponse(0), and any other arg1 does
                // nothing.
                switch (msg.arg1) {
                    case 1:

                        // Slots are nulled after stop so code that tests sockets[i] for null, such
                        // as the print job, skips them.
                        for (int i = 0; i < owner.sockets.length; i++) {
                            if (owner.sockets[i] != null) {
                                owner.sockets[i].stop();
                                owner.sockets[i] = null;
                            }
                        }

                        owner.doneFlags[1] = true;

                        owner.checkResponse(1);
                        break;
                    case 2:
                        for (int i = 0; i < owner.sockets.length; i++) {
                            if (owner.sockets[i] != null) {
                                owner.sockets[i].stop();
                                owner.sockets[i] = null;
                            }
                        }

                        owner.doneFlags[1] = true;

                        owner.checkResponse(0);

                        break;
                }

                break;
            case 4028:
                Logger.logDebug("selectdialog2", msg.arg1 + "");
                // arg1 1 stops all sockets and reports a cancel with ret 1. arg1 2 reports ret 1
                // with msg.obj's text but leaves the sockets open, and it needs a non-null msg.obj
                // or toString throws.
                switch (msg.arg1) {
                    case 1:
                        for (int i = 0; i < owner.sockets.length; i++) {
                            if (owner.sockets[i] != null) {
                                owner.sockets[i].stop();
                                owner.sockets[i] = null;
                            }
                        }

                        // The response is filled in before checkResponse is called, so that call
                        // sees ret 1 and the cancel text.
                        owner.response.setRet(1);
                        owner.response.setMsg("取消打印");
                        owner.doneFlags[1] = true;
                        owner.checkResponse(1);
                        break;
                    case 2:
                        owner.response.setRet(1);
                        owner.response.setMsg(msg.obj.toString());
                        owner.doneFlags[1] = true;
                        owner.checkResponse(1);
                        break;
                }
                break;

            // printer connected: start the print job on it
            case 4:
            case 1088:

                try {
                    // arg1 is the index shared by sockets, wifiPrinters and failedFlags for this
                    // printer.
                    int index1 = msg.arg1;
                    // A fresh Printer is made for each connection, bound to this index's socket
                    // and given a StopHandler built with the same index.
                    Printer casher = new Printer();
                    casher.initWifiSockt(owner.sockets[index1]);
                    casher.initHandler(new StopHandler(PrintMessageHandler.this, index1));
                    // Replaces the text from this printer's address up to, but not including, the
                    // next ';' with the address plus the connected text, so the separator is kept.
                    // Example: with progressText "P1 wait;P2 wait;" and address "P2", the start is
                    // 8 and the end is 15, giving "P1 wait;P2连接完成;". If the address or a following
                    // ';' is missing, replace throws and the generic catch below reports a print
                    // error.
                    owner.progressText.replace(owner.progressText.indexOf(((PrinterInfoData) owner.wifiPrinters.get(index1)).getInfo().getAddress()), owner.progressText.indexOf(";", owner.progressText.indexOf(((PrinterInfoData) owner.wifiPrinters.get(index1)).getInfo().getAddress())), ((PrinterInfoData) owner.wifiPrinters.get(index1)).getInfo().getAddress() + "连接完成");
                    owner.showPrintingDialog(owner.progressText.toString());

                    // Called last, so a failure while updating the text above never starts the
                    // job.
                    owner.startPrintThread(casher, index1);
                } catch (JsonSyntaxException e) {
                    // A JsonSyntaxException gets the server-return error text and any other
                    // exception gets the print error text. Both send the response as JSON to
                    // callbackHandler as 4323 with arg1 2.
                    owner.response.setRet(1);
                    owner.response.setMsg(owner.activity.getString(R.string.net_server_returnerr));
                    owner.callbackHandler.sendMessage(owner.callbackHandler.obtainMessage(4323, 2, 0, AppData.gson.toJson(owner.response)));
                    e.printStackTrace();
                } catch (Exception e) {
                    owner.response.setRet(1);
                    owner.response.setMsg(owner.activity.getString(R.string.net_printerr));
                    owner.callbackHandler.sendMessage(owner.callbackHandler.obtainMessage(4323, 2, 0, AppData.gson.toJson(owner.response)));
                    e.printStackTrace();
                }

                break;

            // connection to a printer failed
            case 6:
                int index = msg.arg1;
                Logger.logDebug("responPr:", index + "");

                // Unlike the connect case, the text update here is guarded by the address check,
                // so a missing address only skips the dialog refresh.
                if (owner.progressText.indexOf(((PrinterInfoData) owner.wifiPrinters.get(index)).getInfo().getAddress()) != -1) {
                    owner.progressText.replace(owner.progressText.indexOf(((PrinterInfoData) owner.wifiPrinters.get(index)).getInfo().getAddress()), owner.progressText.indexOf(";", owner.progressText.indexOf(((PrinterInfoData) owner.wifiPrinters.get(index)).getInfo().getAddress())), ((PrinterInfoData) owner.wifiPrinters.get(index)).getInfo().getAddress() + owner.activity.getString(R.string.conn_err));
                    owner.showPrintingDialog(owner.progressText.toString());
                }
                // false marks this printer as not printed. Posting 18 still counts it, so the
                // batch can finish without waiting on a job that never starts.
                owner.failedFlags[index] = false;
                owner.handler.sendMessage(owner.handler.obtainMessage(18, index, index));
                break;

            // one printer has finished (or failed)
            case 18:
                // printCount counts 18 messages. The batch is treated as complete once the count
                // reaches wifiPrinters.size().
                owner.printCount++;
                Logger.logDebug("count", owner.printCount + "");

                if (owner.wifiPrinters != null) {
                    Logger.logDebug("count", owner.printCount + "  " + owner.wifiPrinters.size());
                    ImageFileUtil.writeLog("", "count:" + owner.printCount + "  " + owner.wifiPrinters.size());
                } else {
                    ImageFileUtil.writeLog("", "errDeskList");
                }


                // Only printers whose failedFlags entry the job set to true after sending get the
                // success text. Failed ones keep whatever text the connect-failure case left.
                if (owner.wifiPrinters != null && owner.wifiPrinters.get(msg.arg1) != null && owner.progressText.indexOf(((PrinterInfoData) owner.wifiPrinters.get(msg.arg1)).getInfo().getAddress()) != -1 && owner.failedFlags[msg.arg1]) {
                    synchronized (new Object()) {
                        owner.progressText.replace(owner.progressText.indexOf(((PrinterInfoData) owner.wifiPrinters.get(msg.arg1)).getInfo().getAddress()), owner.progressText.indexOf(";", owner.progressText.indexOf(((PrinterInfoData) owner.wifiPrinters.get(msg.arg1)).getInfo().getAddress())), ((PrinterInfoData) owner.wifiPrinters.get(msg.arg1)).getInfo().getAddress() + owner.activity.getString(R.string.print_success));
                        owner.showPrintingDialog(owner.progressText.toString());
                    }

                }


                // Once every printer has reported, printCount is reset and reused to count
                // printers whose flag is false. Example: with three printers flagged true, false,
                // true, the third 18 makes printCount 3, and the loop leaves it at 1. The dialog
                // then stays up with its text and checkResponse is not called here. With all three
                // true the count becomes 0, the dialog closes and checkResponse(0) runs.
                if (owner.printCount >= owner.wifiPrinters.size()) {

                    owner.doneFlags[1] = true;
                    owner.printCount = 0;
                    StringBuffer sb = new StringBuffer("");
                    for (int i = 0; i < owner.failedFlags.length; i++) {
                        if (!owner.failedFlags[i]) {
                            owner.printCount++;
                            sb.append(owner.wifiPrinters != null && owner.wifiPrinters.get(i) != null ? ((PrinterInfoData) owner.wifiPrinters.get(i)).getInfo().getAddress() + "配置出问题，未能打印/n" : "打印机配置异常");
                        }
                    }

                    if (owner.printCount > 0) {
                        owner.showPrintingDialog(owner.progressText.toString());
                    } else {
                        if (owner.printDialog != null && owner.printDialog.isShowing()) {
                            owner.printDialog.dismiss();
                            owner.printDialog = null;
                        }

                        owner.checkResponse(0);
                    }

                    Logger.logDebug("readysend", owner.printCount + "  ret:" + owner.response.getRet());
                }
                break;

            // 6166 and 6167 take the same path. Each closes the security prompt, clears
            // requestBusy and sends thirdPayReply with msg "err", AES-encrypted with the key
            // stored under appId, as 4323 with arg1 and arg2 set to 1.
            case 6166:
                if (owner.securityDialog != null && owner.securityDialog.isShowing()) {
                    owner.securityDialog.dismiss();
                }

                owner.requestBusy = false;
                owner.thirdPayReply.setMsg("err");
                // If encryption throws, this empty string is what gets sent.
                String message = "";

                try {
                    message = Crypto.aesEncrypt(AppData.gson.toJson(owner.thirdPayReply), AppData.appKeys.get(owner.appId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                owner.callbackHandler.sendMessage(owner.callbackHandler.obtainMessage(4323, 1, 1, message));
                break;

            // Handled exactly like 6166.
            case 6167:
                if (owner.securityDialog != null && owner.securityDialog.isShowing()) {
                    owner.securityDialog.dismiss();
                }

                owner.requestBusy = false;
                owner.thirdPayReply.setMsg("err");
                String message2 = "";

                try {
                    message2 = Crypto.aesEncrypt(AppData.gson.toJson(owner.thirdPayReply), AppData.appKeys.get(owner.appId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                owner.callbackHandler.sendMessage(owner.callbackHandler.obtainMessage(4323, 1, 1, message2));
                break;

            // app authorisation reply: open the consume screen if the app may pay
            case 6168:
                if (owner.securityDialog != null && owner.securityDialog.isShowing()) {
                    owner.securityDialog.dismiss();
                }

                // A null obj skips all of this, but requestBusy is still cleared at the end of the
                // case.
                if (null != msg.obj) {
                    String entryReplyString = msg.obj.toString();
                    Model entryReply = null;

                    try {
                        Logger.logDebug("strModel", entryReplyString);
                        // If parsing fails, entryReply stays null and the flow lands in the toast
                        // branch with the generic return-error text.
                        entryReply = AppData.gson.fromJson(entryReplyString, Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (null != entryReply && entryReply.getRet() == 0) {
                        String authString = "";

                        try {
                            // The result of buildResponse is parsed below as AppDetailInfo JSON.
                            // If it throws, authString stays empty and the payment step is
                            // skipped.
                            authString = PayUtils.buildResponse(owner.activity, entryReply);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!AppData.isRelease) {
                            Logger.logDebug("auth data:", authString);
                        }

                        if (!TextUtils.isEmpty(authString)) {
                            AppDetailInfo appDetailInfo = null;

                            try {
                                appDetailInfo = AppData.gson.fromJson(authString, AppDetailInfo.class);
                            } catch (Exception e) {
                            }

                            // Payment goes ahead only when sap_auth is present and contains the
                            // substring "104". A missing or unparseable detail is treated as
                            // having no permission and is answered with an empty 4323 message.
                            if (null == appDetailInfo || null == appDetailInfo.getSap_auth() || appDetailInfo.getSap_auth().indexOf("104") == -1) {
                                ToastUtil.show(owner.activity, owner.activity.getString(R.string.app_no_pay_permission));
                                owner.callbackHandler.sendMessage(owner.callbackHandler.obtainMessage(4323, 1, 1, ""));
                            } else {
                                try {
                                    // payData is decrypted with the trimmed app key to recover the
                                    // caller's request as ThirdAppReqModel JSON.
                                    String modelStr = Crypto.aesDecrypt(owner.payData, AppData.appKeys.get(owner.appId).trim());
                                    Logger.logInfo("modelStr", modelStr);
                                    owner.thirdAppReq = AppData.gson.fromJson(modelStr, ThirdAppReqModel.class);

                                    if (!AppData.isRelease) {
                                        Logger.logInfo("thirdAmount", AppData.gson.toJson(owner.thirdAppReq));
                                    }

                                    PayOrderModel payOrderModel = new PayOrderModel();
                                    payOrderModel.setOrd_no(PayUtils.createOrderId());
                                    // Amounts are parsed as doubles and formatted with no
                                    // decimals, rounding half up, so "1234.5" becomes "1235". Text
                                    // that is not a number throws NumberFormatException and gets
                                    // the amount-format error reply. A null amount makes
                                    // parseDouble throw NullPointerException, which gets the
                                    // generic "err" reply.
                                    payOrderModel.setOriginal_amount(String.format("%.0f", Double.parseDouble(owner.thirdAppReq.getTrade_amount())));
                                    payOrderModel.setNo_discount_amount(String.format("%.0f", Double.parseDouble(owner.thirdAppReq.getNo_discount_amount())));
                                    List<PayAppInfoModel> payAppInfoModelList = new ArrayList<>();
                                    PayAppInfoModel payAppInfoModel = new PayAppInfoModel();
                                    // The app entry keeps the trade amount string as received,
                                    // unlike the rounded original_amount on the order.
                                    payAppInfoModel.setAmount(owner.thirdAppReq.getTrade_amount());
                                    payAppInfoModel.setApp_id(owner.appId);
                                    payAppInfoModel.setPay_shop(owner.thirdAppReq.getPay_shop());
                                    payAppInfoModel.setPrint(owner.thirdAppReq.getPrint());
                                    payAppInfoModel.setRemark(owner.thirdAppReq.getRemark());
                                    payAppInfoModel.setTrade_no(owner.thirdAppReq.getTrade_no());
                                    payAppInfoModel.setCard_bag(owner.thirdAppReq.getCard_bag());
                                    payAppInfoModel.setDiscount(owner.thirdAppReq.getDiscount());
                                    payAppInfoModel.setType("1");

                                    // Discount defaults to "0" when the caller sends none or an
                                    // empty string.
                                    if (payAppInfoModel.getDiscount() == null || payAppInfoModel.getDiscount().length() == 0) {
                                        payAppInfoModel.setDiscount("0");
                                    }

                                    payAppInfoModelList.add(payAppInfoModel);
                                    payOrderModel.setApp_para(payAppInfoModelList);
                                    Intent consume_intent = new Intent(owner.activity, ConsumeActivity.class);
                                    consume_intent.putExtra("type", owner.payType);
                                    consume_intent.putExtra("isNeedCash", owner.thirdAppReq.getIsNeedCash());
                                    consume_intent.putExtra("model", AppData.gson.toJson(payOrderModel));
                                    consume_intent.putExtra("activity", 2);
                                    // The result returns to the activity under request code 1656.
                                    owner.activity.startActivityForResult(consume_intent, 1656);
                                } catch (NumberFormatException e) {
                                    // Both failure paths set errcode 1 and send an encrypted
                                    // reply. If that encryption also fails, an empty string is
                                    // sent instead.
                                    owner.thirdPayReply.setErrcode(1);
                                    owner.thirdPayReply.setMsg(owner.activity.getString(R.string.amt_format_err));
                                    String reply = "";

                                    try {
                                        reply = Crypto.aesEncrypt(AppData.gson.toJson(owner.thirdPayReply), AppData.appKeys.get(owner.appId));
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }

                                    owner.callbackHandler.sendMessage(owner.callbackHandler.obtainMessage(4323, 1, 1, reply));
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    owner.thirdPayReply.setErrcode(1);
                                    owner.thirdPayReply.setMsg("err");
                                    String replyStr = "";

                                    try {
                                        replyStr = Crypto.aesEncrypt(AppData.gson.toJson(owner.thirdPayReply), AppData.appKeys.get(owner.appId));
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    owner.callbackHandler.sendMessage(owner.callbackHandler.obtainMessage(4323, 1, 1, replyStr));
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // A reply with a non-zero ret shows the server's own message, while an
                        // unparsed reply shows the generic return-error text. In both cases an
                        // empty 4323 message follows.
                        Toast toast;

                        if (entryReply != null) {
                            toast = Toast.makeText(owner.activity, entryReply.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(owner.activity, owner.activity.getString(R.string.returnerror), Toast.LENGTH_SHORT);
                        }

                        toast.show();
                        owner.callbackHandler.sendMessage(owner.callbackHandler.obtainMessage(4323, 1, 1, ""));
                    }
                }

                // requestBusy is cleared for every 6168, whatever the outcome, including when obj
                // is null.
                owner.requestBusy = false;
        }

    }
}
