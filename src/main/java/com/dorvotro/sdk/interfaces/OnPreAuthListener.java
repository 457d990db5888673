/*
 * Runs a card pre-authorisation from PIN entry to the host reply, and leaves all display work to a
 * subclass through the abstract callbacks. After the subclass shows the card number and the PIN
 * pad, showCardNoOver and showPinpadOver hand control back to the PBOC service and the PIN pad. A
 * confirmed PIN goes to the EMV kernel for card type 259, or straight to OnlineTrans for other
 * types. OnlineTrans first sends any pending reversal through doAutoVoid. It then packs and sends
 * the ISO 8583 pre-auth, and its communication callback stores approved non-259 results and
 * reports through onFinish or onError. Card, PIN, reversal and result data are shared through
 * GlobalTransData, TransactionDataModel, AutoVoidManager and the static fields of TransService.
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
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.dorvotro.sdk.database.TransactionDataHandler;
import com.dorvotro.sdk.database.TransactionDataModel;
import com.dorvotro.sdk.iso8583.Iso8583PreAuth;
import com.dorvotro.sdk.models.CardResult;
import com.dorvotro.sdk.tools.AutoVoidManager;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.dorvotro.sdk.transactions.TransService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The fields below hold state for the transaction in progress, and each call to OnlineTrans or
 * doAutoVoid overwrites them.
 */
public abstract class OnPreAuthListener implements BaseInterface {

    /**
     * Only OnlineTrans assigns it, and it does so before calling doAutoVoid. doAutoVoid reads
     * managerAutoVoidSend from it without a null check, so it relies on that assignment.
     */
    private Iso8583PreAuth IsomanagerPreAuth = null;
    /**
     * Passed to Iso8583PreAuth and to every Commu.dataCommu call. It stays null until setContext
     * is called.
     */
    private Context context = null;
    /**
     * Replaced by a fresh one-count latch for each reversal attempt. That attempt's callback
     * counts it down on an error or on a received reply, which releases the waiting loop in
     * doAutoVoid.
     */
    private CountDownLatch latch = null;
    /**
     * Set to true by a reversal callback only when the host answers "00". The loop in doAutoVoid
     * reads it to stop retrying, and it is reset to false before the first attempt.
     */
    private boolean exit = false;

    /**
     * 通讯成功之后的回调
     */
    abstract public void onFinish(String resultCode,String resultMsg,CardResult card_result);

    /**
     * 显示卡号
     */
    abstract public void showCardNo(String cardNo);

    /**
     * 显示密码键盘
     */
    abstract public void showPinpad(String cardNo);

    /**
     * 刷新PIN位数
     */
    abstract public void refreshPin(int currPin,int maxPin);

    /**
     * 显示随机密码键盘
     */
    abstract public void refreshPinpadLayout(byte[] layout);

    /**
     * 消除密码键盘
     */
    abstract public void dismissPinpad();

    /**
     * 显示应用列表
     */
    abstract public void showApplist(List<String> applist);

    /**
     * 设置公共参数 context
     */
    public void setContext(Context context){
        // Must be called before OnlineTrans, because the context is captured when the message
        // manager is built and when data is sent.
        this.context = context ;
    }

    /**
     * 确认卡信息-命令之后调用
     */
    public void showCardNoOver() throws Exception {
        // Lets the PBOC process go on once the subclass has shown the card number.
        ServiceManager.getInstence().getPboc().confirmCardInfo();//执行完showCardNo之后调用此方法
    }

    /**
     * 确认密码-命令之后调用
     */
    public void showPinpadOver() throws Exception {

        // Receives the PIN pad's results. Each path that ends input (confirm, cancel or error)
        // dismisses the pad.
        OnPinInputListener pinpadListener = new OnPinInputListener() {

            @Override
            public void onConfirm(byte[] data,boolean isNonePin) {
                //确定进行联机
                dismissPinpad();
                // The service code is set only when a PIN was entered. Card types other than 258,
                // 259 and 260 keep whatever service code was already stored.
                if(!isNonePin){
                    switch(GlobalTransData.getInstance().getCardType()){
                        case 258:
                            GlobalTransData.getInstance().setServiceCode("021");
                            break;
                        case 259:
                            GlobalTransData.getInstance().setServiceCode("051");
                            break;
                        case 260:
                            GlobalTransData.getInstance().setServiceCode("071");
                            break;
                    }
                }
                if(!isNonePin){
                    //存密
                    byte[] realPin = BCDASCII.fromASCIIToBCD(data, 0, data.length, false);
                    GlobalTransData.getInstance().setPin(realPin);
                    // For card type 259 the PIN goes to the EMV kernel, which continues the
                    // transaction itself, so OnlineTrans is not called here. If the kernel call
                    // throws, the failure is reported through onError and the flow stops.
                    if(GlobalTransData.getInstance().getCardType() == 259){
                        try {
                            ServiceManager.getInstence().getPboc().comfirmPinpad(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            OnPreAuthListener.this.onError(-1, e.getMessage());
                        }
                        return;
                    }
                } else {
                    GlobalTransData.getInstance().setPin(null);
                    // With no PIN, card type 259 still informs the kernel by passing null, and
                    // other types go online without a PIN.
                    if(GlobalTransData.getInstance().getCardType() == 259){
                        try {
                            ServiceManager.getInstence().getPboc().comfirmPinpad(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            OnPreAuthListener.this.onError(-1, e.getMessage());
                        }
                        return;
                    }
                }
                // Reached for every card type other than 259, with or without a PIN.
                OnlineTrans();
            }

            @Override
            public void onCancel() {
                // The error is reported before the pad is dismissed, so the subclass sees the
                // cancellation first.
                OnPreAuthListener.this.onError(-1, "用户取消");
                dismissPinpad();
            }

            @Override
            public void onInput(int currPin,int maxPin) {
                refreshPin(currPin,maxPin);//刷新PIN位数
            }

            @Override
            public void onError(int code) {
                // Only the pad's error code is passed on, and the message text is fixed.
                OnPreAuthListener.this.onError(code, "密码键盘出错");
                dismissPinpad();
            }

            @Override
            public void onPinpadShow(byte[] layout) {
                refreshPinpadLayout(layout);//显示或刷新随机密码键盘
            }
        };
        // The listener must be registered before inputOnlinePin, because the PIN result is
        // delivered to it.
        ServiceManager.getInstence().getPinpad().setOnPinInputListener(pinpadListener);
        // The card number is read from GlobalTransData, so it must already be stored there when
        // this is called.
        ServiceManager.getInstence().getPinpad().inputOnlinePin(GlobalTransData.getInstance().getCardNo(), new byte[]{0,6,12});//密码结果回调至pinpadListener，请在您需要密码键盘消失的地方调用dismissPinpad();
    }

    /**
     * 设置随机密码键盘-命令之前调用
     */
    public void setPinpadLayout(byte[] layout){
        ServiceManager.getInstence().getPinpad().setPinpadLayout(layout);//刷新密码键盘
    }

    public void setApplist(int index) throws Exception {
        // Forwards the subclass's choice from the application list to the PBOC kernel.
        ServiceManager.getInstence().getPboc().selectApplication(index);
    }

    /**
     * ic卡联机通讯
     */
    public void setOnlineTrans(String ResponseCode,String AuthCode,String ICData) throws Exception {
        // The Intent only carries the values: the setters fill it, and getIntent hands it to the
        // kernel. OnlineTrans passes null for the auth code and the IC data.
        InputPBOCOnlineData data = new InputPBOCOnlineData(new Intent());
        data.setResponseCode(ResponseCode);                //设置ISO8583中的39域值(字符格式)
        data.setAuthCode(AuthCode);                        //设置ISO8583中的38域值(字符格式)
        data.setICData(ICData);                            //设置ISO8583中的55域值(字符格式)
        ServiceManager.getInstence().getPboc().inputOnlineProcessResult(data.getIntent());//联机结果设置，调用此命令后，EMV核心自动执行后续流程，如重复交易，二次授权等
    }

    /**
     * 需要联机
     */
    public void OnlineTrans(){
        // Each call builds a fresh manager. doAutoVoid below also uses it for the reversal
        // message, and the reply callback unpacks into it.
        IsomanagerPreAuth = new Iso8583PreAuth(context);
        try{
            Log.e("COMMU","----------准备进行冲正--------");
            // Any pending reversal is sent first and synchronously. An exception from it is
            // reported, and the pre-auth is then not sent, so the stored reversal is kept.
            doAutoVoid();
            Log.e("COMMU","----------冲正完成--------");
        }catch(Exception e){
            e.printStackTrace();
            onError(-1,e.getMessage());
            return;
        }
        try {
            Log.e("COMMU","----------准备进行消费--------");
            byte[] data;
            data = IsomanagerPreAuth.packData();
            // The reversal is registered with reason "06" before the request goes out, so one
            // exists if no valid reply is handled. The branches below change its reason or clear
            // it.
            AutoVoidManager.setAutoVoid("06",IsomanagerPreAuth.packAutoVoidData());

            //----发送数据
            Commu.getInstence().dataCommu(context, data, new CommuListener() {
                @Override
                public void OnError(int errorCode, String errorMessage) {
                    //errorCode 错误码
                    //errorMessage 错误描述
                    LogUtil.i(getClass(), "通讯OnError：" + errorCode);
                    LogUtil.i(getClass(), errorMessage);
                    // Error code 4 changes the stored reversal reason to "98" before the error is
                    // reported. Other error codes keep reason "06".
                    if(errorCode == 4){
                        AutoVoidManager.freshAutoVoidReson("98");//超时
                    }
                    onError(errorCode,errorMessage);
                }

                @Override
                public void OnStatus(int statusCode, byte[] packet) {
                    LogUtil.i(getClass(), "通讯OnStatus：" + statusCode);
                    // Statuses 0 to 4 are forwarded to the subclass. Only status 4 carries the
                    // host's reply in packet.
                    if(statusCode == 0||statusCode == 1||statusCode == 2||statusCode == 3||statusCode == 4)
                    {
                        String msg = CommuStatus.getStatusMsg(statusCode);
                        LogUtil.i(getClass(), "CommuStatus : " + msg);
                        onStatus(statusCode,CommuStatus.getStatusMsg(statusCode));
                    }
                    if (4 == statusCode)
                    {//接受数据
                        try {
                            // A packet that fails to unpack is reported with
                            // TransService.UNPACKDATA, and the stored reversal stays in place.
                            IsomanagerPreAuth.unpackData(packet);
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            onError(TransService.UNPACKDATA,e.getMessage());
                            return;
                        }
                        /*数据处理在这里*/
                        TransService.resultCode = IsomanagerPreAuth.getBitData(39);
                        TransService.resultMsg = IsomanagerPreAuth.getBitData(60);
                        // A reply without field 39 is reported like an unpack failure and leaves
                        // the reversal stored.
                        if (TransService.resultCode == null) {
                            onError(TransService.UNPACKDATA, "39域数据为空");
                            return;
                        }

                        String responseCode = IsomanagerPreAuth.getBitData(39);
                        LogUtil.i(getClass(), "39域数据：" + responseCode);
                        // Fields 56, 44, 55 and 64 are only logged here. Field 44 is parsed again
                        // on approval.
                        if(IsomanagerPreAuth.getBitData(56)!=null){//处理56域数据
                            String data_56 = IsomanagerPreAuth.getBitData(56);
                            LogUtil.i(getClass(), "56域数据：" + data_56);
                        }
                        String data_44 = IsomanagerPreAuth.getBitData(44);
                        LogUtil.i(getClass(), "44域数据：" + data_44);
                        byte[] data55 = IsomanagerPreAuth.getBitBytesData(55);
                        if(data55!=null) {
                            String msg55 = BCDHelper.hex2DebugHexString(data55, data55.length);
                            LogUtil.i(getClass(), "55域数据：" + msg55);
                        }
                        byte[] data64 = IsomanagerPreAuth.getBitBytesData(64);
                        if(data64!=null) {
                            String msg64 = BCDHelper.hex2DebugHexString(data64, data64.length);
                            LogUtil.i(getClass(), "64域数据：" + msg64);
                        }

                        // Only "00" goes through the MAC check and storage. Any other code falls
                        // through to clearAutoVoid and onFinish with the server's code and
                        // message, or for an IC card to PBOC, whose result finishes it.
                        if(TransService.resultCode.equals("00")) {//成功
                           // A bad MAC on an approved reply sets the reason to "A0" and keeps the
                           // reversal stored for a later doAutoVoid. Nothing is written to the
                           // database in that case.
                           if(!IsomanagerPreAuth.checkMac()){//校验mac
                               AutoVoidManager.freshAutoVoidReson("A0");
                               onError(-1,"MAC校验出错");
                               return;
                           }
                            /*成功交易流水落库处理*/
                            String date_time = new StringBuilder().append(IsomanagerPreAuth.getBitData(13)).append(IsomanagerPreAuth.getBitData(12)).toString();
                            TransactionDataModel.getInstance().setDate_time(date_time);
                            TransactionDataModel.getInstance().setCard_number(GlobalTransData.getInstance().getCardNo());
                            TransactionDataModel.getInstance().setExp_date(GlobalTransData.getInstance().getExpiredDate());
                            // Fields 38 and 37 are copied only when present. An absent field
                            // leaves whatever value the shared model already holds.
                            if(IsomanagerPreAuth.getBitData(38) != null){
                                TransactionDataModel.getInstance().setAuth_no(IsomanagerPreAuth.getBitData(38));
                            }
                            if(IsomanagerPreAuth.getBitData(37) != null){
                                TransactionDataModel.getInstance().setReferenceNo(IsomanagerPreAuth.getBitData(37));
                            }
                            String domain44 = IsomanagerPreAuth.getBitData(44);
                            if (null!=domain44)
                            {
                                // Field 44 needs at least 22 characters: characters 0 to 10 go to
                                // setIssuerId2 and 11 to 21 go to setIss_desc. A shorter value
                                // throws StringIndexOutOfBoundsException inside this callback.
                                String issuerId = domain44.substring(0, 11);
                                LogUtil.i(getClass(), "发卡行：" + issuerId);
                                String issuerId2 = domain44.substring(11, 22);
                                LogUtil.i(getClass(), "收单行：" + issuerId2);
                                TransactionDataModel.getInstance().setIssuerId2(issuerId);
                                TransactionDataModel.getInstance().setIss_desc(issuerId2);
                            }
                            // Status 0 is set on the shared model before the card-type split, so
                            // it also applies when card type 259 is handed to the kernel.
                            TransactionDataModel.getInstance().setStatus(0);

                            // For card type 259 the record is not inserted and the reversal is not
                            // cleared here. The kernel's handling of code "00" decides what
                            // happens next.
                            if(GlobalTransData.getInstance().getCardType() == 259){//ic卡
                                try{
                                    // Only the response code is handed on; the auth code and the
                                    // IC data go as null.
                                    setOnlineTrans(IsomanagerPreAuth.getBitData(39),null,null);
                                }catch(Exception e){
                                    e.printStackTrace();
                                    onError(-1,e.getMessage());
                                }
                                return;
                            }else{
                                try{
                                    // Only non-259 cards with code "00" and a valid MAC reach this
                                    // insert.
                                    TransactionDataHandler.getInstance().getDao().insert(TransactionDataModel.getInstance());//插入到数据库
                                } catch(BwDatabaseException e){
                                    //插入数据失败不返回错误码，所以不需要封装error的错误信息，可以根据程序需求提示界面，此操作要发冲正
                                    AutoVoidManager.freshAutoVoidReson("96");
                                    onError(-1,e.getMessage());
                                    return;
                                }
                            }

                        }
                        // Reached after a stored "00" reply or after any non-"00" code. The host
                        // has answered in both cases, so the pending reversal is dropped.
                        AutoVoidManager.clearAutoVoid();
                        // For 259 any other code also goes back to the EMV kernel, whose result
                        // finishes the transaction.
                        if(GlobalTransData.getInstance().getCardType() == 259){
                            try{
                                setOnlineTrans(TransService.resultCode,null,null);
                            }catch(Exception e){
                                e.printStackTrace();
                                onError(-1,e.getMessage());
                            }
                            return;
                        }

                       // The CardResult wraps the shared TransactionDataModel that is filled
                       // above.
                       onFinish(TransService.resultCode,TransService.resultMsg,new CardResult(TransactionDataModel.getInstance()));
                    }
                }
            });
        } catch (Exception e)
        {
            // Reports failures from packing the request, storing the reversal or starting the
            // send, with TransService.PACKDATA.
            e.printStackTrace();
            onError(TransService.PACKDATA,e.getMessage());
        }
    }

    /**
     * Sends a stored reversal up to three times and blocks the calling thread on a latch for each
     * attempt, until its callback reports an error or a reply. Nothing is sent when the reversal
     * flag is off. The stored bytes are unpacked into managerAutoVoidSend, field 39 is replaced by
     * the stored reason, and a MAC over the message is placed in field 64 before sending.
     */
    public void doAutoVoid() throws Exception{
        if(GlobalTransData.getInstance().getAutoVoidFlag()) {
            byte[] data = GlobalTransData.getInstance().getAutoVoidData();
            IsomanagerPreAuth.managerAutoVoidSend.unpack(data);
            // Field 39 must carry the stored reason before this first pack, because the MAC data
            // is read from the packed message.
            IsomanagerPreAuth.managerAutoVoidSend.setBit(39, GlobalTransData.getInstance().getAutoVoidReson());
            // This pack builds the bytes that getMacData reads. The pack inside the loop then
            // includes field 64.
            IsomanagerPreAuth.managerAutoVoidSend.pack();
            byte[] macData = IsomanagerPreAuth.managerAutoVoidSend.getMacData("msgid", "63");
            String mac_old = BCDHelper.hex2DebugHexString(macData, macData.length);
            LogUtil.i(OnPreAuthListener.class, "mac计算域数据为 = " + mac_old);
            // The MAC string from the PIN pad is converted to BCD and stored as binary field 64.
            String mac = ServiceManager.getInstence().getPinpad().calcMAC(macData, 3);
            IsomanagerPreAuth.managerAutoVoidSend.setBinaryBit(64, BCDHelper.stringToBcd(mac, mac.length()));
            exit = false;
            // For example, replies "96", "96" and "00" cause three sends, and exit is set on the
            // third. A non-"00" reply or an error only counts down the latch, and the loop tries
            // again.
            for (int i = 0; i < 3; i++) {
                latch = new CountDownLatch(1);
                LogUtil.i(OnPreAuthListener.class, "正在进行第" + (i + 1) + "次冲正");
                onStatus(5,"正在进行第" + (i + 1) + "次冲正");
                Commu.getInstence().dataCommu(context, IsomanagerPreAuth.managerAutoVoidSend.pack(), new CommuListener() {
                    @Override
                    public void OnError(int responseCode, String errorMessage) {
                        latch.countDown();
                        LogUtil.i(getClass(), "冲正失败 " + errorMessage);
                        // The error reaches the subclass through onError, but the loop still goes
                        // on to the next attempt.
                        onError(responseCode, errorMessage);
                    }

                    @Override
                    public void OnStatus(int statusCode, byte[] bytes) {
                        if (statusCode == 0 || statusCode == 1 || statusCode == 2 || statusCode == 3 || statusCode == 4) {
                            String msg = CommuStatus.getStatusMsg(statusCode);
                            LogUtil.i(getClass(), "CommuStatus : " + msg);
                            onStatus(statusCode,CommuStatus.getStatusMsg(statusCode));
                        }
                        String responseCode = null;
                        if (4 == statusCode) {//接受数据
                            try {
                                IsomanagerPreAuth.unpackData(bytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                                onError(TransService.UNPACKDATA, e.getMessage());
                            }
                            responseCode = IsomanagerPreAuth.getBitData(39);
                            LogUtil.i(getClass(), "39域数据：" + responseCode);
                            // Only "00" counts as a successful reversal. Any other code, or a
                            // missing field 39, lets the loop retry.
                            if ("00".equals(responseCode)){
                                LogUtil.i(getClass(), "冲正成功");
                                AutoVoidManager.clearAutoVoid();
                                exit = true;
                                latch.countDown();
                            }else{
                                LogUtil.i(getClass(), "冲正失败");
                                latch.countDown();
                            }
                        }
                    }
                });
                // Waiting here makes doAutoVoid synchronous, so OnlineTrans sends the pre-auth
                // only after the reversal attempts have ended.
                latch.await();
                if(exit){
                    break;
                }
            }
            // Reached after a "00" or after three attempts without one. Only a "00" drops the
            // pending reversal; otherwise it stays and is sent again on a later call.
            if (exit) {
                AutoVoidManager.clearAutoVoid();
            }
        }
    }
}
