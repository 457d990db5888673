/*
 * Drives a POS terminal's card readers through the platform PosCardManager, and sets two RF
 * register values through PosAccessoryManager. Most open-and-detect methods first call removeCard,
 * which unregisters the shared EventListener, writes the stored RF defaults back and closes the
 * reader. They then open a reader mode, start detectCard, and record a label in nowCardString that
 * later transmit calls write to the log. Forms that take an OnDetectListener register the field
 * listener and keep the caller in callbacklistener; the listener unregisters itself and forwards
 * one result per detection. The "NotCloseOtherCard" forms skip removeCard, and all but one also
 * skip open; memory-card commands are packed as TLV buffers before MemoryCardTransmitCmd.
 */
package com.tormerix.services;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.tormerix.define.ApduResult;
import com.tormerix.interfaces.OnApduCmdListener;
import com.tormerix.interfaces.OnDetectListener;
import com.tormerix.interfaces.OnViccTransmitListener;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDHelper;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * All state lives in instance fields shared by every method, with no locking in this class. Only
 * one OnDetectListener is kept at a time, so starting a second asynchronous detection replaces the
 * callback of the first.
 */
@SuppressWarnings({"all"})
public class CardBinder extends BaseService {
    // Label of the mode most recently opened or selected. The shown code reads it only inside the
    // ">>>>  apdu with" log lines of the transmit methods, so it never changes which SDK call is
    // made.
    private String nowCardString = "";
    // Both managers come from their getDefault() accessors when the object is built and are used
    // for every later card and register call.
    private PosCardManager cardManager = PosCardManager.getDefault();
    private PosAccessoryManager security = PosAccessoryManager.getDefault();
    // Set by each asynchronous open or select-and-detect form right after the listener is
    // registered. The field listener calls onSuccess or onError on it without a null check.
    private OnDetectListener callbacklistener = null;
    // Written only by isCardInster(), which also returns the value it stores.
    private boolean isCardInster = false;
    private CountDownLatch latch = null;
    // Open type passed to cardManager.open by most CPU, ID, M1 and PSAM modes. isCardInster passes
    // the literal 3 instead, and other modes pass 2, 6, 7 or 8.
    private int MixCardOpenTag = 3;
    // RF register values written back by setRFRegister after detections and in removeCard. The
    // constructor may replace them; 0xf8 stays when the read fails or returns no matching entry.
    private int DefaultRfRegisterA = 0xf8;
    private int DefaultRfRegisterB = 0xf8;

    // Reads the RF register configuration once and keeps the entries it finds at address 0x27. The
    // response is a list of TLV objects, and each value is itself parsed as a list of TLV objects.
    // Under inner tags 0x3D and 0x3E, the value is read as byte pairs (address, value). For
    // example, 0x3D data 26 10 27 C0 sets DefaultRfRegisterA to 0xC0, because the second pair has
    // address 0x27. If several pairs have address 0x27, the last one wins.
    public CardBinder(Context androidContext){
        this.androidContext = androidContext;
        try {
            PosByteArray genRsp = new PosByteArray();
            int ret = security.getRFRegister(null, genRsp);
            LogUtil.e(getClass(),"ret = "+ret);
            LogUtil.e(getClass(),"genRsp = "+ BCDHelper.hex2DebugHexString(genRsp.buffer,genRsp.len));

            // A nonzero return or a missing buffer leaves both defaults at 0xf8 and skips parsing.
            if(ret != 0||genRsp.buffer == null){
                return;
            }
            PosTlv genRspObject = new PosTlv(genRsp.buffer);
            while (genRspObject.isValidObject()) {
                // Each outer value is parsed again as TLV, so the register groups sit one level
                // below the top-level objects.
                PosTlv rfSettingObject = new PosTlv(genRspObject.getData());
                while (rfSettingObject.isValidObject()) {
                    int tag = rfSettingObject.getTag();
                    if (tag == 0x3D || tag == 0x3E) {
                        byte[] rfSetting = rfSettingObject.getData();
                        if (tag == 0x3D) {
                            // Steps two bytes at a time: even indexes hold an address and the next
                            // byte holds its value. An odd-length value makes rfSetting[i + 1]
                            // throw, and the catch below ends parsing but keeps any value already
                            // stored.
                            for (int i = 0; i < rfSetting.length; i = i + 2) {
                                // Masking with 0xFF compares the byte as unsigned, so bytes above
                                // 0x7F are matched correctly.
                                if ((rfSetting[i]&0xFF) == 0x27) {
                                    DefaultRfRegisterA = rfSetting[i + 1]&0xFF;
                                    LogUtil.e(getClass(),"DefaultRfRegisterA " + (DefaultRfRegisterA));
                                }
                            }
                        } else if (tag == 0x3E) {
                            for (int i = 0; i < rfSetting.length; i = i + 2) {
                                if ((rfSetting[i]&0xFF) == 0x27) {
                                    DefaultRfRegisterB = rfSetting[i + 1]&0xFF;
                                    LogUtil.e(getClass(),"DefaultRfRegisterB " + (DefaultRfRegisterB));
                                }
                            }
                        }
                    }
                    // Advancing is what ends the inner loop. Without nextObject the same object
                    // stays valid and the loop never exits.
                    rfSettingObject.nextObject();
                }
                genRspObject.nextObject();
            }
        }catch (Exception e){
            // Any exception while reading or parsing lands here. Values assigned before the
            // exception remain; the rest keep 0xf8.
            LogUtil.e(CardBinder.class,"RF寄存器获取异常，使用默认值");
        }


    }

    // Labels combined into nowCardString. For example, M1 + MAG gives "M1mag" and PSAM1 + "38400"
    // gives "psam138400".
    private static final String CPU = "cpu", MAG = "mag", ISO15693 = "Iso15693",
            M1 = "M1", PSAM1 = "psam1", PSAM2 = "psam2", MEMORY = "Memory";




    // TLV tags used to build memory-card command buffers: card type, command, area, address,
    // address length and data. Each TLV is appended with AppUtil.TLVAppend.
    private final int CARDTYPETAG = 0x10;
    private final int CMDTYPETAG = 0x11;
    private final int CARDAREATAG = 0x12;
    private final int OPERADDRESSTAG = 0x15;
    private final int OPERADDRESSLENTAG = 0x16;
    private final int OPERDATATAG = 0x17;
    // Card-type values written under CARDTYPETAG. The 4442 methods below all send CARDTYPESLE4442.
    private final int CARDTYPESLE4428 = 6;
    private final int CARDTYPESLE4442 = 7;
    // Command codes written under CMDTYPETAG. The 4442 methods send PAC, VERIFY, UPDATE, READ and
    // WRITE.
    private final int CMD_CLOSE = 0x0;
    private final int CMD_OPEN = 0x1;
    private final int CMD_READ = 0x2;
    private final int CMD_WRITE = 0x3;
    private final int CMD_VERIFY = 0x4;
    private final int CMD_UPDATE = 0x5;
    private final int CMD_PAC = 0x6;
    private final int CMD_AUTH = 0x7;
    private final int CMD_CONFIG = 0x8;
    private final int CMD_STATUS = 0x9;

    // Values callers pass as `area` to readMemory4442 and writeMemory4442. Each is sent as one
    // byte under CARDAREATAG.
    public final static int CARDAREAMM = 0x0;
    public final static int CARDAREAPM = 0x1;
    public final static int CARDAREASM = 0x2;

    // Single listener shared by every asynchronous detect form. Each callback writes the RF
    // defaults back and unregisters itself before notifying callbacklistener, so one detection
    // produces exactly one forwarded result.
    private PosCardManager.EventListener listener = new PosCardManager.EventListener() {
        public void onCardDetected(PosCardManager manager, int cardType) {
            // Restoring here ends the zeroed-register window that openIDCardAndDetect(timeout,
            // listener) opens.
            setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
            LogUtil.i(getClass(), "onCardDetected =  "+cardType);
            // Unregistering before forwarding means a callback that starts another detection can
            // register the listener again cleanly.
            cardManager.unregisterListener(listener);
            LogUtil.i(getClass(), "返回寻卡结果");
            callbacklistener.onSuccess(cardType);
        }

        // Result 1 is reported as a timeout; every other code is reported as a generic error.
        // LanguageUtils chooses between the Chinese and English message, and the raw result code
        // is passed through unchanged.
        public void onError(PosCardManager manager, int result, int scencs) {
            setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
            LogUtil.i(getClass(), "onError =  "+result+" "+scencs);
            cardManager.unregisterListener(listener);
            // 1 means the detection timed out
            if (result == 1) {
                 callbacklistener.onError(result,LanguageUtils.getInstanse().getLanguageString("寻卡超时", "Find card timeout"));
            }else{
                callbacklistener.onError(result,LanguageUtils.getInstanse().getLanguageString("寻卡出错", "Find card error"));
            }
        }

        // Info events are only logged. Nothing is forwarded, and the listener stays registered.
        @Override
        public void onInfo(PosCardManager posCardManager, int info, int timeout) {
            LogUtil.i(getClass(), "onInfo =  "+info+" "+timeout);
        }
    };

    // Builds a fixed five-byte command and sends it on the ID-card channel. Returns the response
    // on code 0 and null otherwise. cmd[4] is never assigned, so it keeps Java's default value of
    // 0.
    @JavascriptInterface
    private PosByteArray setApduTime() {
        LogUtil.i(CardBinder.class, "setApduTime:");
        PosByteArray rspData = new PosByteArray();
        byte[] cmd = new byte[5];
        cmd[0] = (byte) 0x67;
        cmd[1] = 3;
        cmd[2] = 31;
        // The int -2 stored into a byte is 0xFE.
        cmd[3] = -2;
        String hexs = BCDHelper.hex2DebugHexString(cmd, cmd.length);
        LogUtil.i(CardBinder.class, ">>>>  cmd " + hexs);
        int ret = cardManager.SidCardTransmitCmd(cmd, rspData);

        LogUtil.i(CardBinder.class, "SidCardTransmitCmd = " + ret);
        if (ret == 0) {
            return rspData;
        }
        return null;
    }

    // Sends cmd straight through ViccCardTransmitCmd with the caller's cardType. This method makes
    // no open or detect call itself. A return of 0 passes the response to onSuccess; any other
    // code calls onError with no detail.
    @JavascriptInterface
    public void DetectISO15963CardAndTransmit(int cardType, byte[] cmd, OnViccTransmitListener listener) {
        PosByteArray rspData = new PosByteArray();

        int ret = cardManager.ViccCardTransmitCmd(cardType, cmd, rspData);
        LogUtil.i(CardBinder.class, "DetectISO15963CardAndTransmit = " + ret);
        if (ret == 0) {
            listener.onSuccess(rspData);
        } else {
            listener.onError();
        }

    }

    // Builds the four-byte APDU 80 CA P1 P2, with the tag split across P1 and P2, and sends it
    // through transmitApduToCard. A failed transmit returns null before any parsing.
    public byte[] EmvGetData(int tag) {
            byte[] cmdbuf = new byte[4];
            cmdbuf[0] = (byte)0x80;
            cmdbuf[1] = (byte)0xCA;
            // The high byte of the tag goes into P1 and the low byte into P2. Tag 0x9F36 gives 9F
            // 36, tag 0x5A gives 00 5A, and bits above 16 are dropped by the byte casts.
            cmdbuf[2]  = (byte)(tag >>8);
            cmdbuf[3] = (byte)tag;
            String cmd = BCDHelper.hex2DebugHexString(cmdbuf, cmdbuf.length);
            LogUtil.e(CardBinder.class, "[EmvGetData]:cmdbuf "+cmd);

            ApduResult apduResult = transmitApduToCard(cmdbuf);
            if(apduResult!=null) {
                String hex = BCDHelper.hex2DebugHexString(apduResult.getRep().buffer, apduResult.getRep().len);
                LogUtil.e(CardBinder.class, "[EmvGetData]:apduResult "+hex);
                // The response is taken as a two-byte tag, a one-byte length and then the value,
                // so for 9F 36 02 00 1A (status word 90 00) the result is 00 1A. The length is read
                // as an unsigned byte, and a short response or a status word other than 90 00 gives
                // null.
                PosByteArray rep = apduResult.getRep();
                PosByteArray sw = apduResult.getSw();
                int vlen = rep.len >= 3 ? rep.buffer[2] & 0xFF : -1;
                if (vlen < 0 || rep.len < 3 + vlen || sw.len < 2 || sw.buffer[0] != (byte) 0x90 || sw.buffer[1] != 0x00) {
                    return null;
                }
                byte[] res = new byte[vlen];
                System.arraycopy(rep.buffer, 3, res, 0, vlen);
                return res;
            }
            else {
                return null;
            }
    }

    // Thin pass-through: the SDK fills result and its status code is returned unchanged. The same
    // holds for the card-info list, ID-card info and parameter getters below.
    @JavascriptInterface
    public int getCardInfo(int cardType, PosCardInfo result) {

        return cardManager.getCardInfo(cardType, result);
    }

    @JavascriptInterface
    public int getCardInfoList(List<PosCardInfo> list) {
        return cardManager.getCardInfoList(list);
    }

    @JavascriptInterface
    public int getIdCardInfo(PosByteArray result) {
        return cardManager.SidCardGetSidInfo(result);
    }


    @JavascriptInterface
    public PosCardManager.Parameters getParams() {
        return cardManager.getParameters();
    }

    // Closes everything through removeCard, opens type 3 on ICC slot 0, then calls detectCard with
    // timeout 0 and no listener. The return code alone decides the answer, and it is also kept in
    // isCardInster. The label is set to CPU whatever the outcome.
    @JavascriptInterface
    public boolean isCardInster() {
        LogUtil.i(CardBinder.class, "isCardInster");
        removeCard();
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 0);
        int ret = cardManager.open(3, bundle);

        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        Bundle param = new Bundle();
        param.putInt("icccard-reset-after-detect", 0);
        param.putInt("picccard-mode", 0);

        ret = cardManager.detectCard(param, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = CPU;

        // Any return of 1 or more counts as a card present; 0 and negative codes count as none.
        if (ret >= 1) {
            isCardInster = true;
        } else {
            isCardInster = false;
        }
        return isCardInster;

    }

    // Asynchronous detection over open type 7. Here the PICC mode is given as the string "a,b,m",
    // while several other methods put an int under the same key. The result arrives through the
    // field listener.
    @JavascriptInterface
    public void openAllAndDetect(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openCPUAndDetect");
        removeCard();
        // The listener is registered before detectCard so it is already in place whenever the SDK
        // reports the detection.
        cardManager.registerListener(listener);
        callbacklistener = detectListener;

        Bundle bundle = new Bundle();
        int ret = cardManager.open(7, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        Bundle param = new Bundle();
        param.putString("picccard-mode", "a,b,m");
        ret = cardManager.detectCard(param, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = CPU;
        // A nonzero return means the detection request did not start. The listener is removed, and
        // the caller's OnDetectListener is not notified on this path.
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Synchronous form of the CPU detect: ICC slot 0, reset-after-detect 0 and PICC mode "a,b,m",
    // with timeout 0. It returns the detectCard code, and unlike the other forms it leaves
    // nowCardString as it was. RF defaults are written after detection.
    @JavascriptInterface
    public int openCPUAndDetect() {
        LogUtil.i(CardBinder.class, "openCPUAndDetect2");
        removeCard();

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 0);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        Bundle param = new Bundle();
        param.putInt("icccard-reset-after-detect", 0);
        param.putString("picccard-mode", "a,b,m");
        ret = cardManager.detectCard(param, 0);
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous form with the same open and detect settings as the synchronous one. The result
    // reaches detectListener through the field listener, which also restores the RF registers.
    @JavascriptInterface
    public void openCPUAndDetect(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openCPUAndDetect");
        removeCard();
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 0);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        Bundle param = new Bundle();
        param.putInt("icccard-reset-after-detect", 0);
        param.putString("picccard-mode", "a,b,m");
        ret = cardManager.detectCard(param, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = CPU;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // ID-card detection with both RF registers set to 0 while open and detectCard run. PICC mode
    // is the int 1 and no ICC slot is given. Defaults are written back before the detectCard code
    // is returned.
    @JavascriptInterface
    public int openIDCardAndDetect() {
        LogUtil.i(CardBinder.class, "openIDCardAndDetect");
        removeCard();

        // Zeroing comes after removeCard because removeCard itself writes the defaults back, which
        // would undo an earlier zeroing.
        setRFRegister(0,0);
        Bundle bundle = new Bundle();
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        Bundle param = new Bundle();
        param.putInt("picccard-mode", 1);
        ret = cardManager.detectCard(param, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = CPU;

        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous ID-card detection. It uses the same open type and PICC mode 1 as the
    // synchronous form, and the caller receives the outcome through the field listener.
    @JavascriptInterface
    public void openIDCardAndDetect(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openIDCardAndDetect");
        removeCard();

        // The registers are zeroed here. For this async form, the restore happens in the
        // listener's onCardDetected or onError, on a failed detectCard, or in removeCard.
        setRFRegister(0,0);
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        Bundle param = new Bundle();
        param.putInt("picccard-mode", 1);
        ret = cardManager.detectCard(param, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = CPU;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
            setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        }
    }

    // Detects without removeCard or open, so it works within whatever reader mode is still open.
    // Only reset-after-detect 0 is sent, and the detectCard code is returned after the RF defaults
    // are written.
    @JavascriptInterface
    public int openIccAndDetectNotCloseOtherCard() {
        LogUtil.i(CardBinder.class, "openIccAndDetectNotCloseOtherCard");

        Bundle param = new Bundle();
        param.putInt("icccard-reset-after-detect", 0);
        int ret = cardManager.detectCard(param, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = CPU;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous form that leaves the current open mode in place. A nonzero detectCard return
    // removes the listener without notifying the caller.
    @JavascriptInterface
    public void openIccAndDetectNotCloseOtherCard(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openIccAndDetectNotCloseOtherCard");
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle param = new Bundle();
        param.putInt("icccard-reset-after-detect", 0);
        int ret = cardManager.detectCard(param, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = CPU;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // M1 detection with PICC mode 109 and timeout 0. open receives null rather than the bundle,
    // and the bundle is filled afterwards only for detectCard. The label becomes "M1".
    @JavascriptInterface
    public int openM1AndDetect() {
        LogUtil.i(CardBinder.class, "openM1AndDetect");
        removeCard();
        Bundle bundle = new Bundle();
        int ret = cardManager.open(MixCardOpenTag, null);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle.putInt("picccard-mode", 109);
        ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = M1;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous M1 detection. The same Bundle instance goes to open while still empty and then,
    // with PICC mode 109 added, to detectCard.
    @JavascriptInterface
    public void openM1AndDetect(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openM1AndDetect");
        removeCard();
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle.putInt("picccard-mode", 109);
        ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = M1;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Skips removeCard and open, and sends PICC mode 109 together with reset-after-detect 0 in one
    // detect bundle.
    @JavascriptInterface
    public int openM1AndDetectNotCloseOtherCard() {
        LogUtil.i(CardBinder.class, "openM1AndDetectNotCloseOtherCard");
        Bundle bundle = new Bundle();
        bundle.putInt("picccard-mode", 109);
        bundle.putInt("icccard-reset-after-detect", 0);
        int ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = M1;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Unlike the other "NotCloseOtherCard" forms, this one calls open with MixCardOpenTag, without
    // removeCard first, and ignores its return. A fresh bundle carrying only PICC mode 109 then
    // goes to detectCard.
    @JavascriptInterface
    public void openM1AndDetectNotCloseOtherCard(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openM1AndDetectNotCloseOtherCard");
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        cardManager.open(MixCardOpenTag, bundle);
        bundle = new Bundle();
        bundle.putInt("picccard-mode", 109);
        int ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = M1;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Opens type 6 with magcard-fetch-data-type 1, then detects with PICC mode 109 in a separate
    // bundle. The label becomes "M1mag", and the detectCard code is returned after the RF defaults
    // are written.
    @JavascriptInterface
    public int openM1_MagAndDetect() {
        LogUtil.i(CardBinder.class, "openM1_MagAndDetect");
        removeCard();

        Bundle bundle = new Bundle();
        bundle.putInt("magcard-fetch-data-type", 1);
        int ret = cardManager.open(6, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("picccard-mode", 109);

        ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = M1 + MAG;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous form of the M1 plus magnetic open. The open bundle and detect bundle are kept
    // separate, as in the synchronous form.
    @JavascriptInterface
    public void openM1_MagAndDetect(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openM1_MagAndDetect");
        removeCard();

        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("magcard-fetch-data-type", 1);
        int ret = cardManager.open(6, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("picccard-mode", 109);
        ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = M1 + MAG;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Detect-only call with PICC mode 109 and no reset key, made on whatever mode is already open.
    @JavascriptInterface
    public int openM1_MagAndDetectNotCloseOtherCard() {
        LogUtil.i(CardBinder.class, "openM1_MagAndDetectNotCloseOtherCard");

        Bundle bundle = new Bundle();

        bundle.putInt("picccard-mode", 109);
        int ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = M1 + MAG;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous detect-only form with PICC mode 109. A failed start unregisters the listener
    // without notifying the caller.
    @JavascriptInterface
    public void openM1_MagAndDetectNotCloseOtherCard(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openM1_MagAndDetectNotCloseOtherCard");
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("picccard-mode", 109);
        int ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = M1 + MAG;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Registers the listener, stores the callback, then opens type 2. No detectCard call is made
    // here, so the listener stays registered until one of its callbacks fires or removeCard
    // unregisters it.
    @JavascriptInterface
    public void openVicc(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openVicc");
        removeCard();
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        int ret = cardManager.open(2, bundle);
        LogUtil.i(CardBinder.class, "open VICC " + ret);
        nowCardString = ISO15693;
    }

    // Opens type 8 and starts detectCard with an empty bundle and the caller's timeout. The label
    // becomes "Memory", matching the memory-card transmit methods below.
    @JavascriptInterface
    public void openMemoryAndDetect(int timeout, OnDetectListener detectListener) {

        LogUtil.i(CardBinder.class, "openMemoryAndDetect");
        removeCard();
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        int ret = cardManager.open(8, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = MEMORY;

        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Detect-only call with PICC mode 0 as an int and timeout 0 on the current mode. The label is
    // set to CPU.
    @JavascriptInterface
    public int openPiccAndDetectNotCloseOtherCard() {
        LogUtil.i(CardBinder.class, "openPiccAndDetectNotCloseOtherCard");
        Bundle bundle = new Bundle();
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = CPU;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    @JavascriptInterface
    public void openPiccAndDetectNotCloseOtherCard(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openPiccAndDetectNotCloseOtherCard");
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = CPU;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // PSAM detection on ICC slot 1. The detect bundle carries reset-after-detect 0 and PICC mode
    // 0, and the label becomes "psam1".
    @JavascriptInterface
    public int openPsamAndDetect() {
        LogUtil.i(CardBinder.class, "openPsamAndDetect");
        removeCard();

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 1);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);

        bundle.putInt("picccard-mode", 0);

        ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM1;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous form of the slot-1 PSAM open. Its settings match the synchronous form, and the
    // callback arrives through the field listener.
    @JavascriptInterface
    public void openPsamAndDetect(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openPsamAndDetect");
        removeCard();
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 1);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM1;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }


    // Same as openPsamAndDetect, but the open bundle also carries icccard-baudrate 0x13. The label
    // becomes "psam138400".
    @JavascriptInterface
    public int openPsamAndDetectBy38400() {
        LogUtil.i(CardBinder.class, "openPsamAndDetectBy38400");
        removeCard();

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 1);
        bundle.putInt("icccard-baudrate", 0x13);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);

        bundle.putInt("picccard-mode", 0);

        ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM1 + "38400";
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous form carrying the same slot 1 and icccard-baudrate 0x13 at open.
    @JavascriptInterface
    public void openPsamAndDetectBy38400(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openPsamAndDetectBy38400");
        removeCard();
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 1);
        bundle.putInt("icccard-baudrate", 0x13);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM1 + "38400";
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // No open call is made, so the baud-rate key is never sent. Apart from the label, this does
    // the same as openPsamAndDetectNotCloseOtherCard.
    @JavascriptInterface
    public int openPsamAndDetectBy38400NotCloseOtherCard() {
        LogUtil.i(CardBinder.class, "openPsamAndDetectBy38400NotCloseOtherCard");
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM1 + "38400";
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }
    // Asynchronous detect-only form. The baud-rate setting depends entirely on whatever earlier
    // open configured the reader.
    @JavascriptInterface
    public void openPsamAndDetectBy38400NotCloseOtherCard(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openPsamAndDetectBy38400NotCloseOtherCard");
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM1 + "38400";
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Detect-only PSAM call with reset-after-detect 0 and PICC mode 0. The label becomes "psam1".
    @JavascriptInterface
    public int openPsamAndDetectNotCloseOtherCard() {
        LogUtil.i(CardBinder.class, "openPsamAndDetectNotCloseOtherCard");
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM1;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous detect-only PSAM form. A nonzero start code unregisters the listener without
    // notifying the caller.
    @JavascriptInterface
    public void openPsamAndDetectNotCloseOtherCard(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openPsamAndDetectNotCloseOtherCard");
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM1;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Same flow as openPsamAndDetect but on ICC slot 2. The label becomes "psam2".
    @JavascriptInterface
    public int openPsam2AndDetect() {
        LogUtil.i(CardBinder.class, "openPsam2AndDetect");
        removeCard();
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM2;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous slot-2 PSAM detection with the same bundles as the synchronous form.
    @JavascriptInterface
    public void openPsam2AndDetect(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openPsam2AndDetect");
        removeCard();
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM2;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }


    // Slot-2 open with icccard-baudrate 0x13. The label becomes "psam238400".
    @JavascriptInterface
    public int openPsam2AndDetectBy38400() {
        LogUtil.i(CardBinder.class, "openPsam2AndDetectBy38400");
        removeCard();
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2);
        bundle.putInt("icccard-baudrate", 0x13);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);

        ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM2 + "38400";
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous slot-2 form with the baud-rate key at open.
    @JavascriptInterface
    public void openPsam2AndDetectBy38400(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openPsam2AndDetectBy38400");
        removeCard();
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-slot", 2);
        bundle.putInt("icccard-baudrate", 0x13);
        int ret = cardManager.open(MixCardOpenTag, bundle);
        LogUtil.i(CardBinder.class, "open卡片监听 " + ret);
        bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM2 + "38400";
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Detect-only call, so no slot or baud-rate key is sent. Apart from the label, it matches
    // openPsam2AndDetectNotCloseOtherCard.
    @JavascriptInterface
    public int openPsam2AndDetectBy38400NotCloseOtherCard() {
        LogUtil.i(CardBinder.class, "openPsam2AndDetectBy38400NotCloseOtherCard");

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM2 + "38400";
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous detect-only form labelled "psam238400".
    @JavascriptInterface
    public void openPsam2AndDetectBy38400NotCloseOtherCard(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openPsam2AndDetectBy38400NotCloseOtherCard");
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM2 + "38400";
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Detect-only slot-2 PSAM call on the reader mode already open.
    @JavascriptInterface
    public int openPsam2AndDetectNotCloseOtherCard() {
        LogUtil.i(CardBinder.class, "openPsam2AndDetectNotCloseOtherCard");

        Bundle bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, 0);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM2;
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return ret;
    }

    // Asynchronous detect-only form labelled "psam2".
    @JavascriptInterface
    public void openPsam2AndDetectNotCloseOtherCard(int timeout, OnDetectListener detectListener) {
        LogUtil.i(CardBinder.class, "openPsam2AndDetectNotCloseOtherCard");
        cardManager.registerListener(listener);
        callbacklistener = detectListener;
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-reset-after-detect", 0);
        bundle.putInt("picccard-mode", 0);
        int ret = cardManager.detectCard(bundle, timeout);
        LogUtil.i(CardBinder.class, "detectCard卡片监听 " + ret);
        nowCardString = PSAM2;
        if (ret != 0) {
            cardManager.unregisterListener(listener);
        }
    }

    // Every full open method calls this first. Unregistering comes before close, so no pending
    // detection reaches callbacklistener through this listener afterwards. The RF defaults are
    // written back, including after ID-card zeroing, and the close status is returned.
    @JavascriptInterface
    public int removeCard() {
        cardManager.unregisterListener(listener);
        setRFRegister(DefaultRfRegisterA, DefaultRfRegisterB);
        return cardManager.close();
    }

    // Pass-through that returns the SDK reset status unchanged.
    @JavascriptInterface
    public int resetCard() {
        return cardManager.resetCard();
    }

    // Switches the active card with switchCard code 0 and an empty bundle. The label changes only
    // when the switch returns 0. The other select methods below use codes 4, 3, 1 and 2 in the
    // same way.
    @JavascriptInterface
    public boolean selectCpu() {
        LogUtil.i(CardBinder.class, "selectCpu");
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(0, bundle);
        if (ret != 0) return false;
        nowCardString = CPU;
        return true;
    }

    @JavascriptInterface
    public boolean selectMag() {
        LogUtil.i(CardBinder.class, "selectMag");
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(4, bundle);
        if (ret != 0) return false;
        nowCardString = MAG;
        return true;
    }

    @JavascriptInterface
    public boolean selectPicc() {
        LogUtil.i(CardBinder.class, "selectPicc");
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(3, bundle);
        if (ret != 0) return false;
        // The label becomes "cpupicc", which only affects the transmit log lines.
        nowCardString = CPU + "picc";
        return true;
    }

    @JavascriptInterface
    public boolean selectPsam() {
        LogUtil.i(CardBinder.class, "selectPsam");
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(1, bundle);
        if (ret != 0) return false;
        nowCardString = PSAM1;
        return true;
    }

    @JavascriptInterface
    public boolean selectPsam2() {
        LogUtil.i(CardBinder.class, "selectPsam2");
        Bundle bundle = new Bundle();
        int ret = cardManager.switchCard(2, bundle);
        if (ret != 0) return false;
        nowCardString = PSAM2;
        return true;
    }

    // Uses the same switch code as selectPsam, but the bundle carries icccard-baudrate 0x13.
    @JavascriptInterface
    public boolean selectPsamBy38400() {
        LogUtil.i(CardBinder.class, "selectPsamBy38400");
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-baudrate", 0x13);
        int ret = cardManager.switchCard(1, bundle);
        if (ret != 0) return false;
        nowCardString = PSAM1 + "38400";
        return true;
    }

    // Slot-2 counterpart of selectPsamBy38400, using switch code 2 with the same baud-rate key.
    @JavascriptInterface
    public boolean selectPsam2By38400() {
        LogUtil.i(CardBinder.class, "selectPsam2By38400");
        Bundle bundle = new Bundle();
        bundle.putInt("icccard-baudrate", 0x13);
        int ret = cardManager.switchCard(2, bundle);
        if (ret != 0) return false;
        nowCardString = PSAM2 + "38400";
        return true;
    }

    // Sends the APDU with its full length and wraps the response and extra data in an ApduResult
    // when the code is 0; otherwise returns null. EmvGetData depends on this and reads getRep()
    // and getSw() from the result. A null apdu throws at apdu.length.
    @JavascriptInterface
    public ApduResult transmitApduToCard(byte[] apdu){
        PosByteArray rspData = new PosByteArray();
        PosByteArray extData = new PosByteArray();
        LogUtil.i(CardBinder.class, ">>>>  apdu with " + nowCardString);
        int ret = cardManager.transmitApduToCard(apdu, apdu.length, rspData, extData);
        LogUtil.i(CardBinder.class, "transmitApduToCard = " + ret);
        if (ret == 0) {
            return new ApduResult(rspData,extData);
        }
        return null;
    }

    // The listener receives the response object together with extData.buffer, the raw array
    // without its length field. A nonzero code calls onError with no detail.
    @JavascriptInterface
    public void transmitApduToCard(byte[] apdu, OnApduCmdListener listener) {
        PosByteArray rspData = new PosByteArray();
        PosByteArray extData = new PosByteArray();
        LogUtil.i(CardBinder.class, ">>>>  apdu with " + nowCardString);

        int ret = cardManager.transmitApduToCard(apdu, apdu.length, rspData, extData);
        LogUtil.i(CardBinder.class, "transmitApduToCard = " + ret);
        if (ret == 0) {
            listener.onSuccess(rspData, extData.buffer);
        } else {
            listener.onError();
        }
    }


    // ID-card commands use SidCardTransmitCmd, which returns no extra data. The response comes
    // back on code 0 and null otherwise.
    @JavascriptInterface
    public PosByteArray transmitApduToIdCard(byte[] apdu) {
        PosByteArray rspData = new PosByteArray();
        LogUtil.i(CardBinder.class, ">>>>  apdu with " + nowCardString);
        int ret = cardManager.SidCardTransmitCmd(apdu, rspData);
        LogUtil.i(CardBinder.class, "transmitApduToCard = " + ret);
        if (ret == 0) {
            return rspData;
        }
        return null;
    }

    // The second onSuccess argument is always null because this channel has no extra data.
    @JavascriptInterface
    public void transmitApduToIdCard(byte[] apdu, OnApduCmdListener listener) {
        PosByteArray rspData = new PosByteArray();
        LogUtil.i(CardBinder.class, ">>>>  apdu with " + nowCardString);

        int ret = cardManager.SidCardTransmitCmd(apdu, rspData);
        LogUtil.i(CardBinder.class, "transmitApduToCard = " + ret);
        if (ret == 0) {
            listener.onSuccess(rspData, null);
        } else {
            listener.onError();
        }
    }


    // Passes the raw command to MemoryCardTransmitCmd unchanged, with no TLV wrapping. The 4442
    // helpers below build their own TLV buffer for the same call.
    @JavascriptInterface
    public PosByteArray transmitApduToMemoryCard(byte[] apdu) {
        PosByteArray rspData = new PosByteArray();
        LogUtil.i(CardBinder.class, ">>>>  apdu with " + nowCardString);
        int ret = cardManager.MemoryCardTransmitCmd(apdu, rspData);
        LogUtil.i(CardBinder.class, "transmitApduToMemoryCard = " + ret);
        if (ret == 0) {
            return rspData;
        }
        return null;
    }

    // Listener form of the raw memory transmit. onSuccess gets null as its second argument.
    @JavascriptInterface
    public void transmitApduToMemoryCard(byte[] apdu, OnApduCmdListener listener) {
        PosByteArray rspData = new PosByteArray();
        LogUtil.i(CardBinder.class, ">>>>  apdu with " + nowCardString);
        int ret = cardManager.MemoryCardTransmitCmd(apdu, rspData);

        LogUtil.i(CardBinder.class, "transmitApduToMemoryCard = " + ret);
        if (ret == 0) {
            listener.onSuccess(rspData, null);
        } else {
            listener.onError();
        }
    }


    // Sends a two-TLV command (card type 4442, command PAC) and returns the first response byte.
    // That byte is a signed Java byte widened to int, so 0x03 returns 3 and 0x80 returns -128. A
    // nonzero transmit code returns -1.
    @JavascriptInterface
    public int pacMemory4442() {
        LogUtil.i(CardBinder.class, "pacMemory4442:");
        byte[] cmd;
        PosByteArray rspData = new PosByteArray();
        byte[] commandBuf = new byte[1024];
        int lenTmp;
        int len = 0;
        // TLVAppend writes at offset len in commandBuf. Its return value is added to len, so len
        // always marks the end of what has been written.
        lenTmp = AppUtil.TLVAppend((short) CARDTYPETAG, new byte[]{CARDTYPESLE4442}, 0, commandBuf, len, 1);
        len = len + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) CMDTYPETAG, new byte[]{CMD_PAC}, 0, commandBuf, len, 1);
        len = len + lenTmp;

        String commandTestString = BCDHelper.hex2DebugHexString(commandBuf, len);
        LogUtil.i(CardBinder.class, ">>>>  cmd " + commandTestString);
        // Only the first len bytes of the 1024-byte scratch buffer are copied, so the trailing
        // zeros are never sent.
        cmd = new byte[len];
        System.arraycopy(commandBuf, 0, cmd, 0, len);
        int ret = cardManager.MemoryCardTransmitCmd(cmd, rspData);
        LogUtil.i(CardBinder.class, "MemoryCardTransmitCmd = " + ret);
        if (ret == 0) {

            byte par = rspData.buffer[0];
            return par;
        }
        return -1;
    }

    // Sends card type 4442, command VERIFY, and the PIN under the data tag. Returns true only when
    // the transmit code is 0; the response bytes are not inspected. A null pin throws at
    // pin.length.
    @JavascriptInterface
    public boolean VerifyMemory4442(byte[] pin) {
        // only the PIN length is logged, never its value
        LogUtil.i(CardBinder.class, "VerifyMemory4442 :" + pin.length);
        byte[] cmd;
        PosByteArray rspData = new PosByteArray();
        byte[] commandBuf = new byte[1024];
        int lenTmp;
        int len = 0;

        lenTmp = AppUtil.TLVAppend((short) CARDTYPETAG, new byte[]{CARDTYPESLE4442}, 0, commandBuf, len, 1);
        len = len + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) CMDTYPETAG, new byte[]{CMD_VERIFY}, 0, commandBuf, len, 1);
        len = len + lenTmp;
        byte[] pinTemp = new byte[pin.length];
        System.arraycopy(pin, 0, pinTemp, 0, pin.length);
        lenTmp = AppUtil.TLVAppend((short) OPERDATATAG, pinTemp, 0, commandBuf, len, pinTemp.length);
        len = len + lenTmp;
        // the PIN TLV is left out of the logged command
        String commandTestString = BCDHelper.hex2DebugHexString(commandBuf, len - lenTmp);
        LogUtil.i(CardBinder.class, ">>>>  cmd " + commandTestString);
        cmd = new byte[len];
        System.arraycopy(commandBuf, 0, cmd, 0, len);
        int ret = cardManager.MemoryCardTransmitCmd(cmd, rspData);
        LogUtil.i(CardBinder.class, "MemoryCardTransmitCmd = " + ret);
        return ret == 0;
    }


    // Same three-TLV layout as the verify call but with command UPDATE and the caller's data.
    // Unlike the verify call, the full command including the data is logged.
    @JavascriptInterface
    public boolean updateMemory4442(byte[] updatedata) {
        String commandTestString = BCDHelper.hex2DebugHexString(updatedata, updatedata.length);
        LogUtil.i(CardBinder.class, "updateMemory4442 :" + commandTestString);
        byte[] cmd;
        PosByteArray rspData = new PosByteArray();
        byte[] commandBuf = new byte[1024];
        int lenTmp;
        int len = 0;

        lenTmp = AppUtil.TLVAppend((short) CARDTYPETAG, new byte[]{CARDTYPESLE4442}, 0,
                commandBuf, len, 1);
        len = len + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) CMDTYPETAG, new byte[]{CMD_UPDATE}, 0, commandBuf,
                len, 1);
        len = len + lenTmp;
        byte[] updatedataTemp = new byte[updatedata.length];
        System.arraycopy(updatedata, 0, updatedataTemp, 0, updatedata.length);
        lenTmp = AppUtil.TLVAppend((short) OPERDATATAG, updatedataTemp, 0, commandBuf, len, updatedataTemp.length);
        len = len + lenTmp;
        commandTestString = BCDHelper.hex2DebugHexString(commandBuf, len);
        LogUtil.i(CardBinder.class, ">>>>  cmd " + commandTestString);
        cmd = new byte[len];
        System.arraycopy(commandBuf, 0, cmd, 0, len);
        int ret = cardManager.MemoryCardTransmitCmd(cmd, rspData);
        LogUtil.i(CardBinder.class, "MemoryCardTransmitCmd = " + ret);
        return ret == 0;
    }

    // Sends type, READ, area, offset and length as one-byte TLVs. Lengths of 256 or more are
    // rejected because (byte) 256 would become 0. The offset is also truncated to its low 8 bits,
    // so 300 becomes 44. Returns the response buffer on code 0 and null otherwise.
    @JavascriptInterface
    public byte[] readMemory4442(int readoffset, int len, int area) {

        LogUtil.i(CardBinder.class, "readMemory4442  " + "readoffset:" + readoffset + " len:" + len +" area:" + area);

        if (len >= 256) {
            LogUtil.i(CardBinder.class, "readMemory4442出错，读取数据长度不能超过256字节");
            return null;
        }
        byte[] cmd;
        PosByteArray rspData = new PosByteArray();
        byte[] commandBuf = new byte[1024];
        int lenTmp;
        int lenTmpTotal = 0;
        lenTmp = AppUtil.TLVAppend((short) CARDTYPETAG, new byte[]{CARDTYPESLE4442}, 0,
                commandBuf, lenTmpTotal, 1);
        lenTmpTotal = lenTmpTotal + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) CMDTYPETAG, new byte[]{CMD_READ}, 0, commandBuf,
                lenTmpTotal, 1);
        lenTmpTotal = lenTmpTotal + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) CARDAREATAG, new byte[]{(byte) area}, 0,
                commandBuf, lenTmpTotal, 1);
        lenTmpTotal = lenTmpTotal + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) OPERADDRESSTAG, new byte[]{(byte) readoffset}, 0,
                commandBuf, lenTmpTotal, 1);
        lenTmpTotal = lenTmpTotal + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) OPERADDRESSLENTAG, new byte[]{(byte) len}, 0,
                commandBuf, lenTmpTotal, 1);
        lenTmpTotal = lenTmpTotal + lenTmp;
        String commandTestString = BCDHelper.hex2DebugHexString(commandBuf, lenTmpTotal);
        LogUtil.i(CardBinder.class, ">>>>  cmd " + commandTestString);
        cmd = new byte[lenTmpTotal];
        System.arraycopy(commandBuf, 0, cmd, 0, lenTmpTotal);
        int ret = cardManager.MemoryCardTransmitCmd(cmd, rspData);
        LogUtil.i(CardBinder.class, "MemoryCardTransmitCmd = " + ret);
        if (ret == 0) {
            return rspData.buffer;
        }
        return null;
    }

    // Sends type, WRITE, area, offset and the data. There is no separate length TLV, since the
    // data TLV carries its own length. Data of 256 bytes or more is rejected before any command is
    // built, and the result is true only on transmit code 0.
    @JavascriptInterface
    public boolean writeMemory4442(int writeoffset, byte[] writedata, int area) {

        String commandTestString = BCDHelper.hex2DebugHexString(writedata, writedata.length);
        LogUtil.i(CardBinder.class, "writeMemory4442  " + "writeoffset:" + writeoffset +" area:" + area + " writedata:" + commandTestString);
        if (writedata.length >= 256) {
            LogUtil.i(CardBinder.class, "readMemory4442出错，写数据长度不能超过256字节");
            return false;
        }

        byte[] cmd;
        PosByteArray rspData = new PosByteArray();
        byte[] commandBuf = new byte[1024];
        int lenTmp;
        int lenTmpTotal = 0;
        lenTmp = AppUtil.TLVAppend((short) CARDTYPETAG, new byte[]{CARDTYPESLE4442}, 0,
                commandBuf, lenTmpTotal, 1);
        lenTmpTotal = lenTmpTotal + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) CMDTYPETAG, new byte[]{CMD_WRITE}, 0, commandBuf,
                lenTmpTotal, 1);
        lenTmpTotal = lenTmpTotal + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) CARDAREATAG, new byte[]{(byte) area}, 0,
                commandBuf, lenTmpTotal, 1);
        lenTmpTotal = lenTmpTotal + lenTmp;
        lenTmp = AppUtil.TLVAppend((short) OPERADDRESSTAG, new byte[]{(byte) writeoffset}, 0,
                commandBuf, lenTmpTotal, 1);
        lenTmpTotal = lenTmpTotal + lenTmp;
        byte[] writedataTemp = new byte[writedata.length];
        System.arraycopy(writedata, 0, writedataTemp, 0, writedata.length);
        lenTmp = AppUtil.TLVAppend((short) OPERDATATAG, writedataTemp, 0, commandBuf, lenTmpTotal, writedataTemp.length);
        lenTmpTotal = lenTmpTotal + lenTmp;
        commandTestString = BCDHelper.hex2DebugHexString(commandBuf, lenTmpTotal);
        LogUtil.i(CardBinder.class, ">>>>  cmd " + commandTestString);
        cmd = new byte[lenTmpTotal];
        System.arraycopy(commandBuf, 0, cmd, 0, lenTmpTotal);
        int ret = cardManager.MemoryCardTransmitCmd(cmd, rspData);
        LogUtil.i(CardBinder.class, "MemoryCardTransmitCmd = " + ret);
        return ret == 0;
    }

    // The M1 key-auth, block-operate, block-read and block-write methods pass their arguments
    // straight to the same-named PosCardManager calls and return the SDK status unchanged.
    @JavascriptInterface
    public int M1CardKeyAuth(int destFlag, int keyType, byte[] keyValue, byte[] uid)
    {
        return cardManager.M1CardKeyAuth(destFlag, keyType ,keyValue, uid);
    }

    @JavascriptInterface
    public int M1CardOperateBlock(int blockNum, int op, int srcBlockNum , int destBlockNum)
    {
        return cardManager.M1CardOperateBlock(blockNum, op ,srcBlockNum, destBlockNum);

    }

    @JavascriptInterface
    public int M1CardReadBlock(int blockNum, PosByteArray data)
    {
        return cardManager.M1CardReadBlock(blockNum, data);
    }

    @JavascriptInterface
    public int M1CardWriteBlock(int blockNum, byte[] data)
    {
        return cardManager.M1CardWriteBlock(blockNum, data);

    }


    // Counterpart of getParams. It hands the object straight to the SDK and does not return its
    // result.
    @JavascriptInterface
    public void setParams(PosCardManager.Parameters params){
        cardManager.setParameters(params);
    }


    // Writes a under group 0x3D and b under group 0x3E, both at address 0x27. These are the same
    // tag and address pairs the constructor reads, so passing the defaults restores the values
    // read at startup. Both return codes are ignored.
    @JavascriptInterface
    public void setRFRegister(int a, int b){
        security.setRFRegister(0X3D, 0X27, a);
        security.setRFRegister(0X3E, 0X27, b);
    }

}
