/*
 * Runs the terminal's payment operations from static entry points. Card transactions (consume,
 * pre-auth, query) start the card reader through ServiceManager's PBOC service and respond to its
 * callbacks, while sign-in and master-key loading pack ISO 8583 messages, send them through Commu
 * and unpack the host reply. Card data and IC data collect in the GlobalTransData singleton and
 * the TransactionDataModel singleton; the model is saved to the database when the reader reports
 * success, and settlement only reads those saved records back. The static resultCode and resultMsg
 * are set from the host reply in doSign and doLoadMainKey, and the card paths also report them on
 * success. doConsume, doPreAuth, doQuery and doSettlement begin with DeviceTools.initBeforeTrans;
 * doCancel, doSign and doLoadMainKey do not.
 */
package com.dorvotro.sdk.transactions;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.commu.Commu;
import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuStatus;
import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputMagCardInfo;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.define.OutputQPBOCResult;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.SpFunctions;
import com.dorvotro.sdk.database.TransactionData;
import com.dorvotro.sdk.database.TransactionDataHandler;
import com.dorvotro.sdk.database.TransactionDataModel;
import com.dorvotro.sdk.interfaces.OnCancelListener;
import com.dorvotro.sdk.interfaces.OnConsumeListener;
import com.dorvotro.sdk.interfaces.OnLoadMainKeyListener;
import com.dorvotro.sdk.interfaces.OnPreAuthListener;
import com.dorvotro.sdk.interfaces.OnQueryListener;
import com.dorvotro.sdk.interfaces.OnSettlementListener;
import com.dorvotro.sdk.interfaces.OnSignListener;
import com.dorvotro.sdk.iso8583.Iso8583LoadMainKey;
import com.dorvotro.sdk.iso8583.Iso8583Query;
import com.dorvotro.sdk.iso8583.Iso8583Settle;
import com.dorvotro.sdk.iso8583.Iso8583Sign;
import com.dorvotro.sdk.iso8583.Iso8583Void;
import com.dorvotro.sdk.models.CardResult;
import com.dorvotro.sdk.models.QueryResult;
import com.dorvotro.sdk.models.SignResult;
import com.dorvotro.sdk.tools.AutoVoidManager;
import com.dorvotro.sdk.tools.DeviceTools;
import com.dorvotro.sdk.tools.GlobalTransData;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易接口定义类
 * 各类交易预处理均在该类中进行处理
 * 调用接口发送交易，并将交易进行打包
 */
public class TransService {
    /**
     *自动冲正数据
     */
    private static Iso8583Void IsomanagerVoid;
    /**
     * 打包错误代码
     */
    public static int PACKDATA = 5;
    /**
     * 解包错误代码
     */
    public static int UNPACKDATA = 6;
    /**
     * 查询数据
     */
    private static Iso8583Query IsomanagerQuery;
    /**
     * 签到操作数据
     */
    private static Iso8583Sign IsomanagerSign;
    /**
     * 签到后的数据
     */
    private static SignResult signResult;
    /**
     * 结算数据
     */
    private static Iso8583Settle IsomanagerSettle;
    /**
     * 初始化主密钥数据
     */
    private static Iso8583LoadMainKey IsomanagerLoadMainKey;
    /**
     * 冲正操作监听
     */
    public static OnCancelListener listener;

    /**
     * 获取交易返回编码
     */
    public static String resultCode;

    /**
     * 获取交易返回信息
     */
    public static String resultMsg;

    /**
     * 初始获取的交易数据
     */
    public static TransactionData originData;

    /**
     * 开启冲正
     * @param context
     * @param transId
     * @param listener
     */
    public static void doCancel(Context context, final String transId, final OnCancelListener listener) {
        // Loads the stored record for transId through the DAO's queryBy and keeps it in the public
        // static originData, so code outside this method can read the original transaction after
        // this returns; the cast assumes the DAO hands back a TransactionData.
        originData = (TransactionData) TransactionDataHandler.getInstance().getDao().queryBy(transId);
        String msg = originData.toString();
        LogUtil.i(TransService.class,"原交易数据为：" + msg);
        // The caller is shown the original record first; after that this method only stores the
        // listener and returns, sending nothing.
        listener.showOriginData(originData);
        // The parameter has the same name as the static field, so the class-qualified name is
        // needed to store it; a later doCancel call replaces both this listener and originData.
        TransService.listener = listener;


    }

    /**
     * 初始化设备和相关参数，调用交易
     * @param context
     * @param amount 金额
     * @param listener 监听
     */
    public static void doConsume(final Context context, final String amount, final OnConsumeListener listener) {

        // Runs before the amount is stored. The amount goes into both singletons because the card
        // callbacks below fill GlobalTransData with card data and save TransactionDataModel as the
        // record.
        DeviceTools.initBeforeTrans();
        GlobalTransData.getInstance().setAmount(amount);
        TransactionDataModel.getInstance().setAmount(amount);
        // Function 0 tags the saved record as coming from this entry point; doPreAuth uses 5 and
        // doQuery uses 3.
        TransactionDataModel.getInstance().setFunc(0);
        Intent intent = new Intent();
        // The amount string must be a plain integer: "100" becomes 100, while "1.00", an empty
        // string or a value above Integer.MAX_VALUE throws NumberFormatException here, before the
        // reader starts and before any listener call.
        intent.putExtra("amount", Integer.parseInt(amount));
        intent.putExtra("use_device", 7);
        // Starts the reader and returns; everything after this happens in the callbacks of the
        // anonymous listener, which write the shared singletons and report through the consume
        // listener.
        ServiceManager.getInstence().getPboc().startTransfer(258, intent, new OnPBOCListener() {
            @Override
            public void onAARequestOnlineProcess(Intent intent) {
                LogUtil.i(getClass(),"onAARequestOnlineProcess");
                OutputPBOCAAData data = new OutputPBOCAAData(intent);
                Log.d("AIDLPBOC", "55field:" + data.get55Field());
                Log.d("AIDLPBOC", "55reversalfield:" + data.getReversalData());
                Log.d("AIDLPBOC", "AAresult:" + data.getAAResult());
                Log.d("AIDLPBOC", "CardSeqNum:" + data.getCardSeqNum());
                Log.d("AIDLPBOC", "ICDATA:" + data.getICData());
                Log.d("AIDLPBOC", "ReversalData:" + data.getReversalData());
                Log.d("AIDLPBOC", "TC:" + data.getTCData());
                // The field 55 data and the reversal data are stored in GlobalTransData before
                // OnlineTrans is called, so they are already in place when the listener's online
                // step runs.
                GlobalTransData.getInstance().setIcData(data.get55Field());
                GlobalTransData.getInstance().setIcReversalData(data.getReversalData());
                listener.OnlineTrans();
            }

            @Override
            public void onConfirmCardInfo(Intent intent) {
                LogUtil.i(getClass(),"onConfirmCardInfo");
                OutputCardInfoData data=new OutputCardInfoData(intent);
                Log.d("AIDLPBOC","SN:"+data.getCardSN());
                Log.d("AIDLPBOC","SERVICECODE:"+data.getServiceCode());
                // Card details confirmed by the reader (PAN, sequence number, track and expiry)
                // replace any earlier values in GlobalTransData, and the listener is shown the PAN
                // read back from there.
                GlobalTransData.getInstance().setCardNo(data.getPAN());
                GlobalTransData.getInstance().setCardSn(data.getCardSN());
                GlobalTransData.getInstance().setTrack2(data.getTrack());
                GlobalTransData.getInstance().setExpiredDate(data.getExpiredDate());
                listener.showCardNo(GlobalTransData.getInstance().getCardNo());
            }

            @Override
            public void onConfirmCertInfo(String type, String cert) {

            }

            @Override
            public void onError(Intent intent) {
                LogUtil.i(getClass(),"onError");
                // A reader error ends the consume for the caller with code "-1"; the CardResult
                // wraps whatever the model holds at that moment.
                listener.onFinish("-1","交易失败", new CardResult(TransactionDataModel.getInstance()));
            }

            @Override
            public void onFindingCard(int type, Intent intent) {
                LogUtil.i(getClass(),"onFindingCard:cardType = " + type);

                // The card type goes into both singletons. For the type the code labels as a swipe
                // (258) all card data is available at once, so tracks, expiry and PAN are stored
                // and the PIN pad is requested straight away; for the IC (259) and contactless
                // (260) types only the type and a service code are recorded, and the card data
                // arrives later through onConfirmCardInfo or onTransactionResult. Any other type
                // records nothing.
                switch(type){
                    //刷卡
                    case 258:
                        GlobalTransData.getInstance().setCardType(258);
                        TransactionDataModel.getInstance().setCardtype(258);
                        OutputMagCardInfo info = new OutputMagCardInfo(intent);
                        Log.d("AIDLPBOC", "ServiceCode: " + info.getServiceCode());
                        GlobalTransData.getInstance().setCardNo(info.getPAN());
                        GlobalTransData.getInstance().setTrack2(info.getTrack2HexString());
                        GlobalTransData.getInstance().setTrack3(info.getTrack3HexString());
                        GlobalTransData.getInstance().setExpiredDate(info.getExpiredDate());
                        // The service code stored is a fixed value per card type, not the code
                        // read from the stripe; the stripe's own code is only logged.
                        GlobalTransData.getInstance().setServiceCode("022");
                        listener.showPinpad(info.getPAN());
                        break;
                    //插IC卡
                    case 259:
                        GlobalTransData.getInstance().setCardType(259);
                        TransactionDataModel.getInstance().setCardtype(259);
                        GlobalTransData.getInstance().setServiceCode("052");
                        break;
                    //非接
                    case 260:
                        GlobalTransData.getInstance().setCardType(260);
                        TransactionDataModel.getInstance().setCardtype(260);
                        GlobalTransData.getInstance().setServiceCode("072");
                        break;
                    default:
                }
            }

            @Override
            public void onReadCardOfflineRecord(Intent intent) {

            }

            @Override
            public void onReadECBalance(Intent intent) {

            }

            @Override
            public void onRequestAmount() {
                LogUtil.i(getClass(),"onRequestAmount");
            }

            @Override
            public void onRequestInputPIN(boolean isOnlinePin, int retryTimes) {
                LogUtil.i(getClass(),"onRequestInputPIN:isOnlinePin = " + isOnlinePin + " retryTimes = " + retryTimes);
                // PIN entry is shown with the PAN already held in GlobalTransData, so it depends
                // on an earlier callback having stored it.
                listener.showPinpad(GlobalTransData.getInstance().getCardNo());
            }

            @Override
            public void onSelectApplication(List<String> app_labels) {
                LogUtil.i(getClass(),"onSelectApplication");
                // With more than one application the user picks through showApplist; with one, or
                // with an empty list, the code passes 1 to selectApplication without asking. A
                // failure there is only printed, and no listener call follows it.
                if(app_labels.size()>1){
                    listener.showApplist(app_labels);
                }
                else{
                    try {
                        ServiceManager.getInstence().getPboc().selectApplication(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartPBOC() {
                LogUtil.i(getClass(),"onStartPBOC");
            }

            @Override
            public void onTransactionResult(int type, Intent intent) {
                LogUtil.i(getClass(),"onTransactionResult");
                // Three result types are handled: 64257 is parsed with OutputQPBOCResult and leads
                // to PIN entry, 513 is the success the code logs as such, and 516 is reported as a
                // rejection. Any other type produces no listener call.
                if (type == 64257) {
                    OutputQPBOCResult result = new OutputQPBOCResult(intent);
                    String icData = result.get55Field();
                    String cardNo = result.getPAN();
                    String maskedPan = result.getMaskedPan();
                    String track = result.getTrack();
                    String Expired = result.getExpiredDate();
                    // These card fields overwrite what onConfirmCardInfo may have stored; the
                    // masked PAN is set only on this path.
                    GlobalTransData.getInstance().setCardNo(cardNo);
                    GlobalTransData.getInstance().setMaskedPan(maskedPan);
                    GlobalTransData.getInstance().setCardSn(result.getCardSN());
                    GlobalTransData.getInstance().setTrack2(track);
                    GlobalTransData.getInstance().setExpiredDate(Expired);
                    GlobalTransData.getInstance().setIcData(icData);
                    listener.showPinpad(GlobalTransData.getInstance().getCardNo());
                } else if (type == 513) {
                    LogUtil.i(getClass(),"IC卡交易成功");
                    String app_label = intent.getStringExtra("APP_LABEL");
                    LogUtil.i(getClass(),"key = " + "APP_LABEL" + " value = " + app_label);
                    String atc = intent.getStringExtra("ATC");
                    LogUtil.i(getClass(),"key = " + "ATC" + " value = " + atc);
                    String aid=intent.getStringExtra("AID");
                    LogUtil.i(getClass(),"key = " + "AID" + " value = " + aid);
                    String csn = intent.getStringExtra("CSN");
                    LogUtil.i(getClass(),"key = " + "CSN" + " value = " + csn);
                    String iad = intent.getStringExtra("IAD");
                    LogUtil.i(getClass(),"key = " + "IAD" + " value = " + iad);
                    String tc = intent.getStringExtra("TC");
                    LogUtil.i(getClass(),"key = " + "TC" + " value = " + tc);
                    String aip = intent.getStringExtra("AIP");
                    LogUtil.i(getClass(),"key = " + "AIP" + " value = " + aip);
                    // Each value is read from the intent again for the model; getStringExtra gives
                    // null for a missing key, so a missing extra is saved as null.
                    TransactionDataModel.getInstance().setApp_lab(intent.getStringExtra("APP_LABEL"));
                    TransactionDataModel.getInstance().setAid(intent.getStringExtra("AID"));
                    TransactionDataModel.getInstance().setAtc(intent.getStringExtra("ATC"));
                    TransactionDataModel.getInstance().setCsn(intent.getStringExtra("CSN"));
                    TransactionDataModel.getInstance().setIad(intent.getStringExtra("IAD"));
                    TransactionDataModel.getInstance().setTc(intent.getStringExtra("TC"));
                    TransactionDataModel.getInstance().setAip(intent.getStringExtra("AIP"));
                    try {
                        // The record is saved before the auto-void is cleared, so when insert
                        // throws BwDatabaseException the pending auto-void stays in place with
                        // reason "96" and the caller gets code "-1".
                        TransactionDataHandler.getInstance().getDao().insert(TransactionDataModel.getInstance());
                    } catch (BwDatabaseException e) {
                        AutoVoidManager.freshAutoVoidReson("96");
                        listener.onFinish("-1","交易保存失败", new CardResult(TransactionDataModel.getInstance()));
                        return;
                    }
                    AutoVoidManager.clearAutoVoid();
                    // Success reports the static resultCode and resultMsg, which this class writes
                    // only in doSign and doLoadMainKey; unless other code sets these public
                    // fields, the caller gets the values left by the last of those host replies,
                    // or null if neither has run.
                    listener.onFinish(resultCode, resultMsg, new CardResult(TransactionDataModel.getInstance()));
                } else if (type == 516) {
                    // A rejection marks the pending auto-void with reason "06" and does not save
                    // the record.
                    AutoVoidManager.freshAutoVoidReson("06");
                    listener.onFinish("-1","IC卡交易拒绝", new CardResult(TransactionDataModel.getInstance()));
                }
            }
        });
    }

    /**
     * 初始化主密钥
     */
    public static void doLoadMainKey(Context context, final OnLoadMainKeyListener listener){
        /**
         * 初始化主密钥属于交易行为，将数据打包并进行数据发送
         */
        try {
            // A new packer is built for each call and kept in the static field, which the
            // callbacks below read to unpack the reply, so that instance must stay in place until
            // status 4 arrives.
            IsomanagerLoadMainKey = new Iso8583LoadMainKey(context);
            // packData runs before anything is sent; if it throws, the outer catch reports
            // PACKDATA (5) and no exchange starts.
            Commu.getInstence().dataCommu(context, IsomanagerLoadMainKey.packData(), new CommuListener() {
                @Override
                public void OnError(int errorCode, String isoErr) {
                    LogUtil.i(getClass(),"通讯OnError："+errorCode);
                    LogUtil.i(getClass(),isoErr);
                    //更新流水号
                    GlobalTransData.getInstance().increaseTrace();
                    listener.onError(errorCode,isoErr);

                }

                @Override
                public void OnStatus(int status, byte[] packet) {
                    LogUtil.i(getClass(),"通讯OnStatus："+status);
                    // Statuses 0 to 4 are forwarded with their text from CommuStatus; any other
                    // status is only logged. This local resultMsg exists only inside this block,
                    // so the later assignment to resultMsg writes the static field.
                    if(status == 0 || status == 1 || status == 2 || status == 3 || status == 4) {
                        String resultMsg = CommuStatus.getStatusMsg(status);
                        LogUtil.i(getClass(), "CommuStatus : " + resultMsg);
                        listener.onStatus(status, CommuStatus.getStatusMsg(status));
                    }
                    // Only status 4 is treated as the reply: the trace is advanced and the packet
                    // unpacked.
                    if(4==status){
                        /**
                         * 加一
                         */
                        GlobalTransData.getInstance().increaseTrace();
                        try{
                            // If unpacking fails the caller gets UNPACKDATA (6) and no onFinish,
                            // and resultCode and resultMsg keep their earlier values.
                            IsomanagerLoadMainKey.unpackData(packet);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(UNPACKDATA,e.getMessage());
                            return;
                        }

                        // Field 39, the ISO 8583 response code, and field 60 become the static
                        // result passed to onFinish below and reported later by the card paths.
                        resultCode = IsomanagerLoadMainKey.getBitData(39);
                        resultMsg = IsomanagerLoadMainKey.getBitData(60);
                        String msg=IsomanagerLoadMainKey.getBitData(39);
                        LogUtil.i(getClass(),"39域数据：" + msg);
                        String msg60=IsomanagerLoadMainKey.getBitData(60);
                        LogUtil.i(getClass(),"60域数据：" + msg60);

                        // Keys are handled only for code "00"; any other code goes straight to
                        // onFinish with the host's field 60 text and no key is written.
                        if(resultCode.equals("00")){
                            /**
                             * 取得主密钥的密钥进行POS机和密码键盘的下载写入
                             */
                            String randomKeyStr = GlobalTransData.getInstance().getRandom();
                            // The random value held in GlobalTransData is converted with BCDHelper
                            // and written to the PED as a temporary key before the main key is
                            // decrypted.
                            byte[] randomKey = BCDHelper.stringToBcd(randomKeyStr, randomKeyStr.length());
                            new SpFunctions().PedWriteTmpKeyWithoutKcv(randomKey, randomKey.length);
                            /**
                             * 取得62域的返回数据（主密钥和Key两部分）
                             */
                            byte[] data = IsomanagerLoadMainKey.getBitBytesData(62);
                            /**
                             * 提取主密钥和传输密钥
                             */
                            byte[] mainKey = new byte[32];
                            // Field 62 must hold at least 64 bytes: bytes 0 to 31 are the main key
                            // part and bytes 32 to 63 the second key part, each in ASCII form. A
                            // shorter field makes System.arraycopy throw IndexOutOfBoundsException
                            // here, outside the inner try blocks.
                            System.arraycopy(data, 0, mainKey, 0, mainKey.length);
                            // Each 32-byte ASCII part is converted with BCDASCII.fromASCIIToBCD
                            // and then turned back into a string with bcdToString for the pinpad
                            // and DeviceTools calls.
                            mainKey = BCDASCII.fromASCIIToBCD(mainKey, 0, mainKey.length, false);

                            byte[] transKey = new byte[32];
                            System.arraycopy(data,32,transKey,0,transKey.length);
                            transKey = BCDASCII.fromASCIIToBCD(transKey,0,transKey.length,false);

                            /**
                             * 将主密钥解密
                             */
                            String DecMainKey = null;
                            try {
                                // The main key part is decrypted by the pinpad service; any
                                // exception is reported as -1 and ends the flow, so no key is
                                // loaded and onFinish is not called.
                                DecMainKey = ServiceManager.getInstence().getPinpad().decryptData(5,BCDHelper.bcdToString(mainKey,0,mainKey.length));
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError(-1,e.getMessage());
                                return;
                            }
                            try {
                                // The decrypted main key and the second key part are loaded in one
                                // call; a RemoteException and any other exception are both
                                // reported as -1 and end the flow without onFinish.
                                DeviceTools.loadMainKeyAndTdk(DecMainKey,BCDHelper.bcdToString(transKey,0,transKey.length));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                listener.onError(-1,e.getMessage());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError(-1,e.getMessage());
                                return;
                            }
                        }
                        // Reached for every reply that unpacked: for "00" only after both keys
                        // were loaded, otherwise with the host's code and text.
                        listener.onFinish(resultCode, resultMsg);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions from building the packer, packing or starting the send arrive here;
            // failures inside the callbacks are reported from the callbacks.
            listener.onError(PACKDATA,e.getMessage());
        }
    }

    /**
     * 开启预授权交易
     * @param context
     * @param amount 金额
     * @param listener 监听
     */
    public static void doPreAuth(Context context, String amount, final OnPreAuthListener listener) {

        // Same preparation as doConsume, but the model is tagged with function 5.
        DeviceTools.initBeforeTrans();
        GlobalTransData.getInstance().setAmount(amount);
        TransactionDataModel.getInstance().setAmount(amount);
        TransactionDataModel.getInstance().setFunc(5);
        Intent intent = new Intent();
        // Same parsing rule as doConsume: "2500" becomes 2500, and text that is not a plain
        // integer throws before the reader starts.
        intent.putExtra("amount", Integer.parseInt(amount));
        intent.putExtra("use_device", 7);
        // These callbacks write the same singletons as doConsume and doQuery, so the shared state
        // holds card data for one card flow at a time.
        ServiceManager.getInstence().getPboc().startTransfer(258, intent, new OnPBOCListener() {
            @Override
            public void onAARequestOnlineProcess(Intent intent) {
                LogUtil.i(getClass(),"onAARequestOnlineProcess");
                OutputPBOCAAData data = new OutputPBOCAAData(intent);
                Log.d("AIDLPBOC", "55field:" + data.get55Field());
                Log.d("AIDLPBOC", "55reversalfield:" + data.getReversalData());
                Log.d("AIDLPBOC", "AAresult:" + data.getAAResult());
                Log.d("AIDLPBOC", "CardSeqNum:" + data.getCardSeqNum());
                Log.d("AIDLPBOC", "ICDATA:" + data.getICData());
                Log.d("AIDLPBOC", "ReversalData:" + data.getReversalData());
                Log.d("AIDLPBOC", "TC:" + data.getTCData());
                // Field 55 and reversal data are stored before OnlineTrans, as in doConsume.
                GlobalTransData.getInstance().setIcData(data.get55Field());
                GlobalTransData.getInstance().setIcReversalData(data.getReversalData());
                listener.OnlineTrans();
            }

            @Override
            public void onConfirmCardInfo(Intent intent) {
                LogUtil.i(getClass(),"onConfirmCardInfo");
                OutputCardInfoData data=new OutputCardInfoData(intent);
                Log.d("AIDLPBOC","SN:"+data.getCardSN());
                Log.d("AIDLPBOC","SERVICECODE:"+data.getServiceCode());
                GlobalTransData.getInstance().setCardNo(data.getPAN());
                GlobalTransData.getInstance().setCardSn(data.getCardSN());
                GlobalTransData.getInstance().setTrack2(data.getTrack());
                GlobalTransData.getInstance().setExpiredDate(data.getExpiredDate());
                listener.showCardNo(GlobalTransData.getInstance().getCardNo());
            }

            @Override
            public void onConfirmCertInfo(String type, String cert) {

            }

            @Override
            public void onError(Intent intent) {
                // Here a reader error is only logged; the pre-auth listener receives no call for
                // it.
                LogUtil.i(getClass(),"onError");
            }

            @Override
            public void onFindingCard(int type, Intent intent) {
                LogUtil.i(getClass(),"onFindingCard:cardType = " + type);

                // Card types are handled as in doConsume: the swipe type stores card data and
                // opens the PIN pad at once, the other two record only the type and a service
                // code.
                switch(type){
                    //刷卡
                    case 258:
                        GlobalTransData.getInstance().setCardType(258);
                        TransactionDataModel.getInstance().setCardtype(258);
                        OutputMagCardInfo info = new OutputMagCardInfo(intent);
                        Log.d("AIDLPBOC", "ServiceCode: " + info.getServiceCode());
                        GlobalTransData.getInstance().setCardNo(info.getPAN());
                        GlobalTransData.getInstance().setTrack2(info.getTrack2HexString());
                        GlobalTransData.getInstance().setTrack3(info.getTrack3HexString());
                        GlobalTransData.getInstance().setExpiredDate(info.getExpiredDate());
                        GlobalTransData.getInstance().setServiceCode("022");
                        listener.showPinpad(info.getPAN());
                        break;
                    //插IC卡
                    case 259:
                        GlobalTransData.getInstance().setCardType(259);
                        TransactionDataModel.getInstance().setCardtype(259);
                        GlobalTransData.getInstance().setServiceCode("052");
                        break;
                    //非接
                    case 260:
                        GlobalTransData.getInstance().setCardType(260);
                        TransactionDataModel.getInstance().setCardtype(260);
                        GlobalTransData.getInstance().setServiceCode("072");
                        break;
                    default:
                }
            }

            @Override
            public void onReadCardOfflineRecord(Intent intent) {

            }

            @Override
            public void onReadECBalance(Intent intent) {

            }

            @Override
            public void onRequestAmount() {
                LogUtil.i(getClass(),"onRequestAmount");
            }

            @Override
            public void onRequestInputPIN(boolean isOnlinePin, int retryTimes) {
                LogUtil.i(getClass(),"onRequestInputPIN:isOnlinePin = " + isOnlinePin + " retryTimes = " + retryTimes);
                // Relies on a PAN already stored by an earlier callback.
                listener.showPinpad(GlobalTransData.getInstance().getCardNo());
            }

            @Override
            public void onSelectApplication(List<String> app_labels) {
                LogUtil.i(getClass(),"onSelectApplication");
                // More than one application goes to the user; one or none selects 1 directly.
                if(app_labels.size()>1){
                    listener.showApplist(app_labels);
                }
                else{
                    try {
                        ServiceManager.getInstence().getPboc().selectApplication(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartPBOC() {
                LogUtil.i(getClass(),"onStartPBOC");
            }

            @Override
            public void onTransactionResult(int type, Intent intent) {
                LogUtil.i(getClass(),"onTransactionResult");
                // Same three result types as doConsume; other types produce no listener call.
                if (type == 64257) {
                    OutputQPBOCResult result = new OutputQPBOCResult(intent);
                    String icData = result.get55Field();
                    String cardNo = result.getPAN();
                    String maskedPan = result.getMaskedPan();
                    String track = result.getTrack();
                    String Expired = result.getExpiredDate();
                    GlobalTransData.getInstance().setCardNo(cardNo);
                    GlobalTransData.getInstance().setMaskedPan(maskedPan);
                    GlobalTransData.getInstance().setCardSn(result.getCardSN());
                    GlobalTransData.getInstance().setTrack2(track);
                    GlobalTransData.getInstance().setExpiredDate(Expired);
                    GlobalTransData.getInstance().setIcData(icData);
                    listener.showPinpad(GlobalTransData.getInstance().getCardNo());
                } else if (type == 513) {
                    LogUtil.i(getClass(),"IC卡交易成功");
                    String app_label = intent.getStringExtra("APP_LABEL");
                    LogUtil.i(getClass(),"key = " + "APP_LABEL" + " value = " + app_label);
                    String atc = intent.getStringExtra("ATC");
                    LogUtil.i(getClass(),"key = " + "ATC" + " value = " + atc);
                    String aid=intent.getStringExtra("AID");
                    LogUtil.i(getClass(),"key = " + "AID" + " value = " + aid);
                    String csn = intent.getStringExtra("CSN");
                    LogUtil.i(getClass(),"key = " + "CSN" + " value = " + csn);
                    String iad = intent.getStringExtra("IAD");
                    LogUtil.i(getClass(),"key = " + "IAD" + " value = " + iad);
                    String tc = intent.getStringExtra("TC");
                    LogUtil.i(getClass(),"key = " + "TC" + " value = " + tc);
                    String aip = intent.getStringExtra("AIP");
                    LogUtil.i(getClass(),"key = " + "AIP" + " value = " + aip);
                    TransactionDataModel.getInstance().setApp_lab(intent.getStringExtra("APP_LABEL"));
                    TransactionDataModel.getInstance().setAid(intent.getStringExtra("AID"));
                    TransactionDataModel.getInstance().setAtc(intent.getStringExtra("ATC"));
                    TransactionDataModel.getInstance().setCsn(intent.getStringExtra("CSN"));
                    TransactionDataModel.getInstance().setIad(intent.getStringExtra("IAD"));
                    TransactionDataModel.getInstance().setTc(intent.getStringExtra("TC"));
                    TransactionDataModel.getInstance().setAip(intent.getStringExtra("AIP"));
                    try {
                        // Saving comes before clearing the auto-void, so a failed save leaves it
                        // pending with reason "96".
                        TransactionDataHandler.getInstance().getDao().insert(TransactionDataModel.getInstance());
                    } catch (BwDatabaseException e) {
                        AutoVoidManager.freshAutoVoidReson("96");
                        listener.onFinish("-1","交易保存失败", new CardResult(TransactionDataModel.getInstance()));
                        return;
                    }
                    AutoVoidManager.clearAutoVoid();
                    // Reports the static resultCode and resultMsg left by the last sign-in or key
                    // load.
                    listener.onFinish(resultCode, resultMsg, new CardResult(TransactionDataModel.getInstance()));
                } else if (type == 516) {
                    // A rejection sets auto-void reason "06" and does not save the record.
                    AutoVoidManager.freshAutoVoidReson("06");
                    listener.onFinish("-1","IC卡交易拒绝", new CardResult(TransactionDataModel.getInstance()));
                }
            }
        });


    }

    /**
     * 查询
     * @param context
     * @param listener
     */
    public static void doQuery(final Context context, final OnQueryListener listener) {
        // There is no amount parameter; the reader is started with an amount of 1 and the model is
        // tagged with function 3.
        DeviceTools.initBeforeTrans();
        TransactionDataModel.getInstance().setFunc(3);
        Intent intent = new Intent();
        // Integer.parseInt("1") always yields 1, so this line cannot throw.
        intent.putExtra("amount", Integer.parseInt("1"));
        intent.putExtra("use_device", 7);
        // The callbacks write the same singletons as the other card flows.
        ServiceManager.getInstence().getPboc().startTransfer(258, intent, new OnPBOCListener() {
            @Override
            public void onAARequestOnlineProcess(Intent intent) {
                LogUtil.i(getClass(),"onAARequestOnlineProcess");
                OutputPBOCAAData data = new OutputPBOCAAData(intent);
                Log.d("AIDLPBOC", "55field:" + data.get55Field());
                Log.d("AIDLPBOC", "55reversalfield:" + data.getReversalData());
                Log.d("AIDLPBOC", "AAresult:" + data.getAAResult());
                Log.d("AIDLPBOC", "CardSeqNum:" + data.getCardSeqNum());
                Log.d("AIDLPBOC", "ICDATA:" + data.getICData());
                Log.d("AIDLPBOC", "ReversalData:" + data.getReversalData());
                Log.d("AIDLPBOC", "TC:" + data.getTCData());
                GlobalTransData.getInstance().setIcData(data.get55Field());
                GlobalTransData.getInstance().setIcReversalData(data.getReversalData());
                // Field 55 and reversal data are stored before OnlineTrans, as in doConsume.
                listener.OnlineTrans();
            }

            @Override
            public void onConfirmCardInfo(Intent intent) {
                LogUtil.i(getClass(),"onConfirmCardInfo");
                OutputCardInfoData data=new OutputCardInfoData(intent);
                Log.d("AIDLPBOC","SN:"+data.getCardSN());
                Log.d("AIDLPBOC","SERVICECODE:"+data.getServiceCode());
                GlobalTransData.getInstance().setCardNo(data.getPAN());
                GlobalTransData.getInstance().setCardSn(data.getCardSN());
                GlobalTransData.getInstance().setTrack2(data.getTrack());
                GlobalTransData.getInstance().setExpiredDate(data.getExpiredDate());
                listener.showCardNo(GlobalTransData.getInstance().getCardNo());
            }

            @Override
            public void onConfirmCertInfo(String type, String cert) {

            }

            @Override
            public void onError(Intent intent) {
                // A reader error is only logged; the query listener receives no call for it.
                LogUtil.i(getClass(),"onError");
            }

            @Override
            public void onFindingCard(int type, Intent intent) {
                LogUtil.i(getClass(),"onFindingCard:cardType = " + type);

                // Card types are handled as in doConsume.
                switch(type){
                    //刷卡
                    case 258:
                        GlobalTransData.getInstance().setCardType(258);
                        TransactionDataModel.getInstance().setCardtype(258);
                        OutputMagCardInfo info = new OutputMagCardInfo(intent);
                        Log.d("AIDLPBOC", "ServiceCode: " + info.getServiceCode());
                        GlobalTransData.getInstance().setCardNo(info.getPAN());
                        GlobalTransData.getInstance().setTrack2(info.getTrack2HexString());
                        GlobalTransData.getInstance().setTrack3(info.getTrack3HexString());
                        GlobalTransData.getInstance().setExpiredDate(info.getExpiredDate());
                        GlobalTransData.getInstance().setServiceCode("022");
                        listener.showPinpad(info.getPAN());
                        break;
                    //插IC卡
                    case 259:
                        GlobalTransData.getInstance().setCardType(259);
                        TransactionDataModel.getInstance().setCardtype(259);
                        GlobalTransData.getInstance().setServiceCode("052");
                        break;
                    //非接
                    case 260:
                        GlobalTransData.getInstance().setCardType(260);
                        TransactionDataModel.getInstance().setCardtype(260);
                        GlobalTransData.getInstance().setServiceCode("072");
                        break;
                    default:
                }
            }

            @Override
            public void onReadCardOfflineRecord(Intent intent) {

            }

            @Override
            public void onReadECBalance(Intent intent) {

            }

            @Override
            public void onRequestAmount() {
                LogUtil.i(getClass(),"onRequestAmount");
            }

            @Override
            public void onRequestInputPIN(boolean isOnlinePin, int retryTimes) {
                LogUtil.i(getClass(),"onRequestInputPIN:isOnlinePin = " + isOnlinePin + " retryTimes = " + retryTimes);
                // Relies on a PAN already stored by an earlier callback.
                listener.showPinpad(GlobalTransData.getInstance().getCardNo());
            }

            @Override
            public void onSelectApplication(List<String> app_labels) {
                LogUtil.i(getClass(),"onSelectApplication");
                // More than one application goes to the user; one or none selects 1 directly.
                if(app_labels.size()>1){
                    listener.showApplist(app_labels);
                }
                else{
                    try {
                        ServiceManager.getInstence().getPboc().selectApplication(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartPBOC() {
                LogUtil.i(getClass(),"onStartPBOC");
            }

            @Override
            public void onTransactionResult(int type, Intent intent) {
                LogUtil.i(getClass(),"onTransactionResult");
                // Same three result types as doConsume; other types produce no listener call.
                if (type == 64257) {
                    OutputQPBOCResult result = new OutputQPBOCResult(intent);
                    String icData = result.get55Field();
                    String cardNo = result.getPAN();
                    String maskedPan = result.getMaskedPan();
                    String track = result.getTrack();
                    String Expired = result.getExpiredDate();
                    GlobalTransData.getInstance().setCardNo(cardNo);
                    GlobalTransData.getInstance().setMaskedPan(maskedPan);
                    GlobalTransData.getInstance().setCardSn(result.getCardSN());
                    GlobalTransData.getInstance().setTrack2(track);
                    GlobalTransData.getInstance().setExpiredDate(Expired);
                    GlobalTransData.getInstance().setIcData(icData);
                    listener.showPinpad(GlobalTransData.getInstance().getCardNo());
                } else if (type == 513) {
                    LogUtil.i(getClass(),"IC卡交易成功");
                    String app_label = intent.getStringExtra("APP_LABEL");
                    LogUtil.i(getClass(),"key = " + "APP_LABEL" + " value = " + app_label);
                    String atc = intent.getStringExtra("ATC");
                    LogUtil.i(getClass(),"key = " + "ATC" + " value = " + atc);
                    String aid=intent.getStringExtra("AID");
                    LogUtil.i(getClass(),"key = " + "AID" + " value = " + aid);
                    String csn = intent.getStringExtra("CSN");
                    LogUtil.i(getClass(),"key = " + "CSN" + " value = " + csn);
                    String iad = intent.getStringExtra("IAD");
                    LogUtil.i(getClass(),"key = " + "IAD" + " value = " + iad);
                    String tc = intent.getStringExtra("TC");
                    LogUtil.i(getClass(),"key = " + "TC" + " value = " + tc);
                    String aip = intent.getStringExtra("AIP");
                    LogUtil.i(getClass(),"key = " + "AIP" + " value = " + aip);
                    TransactionDataModel.getInstance().setApp_lab(intent.getStringExtra("APP_LABEL"));
                    TransactionDataModel.getInstance().setAid(intent.getStringExtra("AID"));
                    TransactionDataModel.getInstance().setAtc(intent.getStringExtra("ATC"));
                    TransactionDataModel.getInstance().setCsn(intent.getStringExtra("CSN"));
                    TransactionDataModel.getInstance().setIad(intent.getStringExtra("IAD"));
                    TransactionDataModel.getInstance().setTc(intent.getStringExtra("TC"));
                    TransactionDataModel.getInstance().setAip(intent.getStringExtra("AIP"));
                    try {
                        // A failed save leaves the auto-void pending with reason "96" and reports
                        // a new QueryResult built from the model.
                        TransactionDataHandler.getInstance().getDao().insert(TransactionDataModel.getInstance());
                    } catch (BwDatabaseException e) {
                        AutoVoidManager.freshAutoVoidReson("96");
                        listener.onFinish("-1","交易保存失败", new QueryResult(TransactionDataModel.getInstance()));
                        return;
                    }
                    AutoVoidManager.clearAutoVoid();
                    // Success passes the listener's own queryResult field instead of a new
                    // QueryResult, so the caller gets whatever that field holds, together with the
                    // static code and message.
                    listener.onFinish(resultCode, resultMsg,listener.queryResult);
                } else if (type == 516) {
                    AutoVoidManager.freshAutoVoidReson("06");
                    // A rejection sets auto-void reason "06" and reports a new QueryResult built
                    // from the model.
                    listener.onFinish("-1","IC卡交易拒绝", new QueryResult(TransactionDataModel.getInstance()));
                }
            }
        });
    }

    /**
     * 结算操作
     * @param context 显示app界面
     * @param listener 监听
     */
    public static void doSettlement(Context context,final OnSettlementListener listener){
        // Settlement here involves no host exchange: it reads every saved record and hands them to
        // the listener.
        DeviceTools.initBeforeTrans();
        List<TransactionData> list;
        list = new ArrayList<>();
        // The double cast treats the DAO's raw list as List<TransactionData>; an element of
        // another type throws ClassCastException in this loop. The records are copied into a new
        // ArrayList, so details gets a list separate from the one queryAll returned.
        for(TransactionData data: (List<TransactionData>) (List) TransactionDataHandler.getInstance().getDao().queryAll()){
            list.add(data);
        }
        // The listener's details object must exist before this call; countTrans runs after setList
        // so it works on the list just set, and showDetails receives that same object.
        listener.details.setList(list);
        listener.details.countTrans();
        listener.showDetails(listener.details);

    }

    /**
     * 签到操作
     * @param context
     * @param listener
     */
    public static void doSign(Context context, String operator, final OnSignListener listener) {
        /**
         * 设定操作员取值
         */
        GlobalTransData.getInstance().setOper(operator);
        /**
         * 打包并发送签到报文
         */
        try {
            // The operator was stored in GlobalTransData just before this, so it is already there
            // when packData runs; the packer is kept in the static field that the callbacks read.
            IsomanagerSign = new Iso8583Sign(context);
            // If packing or starting the send throws, the outer catch reports PACKDATA (5) and
            // nothing is sent.
            Commu.getInstence().dataCommu(context, IsomanagerSign.packData(), new CommuListener() {
                @Override
                public void OnError(int errorCode, String isoErr) {
                    LogUtil.i(getClass(),"通讯OnError："+errorCode);
                    LogUtil.i(getClass(),isoErr);
                    //更新流水号
                    GlobalTransData.getInstance().increaseTrace();
                    listener.onError(errorCode,isoErr);

                }

                @Override
                public void OnStatus(int status, byte[] packet) {
                    LogUtil.i(getClass(),"通讯OnStatus："+status);
                    // Statuses 0 to 4 are forwarded with their CommuStatus text; this local
                    // resultMsg is scoped to the block, so later assignments write the static
                    // field.
                    if(status == 0 || status == 1 || status == 2 || status == 3 || status == 4) {
                        String resultMsg = CommuStatus.getStatusMsg(status);
                        LogUtil.i(getClass(), "CommuStatus : " + resultMsg);
                        listener.onStatus(status, CommuStatus.getStatusMsg(status));
                    }
                    // Only status 4 is treated as the reply to unpack.
                    if(4==status){
                        /**
                         * 加一
                         */
                        GlobalTransData.getInstance().increaseTrace();
                        try{
                            // An unpack failure reports UNPACKDATA (6) and skips onFinish, leaving
                            // the static result unchanged.
                            IsomanagerSign.unpackData(packet);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(UNPACKDATA,e.getMessage());
                            return;
                        }

                        // Field 39 and field 60 become the static result that the card paths also
                        // report later.
                        resultCode = IsomanagerSign.getBitData(39);
                        resultMsg = IsomanagerSign.getBitData(60);
                        String msg=IsomanagerSign.getBitData(39);
                        LogUtil.i(getClass(),"39域数据：" + msg);
                        String msg60=IsomanagerSign.getBitData(60);
                        LogUtil.i(getClass(),"60域数据：" + msg60);

                        if(resultCode.equals("00")){
                            /**
                             * 保存批次号
                             */
                            String msg59=IsomanagerSign.getBitData(60);
                            // Field 60 must be at least 8 characters: characters 2 to 7 are taken
                            // as the batch number, for example "22000123" gives "000123"; a
                            // shorter field throws StringIndexOutOfBoundsException here, outside
                            // the try below.
                            msg59 = msg59.substring(2,8);
                            LogUtil.i(getClass(),"批次号：" + msg59);
                            GlobalTransData.getInstance().setBatch(IsomanagerSign.getBitData(60).substring(2,8));

                            //下载工作密钥
                            try {
                                // The field 62 bytes are turned into a string and passed to
                                // DeviceTools.loadWorkKeys; a false result or any exception
                                // reports -1 with the key-download text and ends without onFinish.
                                byte[] data = IsomanagerSign.getBitBytesData(62);
                                String str62 = BCDHelper.bcdToString(data,0,data.length);
                                if(!DeviceTools.loadWorkKeys(str62)){
                                    listener.onError(-1,"密钥下载失败");
                                    return;
                                }
                                // On success the caller sees this fixed text in place of the
                                // host's field 60 text.
                                resultMsg = "签到成功";
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onError(-1,"密钥下载失败");
                                return;
                            }

                        }
                        // The model is reset before SignResult is built from getInstance(), so the
                        // result wraps the model as it is after the reset, not the data of the
                        // last card transaction.
                        TransactionDataModel.reset();
                        signResult = new SignResult(TransactionDataModel.getInstance());
                        // Reached for every unpacked reply, "00" or not, unless loading the work
                        // keys failed.
                        listener.onFinish(resultCode, resultMsg, signResult);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers exceptions from building the packer, packing or starting the send; callback
            // failures are reported inside the callbacks.
            listener.onError(PACKDATA,e.getMessage());
        }
    }

}
