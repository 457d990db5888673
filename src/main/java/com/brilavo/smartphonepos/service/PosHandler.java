/*
 * Handles two results for PosService. Message 6112 is the server reply to an uploaded cancel
 * record, and 10086 with arg1 36 is a trade check for a cancel. It reads and updates state shared
 * with the service: pollCount, cancelIndex, cancelBackModel, errPayModel, errTradeChecker and
 * checkDialog. It moves the cancel sync forward by calling sendNextCancelData. A check outcome
 * either advances the sync, ends it, or rewires the dialog's buttons for a retry.
 */
package com.brilavo.smartphonepos.service;

import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.model.CancleBackModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.OverlayHelper;

class PosHandler extends Handler {

    final PosService service;

    PosHandler(PosService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // 撤销数据上送结果
        case 6112:
            if (msg.obj == null) {
                return;
            }
            Logger.logInfo("delete ok", "");
            // The reply arrives encrypted and is decrypted before Gson parses it. A parse failure
            // leaves model null, which is handled as a failed upload.
            String responseStr = CryptoUtil.decrypt(msg.obj.toString());
            Model model = null;
            try {
                model = AppData.gson.fromJson(responseStr, Model.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On ret 0, pollCount resets, the cached cancel record for cancelBackModel's new bill
            // id is deleted, and the next cached record is sent.
            if (model != null && model.getRet() == 0) {
                service.pollCount = 0;
                TradeCacheDao cacheDao = new TradeCacheDao(service);
                cacheDao.deleteCancelTrade(service.cancelBackModel.getNewbillid());
                service.sendNextCancelData();
            } else {
                // cancelIndex advances on every failure, including the order-not-found reply.
                service.cancelIndex ++;
                // A reply saying the trade order does not exist is handled like success for the
                // cache: the record is deleted and the sync moves on. pollCount is not reset on
                // this path.
                if (model != null && "此交易订单不存在".equals(model.getMsg())) {
                    TradeCacheDao cacheDao = new TradeCacheDao(service);
                    cacheDao.deleteCancelTrade(service.cancelBackModel.getNewbillid());
                    service.sendNextCancelData();
                } else {
                    // Other failures retry after 10 seconds through checkErrHandler. Starting from
                    // 0, the first and second failures (counts 1 and 2) each schedule a retry, and
                    // the third (count 3) schedules none.
                    service.pollCount ++;
                    if (service.pollCount < 3) {
                        service.checkErrHandler.postDelayed(new ServiceDelegateTask(this), 10 * 1000L);
                    }
                }
            }
            break;
        // 交易检查结果
        case 10086:
            // Only arg1 36 is handled. Other 10086 messages reach break without touching the
            // overlay.
            if (msg.arg1 == 36) {
                Object[] checkRes = (Object[])msg.obj;
                if (checkRes != null) {
                    // Index 0 of checkRes is the result code and index 2 the new bill id; index 1
                    // is only logged.
                    Logger.logInfo("checkRes for cancel", checkRes[0].toString());
                    Logger.logInfo("checkRes for cancel", checkRes[1].toString());
                    // Code 00 sets the new bill id on the cancel model. If that id is non-null,
                    // the model is stored as encrypted JSON keyed by it, and the sync then
                    // continues.
                    if ("00".equals(checkRes[0].toString())) {
                        CancleBackModel payModel = service.errPayModel.getcModel();
                        payModel.setNewbillid(checkRes[2] != null ? checkRes[2].toString() : null);
                        if (checkRes[2] != null) {
                            TradeCacheDao tradeCacheDao = new TradeCacheDao(service);
                            tradeCacheDao.insertCancelTrade(CryptoUtil.encrypt(AppData.gson.toJson(payModel)), checkRes[2].toString());
                        }
                        service.checkDialog.setContent("正在同步数据");
                        service.sendNextCancelData();
                    } else if ("Y4".equals(checkRes[0].toString()) || "OD".equals(checkRes[0].toString())) {
                        service.errTradeChecker.clearCancelError(service);
                        service.errTradeChecker.destroy();
                        service.errTradeChecker = null;
                    } else if ("-H".equals(checkRes[0].toString())) {
                        service.checkDialog.setContent("请开启POS后，重试");
                        service.checkDialog.setSureClickListener(new RetrySyncCheckListener(PosHandler.this));
                        service.checkDialog.setCancelClickListener(new CancelDialogListener(PosHandler.this));
                        return;
                    } else {
                        // Any other code offers a retry with a generic check-error text, and it
                        // also returns before the overlay removal.
                        service.checkDialog.setContent("检查异常，请重试确保交易同步");
                        service.checkDialog.setSureClickListener(new SyncCheckListener(PosHandler.this));
                        service.checkDialog.setCancelClickListener(new CancelDialogAltListener(PosHandler.this));
                        return;
                    }
                }
                // Reached after 00, Y4, OD, or a null result array, and closes the overlay.
                OverlayHelper.removeOverlay(service.getApplicationContext());
            }
            break;
        default:
            break;
        }
    }

}
