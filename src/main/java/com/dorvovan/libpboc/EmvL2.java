/*
 * Connects a native EMV/PBOC kernel to Java. The configuration natives load AIDs, CAPKs, terminal
 * settings and ICC settings, and a transaction runs inside emvProcess or startEmv. While that
 * native call runs, the kernel calls back into the jni* methods. Each one wraps its arguments for
 * the registered listener, fires the matching callback and then blocks on a one-shot latch. The
 * app answers through the matching onSet*Response method, which stores a string in the shared
 * static reply slot and releases the latch. The jni* method returns that string to the kernel, or
 * "-1" if none was stored. The latch and the reply are single static fields, so only one prompt
 * can be pending at a time.
 */
package com.dorvovan.libpboc;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CandidateAppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.fetchdata.FetchDataDeal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EmvL2 {

    private static native int emvProcess(byte[] txnParams, int txnParaLen, boolean doEc);

    private native byte[] startEmv(byte[] txnParams, int txnParaLen, boolean doEc,byte[] responeData);

    public native void setAppId(String appId);

    public native int setIccConfigTLV(byte[] iccConfig, byte[] iccConfigPBOC, int offset);

    public native int setTerminalAttribute(byte[] terminalAttr, int offset);

    public native int setCapk(byte[] capk, int offset);

    public native int delOneCapk(byte[] capk, int offset);

    public native void delAllCapk();

    public native int setAid(byte[] aid, int offset);

    public native int delOneAid(byte[] aid, int offset);

    public native void delAllAid();

    public native byte[] getIccReadTLV(byte[] tag, boolean isPboc);

    public native byte[][] readEcLog(boolean isPboc, byte[] maskData);

    public native byte[][] readEcLoadLog(boolean isPboc, byte[] maskData);

    public native void clearLog();

    public native byte[] secondAuthorize(byte[] icScript, int scriptLen);

    /**
     * Eagerly created singleton. The constructor is private, so getInstance is the only way to
     * reach the native methods.
     */
    private static EmvL2 ourInstance = new EmvL2();

    /**
     * Receives the kernel's prompts. It is set by emvProcess or startEmv, and each jni* method
     * returns "-1" at once while it is null.
     */
    private static OnEmvProcessListener mListener;
    /**
     * Non-null only while a jni* method is waiting. The onSet*Response methods use this to ignore
     * replies that arrive when no prompt is pending.
     */
    private static CountDownLatch mController;
    /**
     * The reply handed back to the kernel. Each jni* method resets it to null before prompting, so
     * a prompt that gets no answer yields "-1" rather than a stale value.
     */
    private static String mResponseData = "";

    private EmvL2() {
    }

    public static EmvL2 getInstance() {
        return ourInstance;
    }


    public interface OnEmvProcessListener {

        void onSelApp(AppInfo iccTags);

        void onRequestAmount();

        void onCardHolderInputPin(InputPwdInfo inputPwdInfo);

        void onCertVerify(CerInfo cerInfo);

        void onConfirmCardNo(ConfirmCardNoInfo confirmCardNoInfo);

        void onConfirmEcSwitch();

    }

    public interface  EmvFetchDataHandler {
        byte[] fetchIcTrackInfo();
        byte[] sendApdu(byte[] apduSend);
    }


    /**
     * api for c library, please don't call it.
     */
    public String jniSelApp(boolean isFirstSelect,byte appNameList[][]) {
        LogUtils.debug("call jniSelApp");
        String result = "-1";
        // The null checks come first. Without a listener nobody could release the latch, and the
        // await would block forever.
        if (appNameList == null || mListener == null) {
            return result;
        }

        AppInfo appInfo = new AppInfo();
        List<CandidateAppInfo> tempDataList = new ArrayList<CandidateAppInfo>();
        List<String> appNameList_str = new ArrayList<String>();

        appInfo.setIsFirstSelect(isFirstSelect);

        // Each entry is a TLV blob for one candidate application. The blob is converted to hex and
        // searched once for each tag, and a tag that is absent simply leaves that field unset.
        for (byte[] aidItem : appNameList) {
            CandidateAppInfo candidateAppInfo = new CandidateAppInfo();

            String a9f06 = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(aidItem), "9f06");
            if (!TextUtils.isEmpty(a9f06)) {
                candidateAppInfo.setAid(ByteUtils.hexString2ByteArray(a9f06));
            }

            String a50 = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(aidItem), "50");
            if (!TextUtils.isEmpty(a50)) {
                candidateAppInfo.setAppLabel(ByteUtils.hexString2ByteArray(a50));
            }

            String a9F12 = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(aidItem), "9f12");
            if (!TextUtils.isEmpty(a9F12)) {
                candidateAppInfo.setPreferName(ByteUtils.hexString2ByteArray(a9F12));
            }

            String a87 = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(aidItem), "87");
            if (!TextUtils.isEmpty(a87)) {
                // Only the first byte of the tag 87 value is kept as the priority. The tag 9f11
                // value is cut to one byte the same way.
                candidateAppInfo.setPriority(ByteUtils.hexString2ByteArray(a87)[0]);
            }

            String a5F2D = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(aidItem), "5f2d");
            if (!TextUtils.isEmpty(a5F2D)) {
                candidateAppInfo.setLangPrefer(ByteUtils.hexString2ByteArray(a5F2D));
            }

            String a9F11 = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(aidItem), "9f11");
            if (!TextUtils.isEmpty(a9F11)) {
                candidateAppInfo.setIcti(ByteUtils.hexString2ByteArray(a9F11)[0]);
            }

            tempDataList.add(candidateAppInfo);
            // This picks the display name. The preferred name is used only when tag 9f11 equals
            // 0x01, otherwise the label is used, and the AID bytes are the last fallback. For
            // example, an entry with 9f12 and 9f11=02 but also tag 50 shows its label.
            if (candidateAppInfo.getPreferName() != null && candidateAppInfo.getIcti() == 0x01) {
                appNameList_str.add(ByteUtils.asciiByteArray2String(candidateAppInfo.getPreferName()));
            } else if (candidateAppInfo.getAppLabel() != null) {
                appNameList_str.add(ByteUtils.asciiByteArray2String(candidateAppInfo.getAppLabel()));
            } else {
                appNameList_str.add(ByteUtils.asciiByteArray2String(candidateAppInfo.getAid()));
            }
        }

        appInfo.setAppNameList(appNameList_str);
        appInfo.setAppInfoList(tempDataList);
        mResponseData = null;
        // The latch is created before the listener is called. If the listener replies
        // synchronously inside onSelApp, the countDown still finds a latch and await returns at
        // once.
        mController = new CountDownLatch(1);
        mListener.onSelApp(appInfo);

        try {
            // This blocks the kernel's thread until a reply method counts down. If the wait is
            // interrupted, whatever reply is stored (usually null) is returned.
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponseData != null) {
            // For application selection the reply is the chosen index as a decimal string, from
            // onSetSelAppResponse.
            return "" + mResponseData;
        }
        return result;
    }

    /**
     * api for c library, please don't call it.
     */
    public String jniInputAmount() {
        LogUtils.debug("call jniInputAmount");
        String result = "-1";

        if (mListener == null) {
            return result;
        }

        mResponseData = null;
        mController = new CountDownLatch(1);
        mListener.onRequestAmount();

        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponseData != null) {
            // Here the reply is the amount string exactly as given to onSetRequestAmountResponse.
            return "" + mResponseData;
        }
        return result;
    }

    /**
     * api for c library, please don't call it.
     */
    public String jniInputPwd(String amount, int leftTime, int iccEncryptWay) {

        LogUtils.debug("call jniInputPwd");
        String result = "-1";

        if (mListener == null) {
            return result;
        }

        InputPwdInfo inputPwdInfo = new InputPwdInfo();
        inputPwdInfo.setAmount(amount);
        // leftTime is passed on as the number of PIN tries remaining.
        inputPwdInfo.setPinTryCount(leftTime);
        inputPwdInfo.setIccEncryptWay(iccEncryptWay);
        mResponseData = null;
        mController = new CountDownLatch(1);
        mListener.onCardHolderInputPin(inputPwdInfo);

        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponseData != null) {
            // The reply is "0" or "1" from onSetPinInputResponse. If the user did not input a PIN,
            // no reply is stored and the kernel gets "-1".
            return "" + mResponseData;
        }
        return result;
    }

    /**
     * api for c library, please don't call it.
     */
    public String jniCerVerify(int certType,String certInfo) {

        LogUtils.debug("call jniCerVerify");
        String result = "-1";
        if (mListener == null) {
            return result;
        }
        // certType indexes this six-entry table directly. Any value outside 0 to 5 throws before
        // the listener is called.
        String cardType[] = {"身份证", "军官证", "护照", "入境证", "临时身份证", "其它"};
        CerInfo cerInfo = new CerInfo();
        cerInfo.setCerName(cardType[certType]);
        cerInfo.setCerNo(certInfo);
        mResponseData = null;
        mController = new CountDownLatch(1);
        mListener.onCertVerify(cerInfo);
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;

        if (mResponseData != null) {
            // The reply is "1" when the user confirmed and "-1" when the user rejected.
            return "" + mResponseData;
        }
        return result;
    }

    /**
     * Kernel callback that shows the card number to the user and waits for a confirm or reject
     * answer from onSetConfirmCardNoResponse.
     */
    public String jniConfirmCardNo(String cardNumber){

        LogUtils.debug("call jniConfirmCardNo");
        String result = "-1";
        if (mListener == null) {
            return result;
        }
        ConfirmCardNoInfo confirmCardNoInfo = new ConfirmCardNoInfo();
        confirmCardNoInfo.setCardNo(cardNumber);
        mResponseData = null;
        mController = new CountDownLatch(1);
        mListener.onConfirmCardNo(confirmCardNoInfo);
        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;

        if (mResponseData != null) {
            return "" + mResponseData;
        }
        return result;
    }

    /**
     * Kernel callback that asks the user to confirm the EC switch. It waits for
     * onSetConfirmEcSwitchResponse, which replies "1" or "-1".
     */
    public String jniConfirmEcSwitch(){

        LogUtils.debug("call jniConfirmEcSwitch");
        String result = "-1";

        if (mListener == null) {
            return result;
        }

        mResponseData = null;
        mController = new CountDownLatch(1);
        mListener.onConfirmEcSwitch();

        try {
            mController.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mController = null;
        if (mResponseData != null) {
            return "" + mResponseData;
        }
        return result;

    }


    public void onSetSelAppResponse(int index) {
        // If no prompt is waiting, the reply is dropped, so calling this late or twice has no
        // effect.
        if (mController == null) {
            return;
        }
        mResponseData = String.valueOf(index);
        mController.countDown();
    }

    public void onSetRequestAmountResponse(String amount) {
        if (mController == null) {
            return;
        }
        mResponseData = amount;
        mController.countDown();
    }

    public void onSetPinInputResponse(boolean isInput, boolean isOnline) {
        if (mController == null) {
            return;
        }
        // When isInput is false, the reply stays null and the kernel receives "-1". Otherwise an
        // online PIN maps to "0" and an offline PIN maps to "1".
        if (isInput) {
            mResponseData = isOnline ? "0" : "1";
        }

        mController.countDown();
    }

    public void onSetCertVerifyResponse(boolean isUserConfirm) {
        if (mController == null) {
            return;
        }

        // A rejection is stored as "-1", the same string the jni* method returns on no reply, so
        // the kernel cannot tell the two apart.
        mResponseData = isUserConfirm ? "1" : "-1";
        mController.countDown();
    }
    public void onSetConfirmCardNoResponse(boolean isUserConfirm){
        if (mController == null) {
            return;
        }

        mResponseData = isUserConfirm ? "1" : "-1";
        mController.countDown();
    }
    public void onSetConfirmEcSwitchResponse(boolean isUserConfirm){
        if (mController == null) {
            return;
        }

        mResponseData = isUserConfirm ? "1" : "-1";
        mController.countDown();
    }


    /**
     * Public wrapper around the static native emvProcess. It returns the kernel's int result, and
     * the listener is in force only for the duration of the call.
     */
    public int emvProcess(byte[] txnParams, int txnParaLen, boolean doEc, OnEmvProcessListener listener) {
        // The listener must be set before the native call because the kernel calls the jni*
        // methods during it. It is cleared once the call returns.
        mListener = listener;
        try {
            return emvProcess(txnParams, txnParaLen, doEc);
        } finally {
            mListener = null;
        }
    }
    /**
     * Registers both the listener and the fetch-data handler with FetchDataDeal before the native
     * call, so that both are in place when the kernel calls back. It returns the native byte array
     * unchanged.
     */
    public byte[] startEmv(byte[] txnParams, int txnParaLen, boolean doEc,byte[] responeData,EmvFetchDataHandler emvFetchDataHandler,OnEmvProcessListener listener) {
        mListener = listener;
        FetchDataDeal.getInstance().setEmvFetchDataHandler(emvFetchDataHandler);
        return startEmv(txnParams, txnParaLen, doEc,responeData);
    }

}
