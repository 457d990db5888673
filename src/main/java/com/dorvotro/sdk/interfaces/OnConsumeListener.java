/*
 * Drives a card purchase: application selection, PIN entry, a retry of any pending reversal, the
 * online send and handling of the reply, with subclasses supplying the UI through the abstract
 * methods. showPinpadOver registers a pinpad listener and starts online PIN input. On confirmation
 * it stores the PIN and then either hands the PIN to the PBOC service for card type 259 or calls
 * OnlineTrans. OnlineTrans creates the Iso8583Pur packer and runs doAutoVoid, which blocks until
 * the pending reversal gets 00 or three attempts end. It then registers a new reversal, sends the
 * purchase through Commu and handles the reply in callbacks that fill the shared
 * TransactionDataModel singleton and end in onFinish, onError or the PBOC online result.
 * setContext should come first, since the context is passed to the packer and to every send.
 */
package com.dorvotro.sdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuStatus;
import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.log.LogUtil;
import com.tormerix.services.PinpadBinder;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.dorvotro.sdk.database.TransactionDataHandler;
import com.dorvotro.sdk.database.TransactionDataModel;
import com.dorvotro.sdk.iso8583.Iso8583Pur;
import com.dorvotro.sdk.models.CardResult;
import com.dorvotro.sdk.tools.AutoVoidManager;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.dorvotro.sdk.transactions.TransService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class OnConsumeListener implements BaseInterface {
    /**
     * Packer for the purchase and its reversal, read by doAutoVoid and by every reply callback; it
     * stays null until the first OnlineTrans call.
     */
    private Iso8583Pur IsomanagerPur = null;
    /**
     * Passed to Iso8583Pur and to each Commu send; null unless setContext was called.
     */
    private Context context = null;
    /**
     * Holds a one-count latch for the current reversal attempt; the reply or error callback counts
     * it down so doAutoVoid's await can go on to the next attempt.
     */
    private CountDownLatch latch = null;
    /**
     * Set to true only when a reversal reply has code 00. doAutoVoid sets it back to false before
     * its first attempt.
     */
    private boolean exit = false;

    public OnConsumeListener() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Forwards the chosen application index to the PBOC service; service exceptions propagate to
     * the caller.
     */
    public void setApplist(int index) throws Exception {
        ServiceManager.getInstence().getPboc().selectApplication(index);
    }

    public void showCardNoOver() throws Exception {
        ServiceManager.getInstence().getPboc().confirmCardInfo();
    }

    public void setPinpadLayout(byte[] bitconf) {
        ServiceManager.getInstence().getPinpad().setPinpadLayout(bitconf);
    }

    /**
     * The packer is recreated here, and doAutoVoid relies on it. A failed reversal is logged and
     * reported, and the purchase is then not sent, so the stored reversal is kept. Results arrive
     * through the callbacks, not through a return value.
     */
    public void OnlineTrans() {
        this.IsomanagerPur = new Iso8583Pur(this.context);

        try {
            Log.e("COMMU", "----------准备进行冲正--------");
            // Returns only after the pending reversal, if any, gets a 00 reply or its three
            // attempts are used up.
            doAutoVoid();
            Log.e("COMMU", "----------冲正完成--------");
        } catch (Exception e) {
            e.printStackTrace();
            this.onError(-1, e.getMessage());
            return;
        }

        try {
            Log.e("COMMU", "----------准备进行消费--------");
            byte[] packedData = this.IsomanagerPur.packData();
            // Registers a reversal with reason 06 before the purchase is sent, so it stays
            // registered unless a reply path below clears it; later steps only change its reason
            // (A0, 96, 98) or clear it.
            AutoVoidManager.setAutoVoid("06", this.IsomanagerPur.packAutoVoidData());
            Commu.getInstence().dataCommu(this.context, packedData, new CommuListener() {
                public void OnStatus(int status, byte[] data) {
                    LogUtil.i(this.getClass(), "通讯OnStatus：" + status);
                    // Statuses 0 to 4 go to onStatus with their CommuStatus text; any other status
                    // is only logged.
                    if (status == 0 || status == 1 || status == 2 || status == 3 || status == 4) {
                        String statusMsg = CommuStatus.getStatusMsg(status);
                        LogUtil.i(this.getClass(), "CommuStatus : " + statusMsg);
                        OnConsumeListener.this.onStatus(status, CommuStatus.getStatusMsg(status));
                    }

                    // Only status 4 carries reply bytes; an unpack failure reports UNPACKDATA and
                    // leaves the reversal registered.
                    if (4 == status) {
                        try {
                            OnConsumeListener.this.IsomanagerPur.unpackData(data);
                        } catch (Exception unpackException) {
                            unpackException.printStackTrace();
                            OnConsumeListener.this.onError(TransService.UNPACKDATA, unpackException.getMessage());
                            return;
                        }

                        // Field 39 and field 60 are kept in TransService's static fields, and
                        // these are the code and message that onFinish later receives.
                        TransService.resultCode = OnConsumeListener.this.IsomanagerPur.getBitData(39);
                        TransService.resultMsg = OnConsumeListener.this.IsomanagerPur.getBitData(60);
                        String field39 = OnConsumeListener.this.IsomanagerPur.getBitData(39);
                        LogUtil.i(this.getClass(), "39域数据：" + field39 + "");
                        // Fields 56, 44, 55 and 64 are read here only for logging; fields 56, 55
                        // and 64 are skipped when absent.
                        if (OnConsumeListener.this.IsomanagerPur.getBitData(56) != null) {
                            String issuerId = OnConsumeListener.this.IsomanagerPur.getBitData(56);
                            LogUtil.i(this.getClass(), "56域数据：" + issuerId + "");
                        }

                        String field44 = OnConsumeListener.this.IsomanagerPur.getBitData(44);
                        LogUtil.i(this.getClass(), "44域数据：" + field44 + "");
                        byte[] field55 = OnConsumeListener.this.IsomanagerPur.getBitBytesData(55);
                        if (field55 != null) {
                            String field55Hex = BCDHelper.hex2DebugHexString(field55, field55.length);
                            LogUtil.i(this.getClass(), "55域数据：" + field55Hex + "");
                        }

                        byte[] field64 = OnConsumeListener.this.IsomanagerPur.getBitBytesData(64);
                        if (field64 != null) {
                            String field64Hex = BCDHelper.hex2DebugHexString(field64, field64.length);
                            LogUtil.i(this.getClass(), "64域数据：" + field64Hex + "");
                        }
                        // Only 00 saves the transaction. Any other code goes straight to clearing
                        // the reversal and calling onFinish, or for card type 259 to PBOC.
                        if ("00".equals(TransService.resultCode)) {
                            // A failed MAC check changes the reversal reason to A0 and returns, so
                            // neither clearAutoVoid nor onFinish runs.
                            if (!OnConsumeListener.this.IsomanagerPur.checkMac()) {
                                AutoVoidManager.freshAutoVoidReson("A0");
                                OnConsumeListener.this.onError(-1, "MAC校验出错");
                                return;
                            }

                            // Field 13's text followed by field 12's; a null field would appear as
                            // the text null through string concatenation.
                            String dateTime = OnConsumeListener.this.IsomanagerPur.getBitData(13) + OnConsumeListener.this.IsomanagerPur.getBitData(12);
                            // The reply fills the shared TransactionDataModel singleton, which the
                            // database insert stores and onFinish wraps in a CardResult.
                            TransactionDataModel.getInstance().setDate_time(dateTime);
                            TransactionDataModel.getInstance().setCard_number(GlobalTransData.getInstance().getCardNo());
                            TransactionDataModel.getInstance().setExp_date(GlobalTransData.getInstance().getExpiredDate());
                            if (OnConsumeListener.this.IsomanagerPur.getBitData(38) != null) {
                                TransactionDataModel.getInstance().setAuth_no(OnConsumeListener.this.IsomanagerPur.getBitData(38));
                            }

                            if (OnConsumeListener.this.IsomanagerPur.getBitData(37) != null) {
                                TransactionDataModel.getInstance().setReferenceNo(OnConsumeListener.this.IsomanagerPur.getBitData(37));
                            }

                            // Field 44: issuer id in the first 11 chars, acquirer in the next 11
                            String bankData = OnConsumeListener.this.IsomanagerPur.getBitData(44);
                            // A missing or shorter field 44 leaves the issuer and acquirer values
                            // from an earlier transaction in the singleton unchanged.
                            if (bankData != null && bankData.length() >= 22) {
                                String issuerId2 = bankData.substring(0, 11);
                                LogUtil.i(this.getClass(), "发卡行：" + issuerId2);
                                String issDesc = bankData.substring(11, 22);
                                LogUtil.i(this.getClass(), "收单行：" + issDesc);
                                TransactionDataModel.getInstance().setIssuerId2(issuerId2);
                                TransactionDataModel.getInstance().setIss_desc(issDesc);
                            }

                            TransactionDataModel.getInstance().setStatus(0);
                            // On this approved path card type 259 sends the code to PBOC and
                            // returns, so the insert, clearAutoVoid and onFinish are all skipped.
                            if (GlobalTransData.getInstance().getCardType() == 259) {
                                try {
                                    OnConsumeListener.this.setOnlineTrans(OnConsumeListener.this.IsomanagerPur.getBitData(39), (String) null, (String) null);
                                } catch (Exception onlineException) {
                                    onlineException.printStackTrace();
                                    OnConsumeListener.this.onError(-1, onlineException.getMessage());
                                }
                                return;
                            }

                            try {
                                // A failed insert changes the reversal reason to 96 and returns
                                // before the reversal is cleared.
                                TransactionDataHandler.getInstance().getDao().insert(TransactionDataModel.getInstance());
                            } catch (BwDatabaseException dbException) {
                                AutoVoidManager.freshAutoVoidReson("96");
                                OnConsumeListener.this.onError(-1, dbException.getMessage());
                                return;
                            }
                        }

                        // Reached for every non-00 code and for a 00 reply that passed the MAC
                        // check and was stored.
                        AutoVoidManager.clearAutoVoid();
                        // Card type 259 hands any other code to the PBOC service too, whose
                        // result finishes the transaction.
                        if (GlobalTransData.getInstance().getCardType() == 259) {
                            try {
                                OnConsumeListener.this.setOnlineTrans(TransService.resultCode, (String) null, (String) null);
                            } catch (Exception onlineException) {
                                onlineException.printStackTrace();
                                OnConsumeListener.this.onError(-1, onlineException.getMessage());
                            }
                            return;
                        }
                        // Example: a reply with field 39 of 55 on a card type other than 259 skips
                        // saving, clears the reversal and reaches onFinish with code 55 and field
                        // 60 as the message.
                        OnConsumeListener.this.onFinish(TransService.resultCode, TransService.resultMsg, new CardResult(TransactionDataModel.getInstance()));
                    }

                }

                public void OnError(int errorCode, String errorMsg) {
                    LogUtil.i(this.getClass(), "通讯OnError：" + errorCode);
                    LogUtil.i(this.getClass(), errorMsg);
                    // Only communication error 4 changes the reversal reason, to 98; the reversal
                    // stays registered for the next OnlineTrans.
                    if (errorCode == 4) {
                        AutoVoidManager.freshAutoVoidReson("98");
                    }

                    OnConsumeListener.this.onError(errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers failures from packing or starting the send, reported with
            // TransService.PACKDATA.
            this.onError(TransService.PACKDATA, e.getMessage());
        }

    }

    /**
     * Runs only when GlobalTransData's reversal flag is set, otherwise it returns at once. It
     * works on the managerAutoVoidSend packer inside IsomanagerPur, so OnlineTrans must already
     * have created it. It blocks the calling thread while it waits for each reply.
     */
    public void doAutoVoid() throws Exception {
        if (GlobalTransData.getInstance().getAutoVoidFlag()) {
            byte[] autoVoidData = GlobalTransData.getInstance().getAutoVoidData();
            this.IsomanagerPur.managerAutoVoidSend.unpack(autoVoidData);
            // The stored reason goes into field 39 before the repack, so the MAC data taken next
            // already contains it.
            this.IsomanagerPur.managerAutoVoidSend.setBit(39, GlobalTransData.getInstance().getAutoVoidReson());
            this.IsomanagerPur.managerAutoVoidSend.pack();
            byte[] data = this.IsomanagerPur.managerAutoVoidSend.getMacData("msgid", "63");
            LogUtil.i(this.getClass(), "mac计算域数据为 = " + BCDHelper.hex2DebugHexString(data, data.length));
            String calcMac = ServiceManager.getInstence().getPinpad().calcMAC(data, 3);
            // Field 64 gets the pinpad's calcMAC result over the bytes from getMacData, converted
            // to BCD.
            this.IsomanagerPur.managerAutoVoidSend.setBinaryBit(64, BCDHelper.stringToBcd(calcMac, calcMac.length()));

            // Send the reversal up to three times, waiting for each reply before retrying
            this.exit = false;
            for (int i = 0; i < 3; ++i) {
                // A CountDownLatch cannot be reset, so each attempt gets a new one; the callbacks
                // reach it through the field.
                this.latch = new CountDownLatch(1);
                LogUtil.i(this.getClass(), "正在进行第" + (i + 1) + "次冲正");
                // Status 5 carries the attempt notice, apart from the statuses 0 to 4 forwarded
                // from Commu.
                this.onStatus(5, "正在进行第" + (i + 1) + "次冲正");
                // Nothing changes the message between attempts, so every send carries the same
                // reversal with the MAC set above.
                Commu.getInstence().dataCommu(this.context, this.IsomanagerPur.managerAutoVoidSend.pack(), new CommuListener() {
                    public void OnStatus(int status, byte[] data) {
                        if (status == 0 || status == 1 || status == 2 || status == 3 || status == 4) {
                            String statusMsg = CommuStatus.getStatusMsg(status);
                            LogUtil.i(this.getClass(), "CommuStatus : " + statusMsg);
                            OnConsumeListener.this.onStatus(status, CommuStatus.getStatusMsg(status));
                        }

                        if (4 == status) {
                            try {
                                OnConsumeListener.this.IsomanagerPur.unpackData(data);
                            } catch (Exception unpackException) {
                                unpackException.printStackTrace();
                                OnConsumeListener.this.onError(TransService.UNPACKDATA, unpackException.getMessage());
                            }

                            String resultCode = OnConsumeListener.this.IsomanagerPur.getBitData(39);
                            LogUtil.i(this.getClass(), "39域数据：" + resultCode + "");
                            // Any code other than 00, including a missing field 39, counts as a
                            // failed attempt. Example: replies 96, 96 and 00 end the loop after
                            // the third send with exit true, while three non-00 replies leave exit
                            // false.
                            if ("00".equals(resultCode)) {
                                LogUtil.i(this.getClass(), "冲正成功");
                                AutoVoidManager.clearAutoVoid();
                                OnConsumeListener.this.exit = true;
                                OnConsumeListener.this.latch.countDown();
                            } else {
                                LogUtil.i(this.getClass(), "冲正失败");
                                OnConsumeListener.this.latch.countDown();
                            }

                        }
                    }

                    public void OnError(int errorCode, String errorMsg) {
                        // Counts down before reporting, so the waiting loop continues to the next
                        // attempt after a communication error.
                        OnConsumeListener.this.latch.countDown();
                        LogUtil.i(this.getClass(), "冲正失败 " + errorMsg);
                        OnConsumeListener.this.onError(errorCode, errorMsg);
                    }
                });
                // Waits with no timeout, so each attempt ends only when Commu calls OnStatus with
                // status 4 or OnError.
                this.latch.await();
                if (this.exit) {
                    break;
                }
            }

            // Cleared only once a reversal got 00; otherwise it stays pending for a later call.
            if (this.exit) {
                AutoVoidManager.clearAutoVoid();
            }
        }
    }

    /**
     * Wraps the response code, authorization result and IC data in an InputPBOCOnlineData intent
     * for the PBOC service; OnlineTrans passes null for the last two.
     */
    public void setOnlineTrans(String retCode, String authResult, String ic_card_data) throws Exception {
        InputPBOCOnlineData onlineInfo = new InputPBOCOnlineData(new Intent());
        onlineInfo.setResponseCode(retCode);
        onlineInfo.setAuthCode(authResult);
        onlineInfo.setICData(ic_card_data);
        ServiceManager.getInstence().getPboc().inputOnlineProcessResult(onlineInfo.getIntent());
    }

    /**
     * Registers the pinpad listener and then starts online PIN input. A confirmation leads to
     * OnlineTrans for card types other than 259, while for 259 the PIN goes to the PBOC service
     * instead.
     */
    public void showPinpadOver() throws Exception {
        ServiceManager.getInstence().getPinpad().setOnPinInputListener(new OnPinInputListener() {
            public void onInput(int value, int result) {
                LogUtil.i(this.getClass(), "密码键盘onInput返回 " + result);
                OnConsumeListener.this.refreshPin(value, result);
            }

            public void onPinpadShow(byte[] layout) {
                LogUtil.i(this.getClass(), "密码键盘onPinpadShow返回 ");
                OnConsumeListener.this.refreshPinpadLayout(layout);
            }

            // Pinpad errors and cancellation both report through onError and dismiss the pinpad,
            // and no transaction is sent.
            public void onError(int error) {
                LogUtil.i(this.getClass(), "密码键盘onError返回 " + error);
                OnConsumeListener.this.onError(error, "密码键盘出错");
                OnConsumeListener.this.dismissPinpad();
            }

            public void onConfirm(byte[] data, boolean isNonePin) {
                LogUtil.i(this.getClass(), "密码键盘onConfirm返回 " + isNonePin);
                OnConsumeListener.this.dismissPinpad();

                if (!isNonePin) {
                    // With a PIN, card types 258, 259 and 260 get service codes 021, 051 and 071;
                    // other types keep their current service code.
                    switch (GlobalTransData.getInstance().getCardType()) {
                        case 258:
                            GlobalTransData.getInstance().setServiceCode("021");
                            break;
                        case 259:
                            GlobalTransData.getInstance().setServiceCode("051");
                            break;
                        case 260:
                            GlobalTransData.getInstance().setServiceCode("071");
                    }
                }

                if (!isNonePin) {
                    // GlobalTransData stores the PIN converted from ASCII to BCD, while the PBOC
                    // service receives the original bytes.
                    byte[] encodePinData = BCDASCII.fromASCIIToBCD(data, 0, data.length, false);
                    GlobalTransData.getInstance().setPin(encodePinData);
                    if (GlobalTransData.getInstance().getCardType() == 259) {
                        try {
                            ServiceManager.getInstence().getPboc().comfirmPinpad(data);
                        } catch (Exception confirmException) {
                            confirmException.printStackTrace();
                            OnConsumeListener.this.onError(-1, confirmException.getMessage());
                        }

                        return;
                    }
                } else {
                    // Clears any earlier PIN so it does not carry into a no-PIN transaction.
                    GlobalTransData.getInstance().setPin((byte[]) null);
                    if (GlobalTransData.getInstance().getCardType() == 259) {
                        try {
                            ServiceManager.getInstence().getPboc().comfirmPinpad((byte[]) null);
                        } catch (Exception confirmException) {
                            confirmException.printStackTrace();
                            OnConsumeListener.this.onError(-1, confirmException.getMessage());
                        }

                        return;
                    }
                }

                // Reached for card types other than 259, with or without a PIN; any reversal
                // retries block this pinpad callback's thread.
                OnConsumeListener.this.OnlineTrans();
            }

            public void onCancel() {
                LogUtil.i(this.getClass(), "密码键盘onCancel返回 ");
                OnConsumeListener.this.onError(-1, "用户取消");
                OnConsumeListener.this.dismissPinpad();
            }
        });
        PinpadBinder interfacePinpad = ServiceManager.getInstence().getPinpad();
        String cardNo = GlobalTransData.getInstance().getCardNo();
        // PIN length range and timeout passed to the pinpad
        byte minPin = 0;
        byte maxPin = 6;
        byte timeout = 12;
        interfacePinpad.inputOnlinePin(cardNo, new byte[]{minPin, maxPin, timeout});
    }

    /**
     * Called after the pinpad reports confirm, error or cancel.
     */
    public abstract void dismissPinpad();

    public abstract void showApplist(List<String> appList);

    public abstract void showCardNo(String cardNo);

    public abstract void showPinpad(String message);

    /**
     * Receives each onInput value and result from the pinpad listener.
     */
    public abstract void refreshPin(int value, int result);

    /**
     * Receives the layout bytes from the pinpad's onPinpadShow.
     */
    public abstract void refreshPinpadLayout(byte[] layout);

    /**
     * Called only for card types other than 259, once a reply is either stored or not 00, with
     * TransService's code and message and a CardResult built from the shared model.
     */
    public abstract void onFinish(String resultCode, String resultMsg, CardResult cardResult);
}
