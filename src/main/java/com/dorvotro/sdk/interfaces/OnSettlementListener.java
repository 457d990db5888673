/*
 * Runs settlement. showDetailsOver starts OnlineTrans, which first retries any pending reversal
 * and then packs the settlement request from details and sends it. On the reply, field 39 becomes
 * the result code and field 60 the message. On "00", field 48 is checked for two reconciliation
 * flags, and then onFinish receives settleResult. Unlike the balance query, an exception during
 * the reversal stops the settlement and reports PACKDATA. State is shared through GlobalTransData
 * and the static TransService result fields, and setContext must be called before any send.
 */
package com.dorvotro.sdk.interfaces;

import android.content.Context;
import android.util.Log;

import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuStatus;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;
import com.dorvotro.sdk.database.TransactionDataModel;
import com.dorvotro.sdk.iso8583.Iso8583Settle;
import com.dorvotro.sdk.models.SettleDetails;
import com.dorvotro.sdk.models.SettlementResult;
import com.dorvotro.sdk.tools.AutoVoidManager;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.dorvotro.sdk.transactions.TransService;

import java.util.concurrent.CountDownLatch;

public abstract class OnSettlementListener implements BaseInterface {

    /**
     * Created anew on each OnlineTrans call and then used by doAutoVoid, so the reversal step
     * depends on OnlineTrans having set it.
     */
    private Iso8583Settle IsomanagerSettle = null;
    private Context context = null;
    /**
     * Handed to onFinish after every reply that has a field 39, whatever its value.
     */
    public SettlementResult settleResult = new SettlementResult(TransactionDataModel.getInstance());
    /**
     * Packed into the request by OnlineTrans, so its contents at the time showDetailsOver runs are
     * what gets sent.
     */
    public SettleDetails details = new SettleDetails();

    /**
     * 设置接口所需上下文环境，需要初始化
     *
     * @param context Context对象
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The whole send runs on the caller's thread, including any blocking reversal retries, before
     * the settlement request goes out.
     */
    public void showDetailsOver() {
        OnlineTrans();
    }

    /**
     * Called by the UI side to present settlement details; its caller is not in this class.
     */
    public abstract void showDetails(SettleDetails details);

    /**
     * Receives field 39 as code, field 60 as message, and settleResult.
     */
    public abstract void onFinish(String code, String message, SettlementResult result);

    /**
     * A one-shot latch made new for each reversal attempt and counted down by that attempt's
     * callback.
     */
    private CountDownLatch latch = null;
    /**
     * Set true only when a reversal reply carries "00", which stops the retry loop.
     */
    private boolean exit = false;

    /**
     * 交易上送
     */
    public void OnlineTrans() {
        IsomanagerSettle = new Iso8583Settle(context);
        try {
            Log.e("COMMU", "----------准备进行冲正--------");
            // An exception here aborts the settlement: the error is reported as PACKDATA and no
            // settlement request is sent.
            doAutoVoid();
            Log.e("COMMU", "----------冲正完成--------");
        } catch (Exception e) {
            e.printStackTrace();
            onError(TransService.PACKDATA, e.getMessage());
            return;
        }

        try {

            Log.e("COMMU", "----------准备进行消费--------");
            // A failure while packing details is caught below and reported as PACKDATA.
            byte[] requestData = IsomanagerSettle.packData(details);
            Commu.getInstence().dataCommu(context, requestData, new CommuListener() {
                @Override
                public void OnError(int errorCode, String errorMessage) {
                    LogUtil.i(getClass(), "通讯OnError：" + errorCode);
                    LogUtil.i(getClass(), errorMessage);
                    OnSettlementListener.this.onError(errorCode, errorMessage);
                }

                @Override
                public void OnStatus(int statusCode, byte[] packet) {
                    // Statuses 0x00 to 0x04 are forwarded to onStatus; 0x04 alone carries the
                    // reply to unpack.
                    LogUtil.i(getClass(), "通讯OnStatus：" + statusCode);

            /*
             * 连接中：0x00
			 * 发送中：0x01
			 * 等待返回：0x02
			 * 接收中：0x03
			 * 接收完成：0x04
			 */
                    if (statusCode == 0x00 || statusCode == 0x01 || statusCode == 0x02 || statusCode == 0x03 || statusCode == 0x04) {
                        String status = CommuStatus.getStatusMsg(statusCode);
                        LogUtil.i(getClass(), "CommuStatus : " + status);
                        OnSettlementListener.this.onStatus(statusCode, CommuStatus.getStatusMsg(statusCode));
                    }
                    if (0x04 == statusCode) {
                        try {
                            IsomanagerSettle.unpackData(packet);
                        } catch (Exception e) {
                            e.printStackTrace();
                            OnSettlementListener.this.onError(TransService.UNPACKDATA, e.getMessage());
                            return;
                        }
                        // The results are stored statically in TransService, overwriting any
                        // earlier transaction's values.
                        TransService.resultCode = IsomanagerSettle.getBitData(39);
                        TransService.resultMsg = IsomanagerSettle.getBitData(60);
                        // A reply with no field 39 is reported as an unpack error, and onFinish is
                        // not called.
                        if (TransService.resultCode == null) {
                            OnSettlementListener.this.onError(TransService.UNPACKDATA, "39域数据为空");
                            return;
                        }

                        String domain39 = IsomanagerSettle.getBitData(39);
                        LogUtil.i(getClass(), "39域数据：" + domain39);
                        String domain44 = IsomanagerSettle.getBitData(44);
                        LogUtil.i(getClass(), "44域数据：" + domain44);
                        String domain48 = IsomanagerSettle.getBitData(48);
                        LogUtil.i(getClass(), "48域数据：" + domain48);

                        if (TransService.resultCode.equals("00")) {
                            //检查48域中的对账结果
                            String param = IsomanagerSettle.getBitData(48);
                            // Field 48 must be at least 62 characters for the check. Index 30 and
                            // index 61 are read as flags, and both must be '1'. Any other
                            // combination is only logged, and a shorter field skips the check
                            // entirely.
                            if (param.length() >= 62) {
                                char nb = param.charAt(30);
                                char wb = param.charAt(61);
                                LogUtil.i(getClass(), "nb：" + nb + "wb:" + wb);
                                if (nb == '1' && wb == '1') {

                                } else {
                                    LogUtil.i(getClass(), "对账不平，暂不处理");
                                }
                            }
                        }
                        // Reached for any non-null response code, so callers must look at code to
                        // tell success from failure.
                        OnSettlementListener.this.onFinish(TransService.resultCode, TransService.resultMsg, settleResult);


                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            onError(TransService.PACKDATA, ex.getMessage());
        }
    }

    /**
     * Does nothing unless the reversal flag is set. Otherwise it rebuilds the stored reversal
     * message, sets the reason in field 39, packs it, and computes the MAC on the pin pad into
     * field 64. It then sends up to three times, blocking on the latch for each attempt.
     */
    public void doAutoVoid() throws Exception {
        if (GlobalTransData.getInstance().getAutoVoidFlag()) {
            byte[] data = GlobalTransData.getInstance().getAutoVoidData();
            IsomanagerSettle.managerAutoVoidSend.unpack(data);
            IsomanagerSettle.managerAutoVoidSend.setBit(39, GlobalTransData.getInstance().getAutoVoidReson());
            IsomanagerSettle.managerAutoVoidSend.pack();
            byte[] b = IsomanagerSettle.managerAutoVoidSend.getMacData("msgid", "63");
            LogUtil.i(getClass(), "mac计算域数据为 = " + BCDHelper.hex2DebugHexString(b, b.length));
            String Mac = ServiceManager.getInstence().getPinpad().calcMAC(b, 0x03);
            // The MAC string from the pin pad is converted to BCD bytes before it is placed in
            // binary field 64.
            IsomanagerSettle.managerAutoVoidSend.setBinaryBit(64, BCDHelper.stringToBcd(Mac, Mac.length()));

            exit = false;
            for (int index = 0; index < 3; index++) {
                latch = new CountDownLatch(1);
                LogUtil.i(getClass(), "正在进行第" + (index + 1) + "次冲正");
                // Status 0x05 lies outside the communication codes and reports which of the three
                // attempts is running.
                onStatus(0x05, "正在进行第" + (index + 1) + "次冲正");
                Commu.getInstence().dataCommu(context, IsomanagerSettle.managerAutoVoidSend.pack(), new CommuListener() {

                    @Override
                    public void OnError(int errorCode, String errorMessage) {
                        // Counting down on a communication error lets the loop go on to the next
                        // attempt.
                        latch.countDown();
                        LogUtil.i(getClass(), "冲正失败 " + errorMessage);
                        OnSettlementListener.this.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void OnStatus(int statusCode, byte[] packet) {
                        if (statusCode == 0x00 || statusCode == 0x01 || statusCode == 0x02 || statusCode == 0x03 || statusCode == 0x04) {
                            String status = CommuStatus.getStatusMsg(statusCode);
                            LogUtil.i(getClass(), "CommuStatus : " + status);
                            OnSettlementListener.this.onStatus(statusCode, CommuStatus.getStatusMsg(statusCode));
                        }
                        if (0x04 == statusCode) {
                            try {
                                IsomanagerSettle.unpackData(packet);
                            } catch (Exception e) {
                                e.printStackTrace();
                                OnSettlementListener.this.onError(TransService.UNPACKDATA, e.getMessage());
                                // Counting down before returning keeps the loop from waiting on
                                // this attempt after an unpack failure.
                                latch.countDown();
                                return;
                            }
                            String domain39 = IsomanagerSettle.getBitData(39);
                            LogUtil.i(getClass(), "39域数据：" + domain39);

                            // Only "00" counts as success; any other code, or null, leads to the
                            // next attempt.
                            if ("00".equals(domain39)) {
                                LogUtil.i(getClass(), "冲正成功");
                                AutoVoidManager.clearAutoVoid();
                                exit = true;
                                latch.countDown();
                            } else {
                                LogUtil.i(getClass(), "冲正失败");
                                latch.countDown();
                            }
                        }
                    }
                });

                // Blocks until the callback for this attempt counts the latch down.
                latch.await();
                if (exit) {
                    break;
                }
            }
            // clearAutoVoid is repeated after a successful loop, in addition to the call inside
            // the callback.
            if (exit) {
                AutoVoidManager.clearAutoVoid();
            }
        }
    }
}
