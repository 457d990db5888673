/*
 * Drives a native EMV level-2 kernel (EmvL2) behind the EmvHandler API. Each transaction entry
 * point (emvProcess, emvGetEcBalance, getEmvCardLog, getEmvCardLoadLog) stores the channel, cancel
 * flag and caller listener in fields, builds a transaction TLV, and runs kernel.emvProcess on a
 * new thread with the card powered on. While the kernel runs, it calls kernelListener. The
 * listener wraps each request in a ProcessEvent, and dispatchEvent turns it into a call on the
 * caller's listener. The caller answers through the onSet*Response methods, which forward to the
 * kernel. The kernel's return code is mapped by filterResult and reported as PROCESS_FINISH, which
 * also powers the card off. The exception is an online request from emvProcess, which instead ends
 * in REQUEST_ONLINE and must be completed by onSetOnlineProcResponse.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CandidateAppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.emv.CandidateAppInfoEntity;
import com.dorvovan.oaf.apiv3.emv.EmvCardLoadLogEntity;
import com.dorvovan.oaf.apiv3.emv.EmvCardLogEntity;
import com.dorvovan.oaf.apiv3.emv.EmvChannelTypeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvDataSourceEnum;
import com.dorvovan.oaf.apiv3.emv.EmvHandler;
import com.dorvovan.oaf.apiv3.emv.EmvOnlineResultEntity;
import com.dorvovan.oaf.apiv3.emv.EmvProcessResultEntity;
import com.dorvovan.oaf.apiv3.emv.EmvTransDataEntity;
import com.dorvovan.oaf.apiv3.emv.OnEmvProcessListener;
import com.obmelio.ddiinterface.Ddi;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the state of one flow at a time: every entry point overwrites callback, fromPicc and
 * cancelled, and kernel callbacks read whatever the latest call left there.
 */
class EmvHandlerImpl implements EmvHandler {

    {
        // Instance initializer, so kernelListener exists before either constructor body runs. Its
        // methods read callback, cancelled and fromPicc at the moment the kernel calls them, not
        // when the listener is created.
        kernelListener = new EmvL2.OnEmvProcessListener() {

            @Override
            public void onCardHolderInputPin(InputPwdInfo pinInfo) {
                LogUtils.info("call onCardHolderInputPin");
                // On the contactless channel, the PIN request is answered at once with response
                // true and bypass false, and the caller's listener never sees it.
                if (fromPicc) {
                    kernel.onSetPinInputResponse(true, false);
                    return;
                }

                // After emvProcessCancel has set the flag, each kernel request is answered here
                // with a negative response instead of being raised to the caller.
                if (cancelled) {
                    kernel.onSetPinInputResponse(false, false);
                } else {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.REQUEST_INPUT_PIN;
                    // An iccEncryptWay of 0 is reported as an online PIN; any other value is
                    // reported as offline.
                    processEvent.isOnlinePin = pinInfo.getIccEncryptWay() == 0;
                    processEvent.leftTimes = pinInfo.getPinTryCount();
                    dispatchEvent(processEvent, callback);
                }

            }

            @Override
            public void onCertVerify(CerInfo certInfo) {
                LogUtils.info("call onCertVerify");
                if (cancelled) {
                    kernel.onSetCertVerifyResponse(false);
                } else {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.CONFIRM_CERT;
                    processEvent.certName = certInfo.getCerName();
                    processEvent.certInfo = certInfo.getCerNo();
                    dispatchEvent(processEvent, callback);
                }
            }

            @Override
            public void onConfirmCardNo(ConfirmCardNoInfo confirmCardNoInfo) {
                LogUtils.info("call onConfirmCardNo");
                if (cancelled) {
                    kernel.onSetConfirmCardNoResponse(false);
                } else {
                    // Builds the card details for confirmation from kernel data. The track 2
                    // string from getTrack2 feeds both the service code and the expiry date
                    // through TrackUtils.
                    CardInfoEntity cardInfo = new CardInfoEntity();
                    cardInfo.setCardNo(confirmCardNoInfo.getCardNo());
                    String tk2 = getTrack2();
                    cardInfo.setTk2(tk2);
                    cardInfo.setCsn(getCsn());
                    cardInfo.setServiceCode(TrackUtils.getServiceCode(tk2));
                    cardInfo.setExpiredDate(TrackUtils.getExpiredDate(tk2));
                    cardInfo.setICC(true);
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.CONFIRM_CARD_NO;
                    processEvent.cardInfo = cardInfo;
                    dispatchEvent(processEvent, callback);
                }
            }

            @Override
            public void onConfirmEcSwitch() {
                LogUtils.info("call onConfirmEcSwitch");
                if (cancelled) {
                    kernel.onSetConfirmEcSwitchResponse(false);
                } else {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.CONFIRM_EC_SWITCH;
                    dispatchEvent(processEvent, callback);
                }
            }

            @Override
            public void onRequestAmount() {
                LogUtils.info("call onRequestAmount");
                if (cancelled) {
                    // A null amount is the refusal answer here; emvProcessCancel sends the same
                    // value.
                    kernel.onSetRequestAmountResponse(null);
                } else {
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.REQUEST_AMOUNT;
                    dispatchEvent(processEvent, callback);
                }
            }

            @Override
            public void onSelApp(AppInfo appInfo) {
                LogUtils.info("");
                if (cancelled) {
                    // Index -1 is the refusal answer for application selection, matching
                    // emvProcessCancel.
                    kernel.onSetSelAppResponse(-1);
                } else {
                    // Copies each kernel candidate into an API entity in the kernel's order. The
                    // caller's answer to onSetSelAppResponse is an index, so that order matters.
                    List<CandidateAppInfoEntity> list = new ArrayList<>();
                    for (CandidateAppInfo info : appInfo.getAppInfoList()) {
                        CandidateAppInfoEntity entity = new CandidateAppInfoEntity();
                        entity.setAid(info.getAid());
                        entity.setIcti(info.getIcti());
                        entity.setLangPrefer(info.getLangPrefer());
                        entity.setPriority(info.getPriority());
                        entity.setPreferName(info.getPreferName());
                        list.add(entity);
                    }
                    ProcessEvent processEvent = new ProcessEvent();
                    processEvent.event = LocalEvent.SELECT_APP;
                    processEvent.appNameList = appInfo.getAppNameList();
                    processEvent.appInfoList = list;
                    processEvent.isFirstSelect = appInfo.isFirstSelect();
                    dispatchEvent(processEvent, callback);
                }
            }
        };
    }

    /**
     * The kernel comes from EmvL2.getInstance; kernelListener has already been built by the
     * initializer at this point.
     */
    EmvHandlerImpl() {
        kernel = EmvL2.getInstance();
    }

    /**
     * A null or empty appId skips setAppId, leaving the kernel's app id as it was.
     */
    EmvHandlerImpl(String appId) {
        this();
        if (!TextUtils.isEmpty(appId)) {
            kernel.setAppId(appId);
        }
    }

    private final String tag = "EmvService";
    private EmvL2 kernel;
    /**
     * Listener of the current flow. It is set by each entry point and used by kernel callbacks,
     * the worker threads and onSetOnlineProcResponse.
     */
    private OnEmvProcessListener callback;
    /**
     * True when the channel is FROM_PICC. It selects the RF or contact power routines, is passed
     * to the kernel, and changes the result mapping for codes 201, 203 and 211.
     */
    private boolean fromPicc;
    /**
     * Set only by emvProcessCancel and cleared by each entry point. While it is true,
     * kernelListener answers requests itself.
     */
    private boolean cancelled;
    /**
     * Written only by emvProcess. The other entry points pass false to filterResult directly.
     */
    private boolean supportsEc;

    private EmvL2.OnEmvProcessListener kernelListener;

    // Maps kernel return codes to API result codes.
    private int filterResult(int res, boolean supportsEc, boolean fromPicc) {
        // Any kernel code not listed below leaves this default, so unknown codes are reported as
        // -1.
        int ret = -1;
        switch (res) {
            // Every code in this group counts as success and maps to 0.
            case 1:
            case 202:
            case 208:
            case 209:
            case 210:
            case 212:
            case 213:
            case 214:
                ret = 0;
                break;
            case -1:
            case -210:
                ret = -8020;
                break;
            case -207:
                ret = -8012;
                break;
            case -205:
                ret = -8009;
                break;
            case -229:
            case -220:
                ret = -8025;
                break;
            case -222:
            case -221:
            case -219:
            case -209:
                ret = -8021;
                break;
            // On the contact channel, 203 becomes -8019, which emvProcess treats as the signal to
            // raise REQUEST_ONLINE. Contactless gets -8003 instead, so no online step follows.
            case 203:
                ret = -8019;
                if (fromPicc) {
                    ret = -8003;
                }
                break;
            // The EC flag is checked first and the contactless check second, so the channel wins.
            // Example: 211 with supportsEc true gives -8006 on contact but -8002 on contactless.
            case 201:
            case 211: {
                if (supportsEc) {
                    ret = -8006;
                } else {
                    ret = -8007;
                }
                if (fromPicc) {
                    ret = -8002;
                }
            }
            break;
            case -211:
                ret = -8010;
                break;
            case -224:
                ret = -8016;
                break;
            case -225:
                ret = -8017;
                break;
            case -223:
                ret = -8001;
                break;
            case -215:
                ret = -8024;
                break;
            case -214:
                ret = -8013;
                break;
            case -213:
                ret = -8014;
                break;
            case -231:
                ret = -8015;
                break;
        }
        LogUtils.debug("resultFliter in {} out {}", res, ret);
        return ret;
    }

    /**
     * Walks log_format as a list of tag-plus-one-byte-length entries and slices the values in that
     * order from consecutive bytes of data. Known tags are stored on the entity and unknown tags
     * are consumed but ignored. The walk stops at a zero format byte, at the end of either array,
     * at a truncated entry, or at a value longer than the bytes left. A partly filled entity is
     * still returned; null input returns null.
     */
    private EmvCardLogEntity parseCardLog(byte[] log_format, byte[] data) {
        if (log_format == null || data == null) {
            return null;
        }
        EmvCardLogEntity emvCardLogEntity = new EmvCardLogEntity();
        int pos = 0, dataPos = 0;
        while (dataPos < data.length && pos < log_format.length) {
            // A zero byte ends the format list, so the unused tail of a zero-filled format buffer
            // stops the walk.
            if (log_format[pos] == (byte) 0) {
                break;
            }
            // A first tag byte whose low five bits are all set marks a two-byte tag. Example: 0x9F
            // & 0x1F = 0x1F, giving two bytes, while 0x9A & 0x1F = 0x1A, giving one byte.
            int tagLen = ((log_format[pos] & 0x1f) == 0x1f) ? 2 : 1;
            // There must be at least one byte after the tag for the length; otherwise the walk
            // stops.
            if (pos + tagLen >= log_format.length) {
                break;
            }
            byte[] tag = Arrays.copyOfRange(log_format, pos, pos + tagLen);
            // Masked to read the length unsigned. Example: 0x81 becomes 129, not -127.
            int valueLen = log_format[pos + tagLen] & 0xff;
            pos += tagLen + 1;
            // A value running past the end of the record stops parsing; fields read before it are
            // kept.
            if (valueLen > data.length - dataPos) {
                break;
            }
            byte[] value = Arrays.copyOfRange(data, dataPos, dataPos + valueLen);
            // Data is consumed for every entry, including unknown tags, so later values stay
            // aligned with the format.
            dataPos += valueLen;
            if (Arrays.equals(tag, new byte[]{(byte) 0x9A})) {
                // The date bytes become hex digits with a "20" prefix, giving a four-digit year.
                emvCardLogEntity.setTransDate("20" + ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x21})) {
                emvCardLogEntity.setTransTime(ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x02})) {
                emvCardLogEntity.setAmt(ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x03})) {
                emvCardLogEntity.setOtherAmt(ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x1A})) {
                emvCardLogEntity.setCntCode(ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{})) {
                emvCardLogEntity.setCurCode(ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x4E})) {
                // The merchant name is decoded as ASCII text; the other fields are kept as hex
                // strings.
                emvCardLogEntity.setMerName(ByteUtils.asciiByteArray2String(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9C})) {
                emvCardLogEntity.setServeType(ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x36})) {
                emvCardLogEntity.setAtc(ByteUtils.byteArray2HexString(value));
            }
        }
        return emvCardLogEntity;
    }

    /**
     * Reads tag 57 from the kernel and returns it as an uppercase hex string, or null if the
     * kernel has no value.
     */
    private String getTrack2() {
        String tk2 = null;
        byte[] tk2Array = getTlv(new byte[]{0x57}, EmvDataSourceEnum.FROM_KERNEL);
        if (tk2Array != null) {
            tk2 = ByteUtils.byteArray2HexString(tk2Array).toUpperCase();
            if (tk2.endsWith("")) {
                tk2 = tk2.substring(0, tk2.length() - 1);
            }
        }
        return tk2;
    }

    /**
     * Turns one event into exactly one call on the given listener, on whatever thread calls it: a
     * worker thread, the kernel's callback thread, or the caller of onSetOnlineProcResponse.
     */
    private void dispatchEvent(ProcessEvent processEvent, OnEmvProcessListener listener) {
        switch (processEvent.event) {
            case REQUEST_AMOUNT: {
                listener.onRequestAmount();
            }
            break;
            case CONFIRM_EC_SWITCH: {
                listener.onConfirmEcSwitch();
            }
            break;
            case SELECT_APP: {
                listener.onSelApp(processEvent.appNameList, processEvent.appInfoList, processEvent.isFirstSelect);
            }
            break;
            case CONFIRM_CARD_NO: {
                listener.onConfirmCardNo(processEvent.cardInfo);
            }
            break;
            case REQUEST_INPUT_PIN: {
                listener.onCardHolderInputPin(processEvent.isOnlinePin, processEvent.leftTimes);
            }
            break;
            case CONFIRM_CERT: {
                listener.onCertVerify(processEvent.certName, processEvent.certInfo);
            }
            break;
            case REQUEST_ONLINE: {
                listener.onOnlineProc();
            }
            break;
            case PROCESS_FINISH: {
                listener.onFinish(processEvent.retCode, processEvent.entity);
                // The card is powered down only after onFinish returns, so the listener still runs
                // while the card is active.
                deactivateCard();
            }
            break;
        }
    }

    private class Bean {
        LocalEvent event;
        boolean isOnlinePin;
        int leftTimes;
        String certName;
        String certInfo;
        List<String> appNameList;
        List<CandidateAppInfoEntity> appInfoList;
        boolean isFirstSelect;
        CardInfoEntity cardInfo;
        int retCode;
        EmvProcessResultEntity entity;
    }

    /**
     * Carrier for one event. Only the fields that event needs are set; the rest keep their Java
     * defaults (null, false, 0).
     */
    private class ProcessEvent {
        LocalEvent event;
        boolean isOnlinePin;
        int leftTimes;
        String certName;
        String certInfo;
        List<String> appNameList;
        List<CandidateAppInfoEntity> appInfoList;
        boolean isFirstSelect;
        CardInfoEntity cardInfo;
        int retCode;
        EmvProcessResultEntity entity;
    }

    /**
     * Each value corresponds to one listener method in dispatchEvent. REQUEST_ONLINE is raised
     * only by emvProcess.
     */
    enum LocalEvent {
        REQUEST_AMOUNT,
        SELECT_APP,
        CONFIRM_EC_SWITCH,
        CONFIRM_CARD_NO,
        REQUEST_INPUT_PIN,
        CONFIRM_CERT,
        REQUEST_ONLINE,
        PROCESS_FINISH
    }

    /**
     * Returns true only when three conditions hold. First, the kernel's tag 95 value exists and
     * bit 0x10 of its fifth byte is clear. Second, tag 9B exists and bit 0x04 of its first byte is
     * set. Third, every complete five-byte entry of scriptResult has 0x2 in its high nibble.
     * onSetOnlineProcResponse uses a false result to report -8023.
     */
    private boolean checkScriptResult(byte[] scriptResult) {
        LogUtils.debug("scriptResult {}", ByteUtils.byteArray2HexString(scriptResult));
        boolean rlt = true;
        byte[] tvr = kernel.getIccReadTLV(new byte[]{(byte) 0x95}, false);
        LogUtils.debug("95 {}", ByteUtils.byteArray2HexString(tvr));
        if (tvr != null && 0x10 != (tvr[4] & 0x10)) {
            LogUtils.debug("{}", rlt);
        } else {
            rlt = false;
        }
        byte[] tsi = null;
        // The tag 9B check runs only if the tag 95 check passed; a missing tag makes the result
        // false.
        if (rlt) {
            tsi = kernel.getIccReadTLV(new byte[]{(byte) 0x9B}, false);
            LogUtils.debug("", ByteUtils.byteArray2HexString(tsi));
            if (tsi != null && 0x04 == (tsi[0] & 0x04)) {
                LogUtils.debug("{}", rlt);
            } else {
                rlt = false;
            }
        }
        if (rlt) {
            int len = scriptResult.length;
            // Reset before the loop, so a script result shorter than five bytes, with no complete
            // entry, gives false.
            rlt = false;
            // Only the first byte of each five-byte entry is tested; trailing bytes that do not
            // fill an entry are ignored.
            for (int i = 0; i < len / 5; i++) {
                // Keeps the high nibble only. Example: 0x2F & 0xF0 = 0x20 passes, while 0x1F gives
                // 0x10 and returns false at once.
                byte rlst = (byte) (scriptResult[i * 5] & 0xF0);
                if (rlst != 0x20) {
                    rlt = false;
                    LogUtils.debug("{}", rlt);
                    return rlt;
                }
                rlt = true;
                LogUtils.debug("{}", rlt);
            }
        }
        return rlt;
    }

    /**
     * Reads a fixed 14-byte header, then walks log_format over the rest of the record the same way
     * as parseCardLog. Only date, time, country code, merchant name and ATC are kept.
     */
    private EmvCardLoadLogEntity parseCardLoadLog(byte[] log_format, byte[] data) {
        if (log_format == null || data == null) {
            return null;
        }
        EmvCardLoadLogEntity emvCardLoadLogEntity = new EmvCardLoadLogEntity();
        // Arrays.copyOfRange pads with zeros when the record is shorter than 14 bytes, so a short
        // record yields zero header fields instead of an exception.
        byte[] p1p2BalanceCurrency = Arrays.copyOfRange(data, 0, 14);
        // P1 and P2 are written as hex without leading zeros. Example: 0x05 becomes "5" and 0xA0
        // becomes "a0".
        emvCardLoadLogEntity.setP1(Integer.toHexString(p1p2BalanceCurrency[0] & 0xff));
        emvCardLoadLogEntity.setP2(Integer.toHexString(p1p2BalanceCurrency[1] & 0xff));
        // Bytes 2 to 7 become the before value and bytes 8 to 13 the after value, each as a
        // 12-digit hex string.
        emvCardLoadLogEntity.setBefore(ByteUtils.byteArray2HexString(Arrays.copyOfRange(p1p2BalanceCurrency, 2, 8)));
        emvCardLoadLogEntity.setAfter(ByteUtils.byteArray2HexString(Arrays.copyOfRange(p1p2BalanceCurrency, 8, 14)));
        // The format walk starts at offset 14, after the fixed header.
        int pos = 0, dataPos = 14;
        while (dataPos < data.length && pos < log_format.length) {
            if (log_format[pos] == (byte) 0) {
                break;
            }
            int tagLen = ((log_format[pos] & 0x1f) == 0x1f) ? 2 : 1;
            if (pos + tagLen >= log_format.length) {
                break;
            }
            byte[] tag = Arrays.copyOfRange(log_format, pos, pos + tagLen);
            int valueLen = log_format[pos + tagLen] & 0xff;
            pos += tagLen + 1;
            if (valueLen > data.length - dataPos) {
                break;
            }
            byte[] value = Arrays.copyOfRange(data, dataPos, dataPos + valueLen);
            dataPos += valueLen;
            if (Arrays.equals(tag, new byte[]{(byte) 0x9A})) {
                emvCardLoadLogEntity.setTransDate("20" + ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x21})) {
                emvCardLoadLogEntity.setTransTime(ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x1A})) {
                emvCardLoadLogEntity.setCntCode(ByteUtils.byteArray2HexString(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x4E})) {
                emvCardLoadLogEntity.setMerName(ByteUtils.asciiByteArray2String(value));
            } else if (Arrays.equals(tag, new byte[]{(byte) 0x9F, 0x36})) {
                emvCardLoadLogEntity.setAtc(ByteUtils.byteArray2HexString(value));
            }
        }
        return emvCardLoadLogEntity;
    }

    private String getCsn() {
        String csn;
        byte[] csnArray = getTlv(new byte[]{}, EmvDataSourceEnum.FROM_KERNEL);
        if (csnArray == null) {
            csn = null;
        } else {
            csn = ByteUtils.byteArray2HexString(csnArray).toUpperCase();
        }
        return csn;
    }

    /**
     * Contactless activates the RF field; contact powers on slot 0, passing the driver a 64-byte
     * buffer. deactivateCard must use the same fromPicc value to close the matching interface.
     */
    private void activateCard() {
        if (fromPicc) {
            Ddi.ddi_rf_activate();
        } else {
            Ddi.ddi_iccpsam_poweron(0, new byte[64]);
        }
    }

    private void deactivateCard() {
        if (fromPicc) {
            Ddi.ddi_rf_close();
        } else {
            Ddi.ddi_iccpsam_poweroff(0);
        }
    }

    /**
     * Returns true only when the fifth byte of tag 95 has bit 0x40 set and the first byte of tag
     * 9B has bit 0x10 set. If either tag is missing, the result is false.
     */
    private boolean isDeclined() {
        boolean rlt = true;
        byte[] tvr = kernel.getIccReadTLV(new byte[]{(byte) 0x95}, false);
        if (tvr == null || 0x40 != (tvr[4] & 0x40)) {
            rlt = false;
        }
        byte[] tsi;
        if (rlt) {
            tsi = kernel.getIccReadTLV(new byte[]{(byte) 0x9B}, false);
            if (tsi == null || 0x10 != (tsi[0] & 0x10)) {
                rlt = false;
            }
        }
        return rlt;
    }

    @Override
    public int clearLog() {
        // Returns 0 once the kernel call returns.
        kernel.clearLog();
        return 0;
    }

    @Override
    public void delAllAid() {
        kernel.delAllAid();
    }

    @Override
    public void delAllCapk() {
        kernel.delAllCapk();
    }

    @Override
    public boolean delOneAid(byte[] aid) {
        // A null aid returns false without calling the kernel. Only a kernel result of 1 counts as
        // deleted.
        return aid != null && kernel.delOneAid(aid, aid.length) == 1;
    }

    @Override
    public boolean delOneCapk(byte[] rid, int index) {
        // A null rid returns false without calling the kernel. Only a kernel result of 1 counts as
        // deleted.
        return rid != null && kernel.delOneCapk(rid, index) == 1;
    }

    /**
     * Returns 0 as soon as the worker thread starts; the balance or error arrives later through
     * onFinish. A null listener returns -2. A null channel is treated as contact because the
     * FROM_PICC comparison is false.
     */
    @Override
    public int emvGetEcBalance(EmvChannelTypeEnum emvChannelTypeEnum, OnEmvProcessListener onEmvProcessListener) {
        LogUtils.info("call emvGetEcBalance");
        if (onEmvProcessListener == null) {
            return -2;
        }
        cancelled = false;
        fromPicc = (emvChannelTypeEnum == EmvChannelTypeEnum.FROM_PICC);
        callback = onEmvProcessListener;
        EmvOptionAttribute transTlvBuilder = new EmvOptionAttribute();
        // Builds a fixed transaction TLV with a zero amount for the balance query; no caller data
        // goes into it.
        transTlvBuilder.setAmount("000000000000");
        transTlvBuilder.setTransType((byte) 6);
        transTlvBuilder.setB9c((byte) 0x25);
        final byte[] transTlv = transTlvBuilder.getTransTlv();
        LogUtils.debug("trans tlv {}", ByteUtils.byteArray2HexString(transTlv));
        // kernel.emvProcess blocks until the transaction ends and calls kernelListener meanwhile,
        // so it runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activateCard();
                    // The driver timeout is raised to 120000 for the kernel run and set to 30000
                    // once emvProcess returns.
                    Ddi.ddi_sys_set_timeout(120000);
                    final int res = kernel.emvProcess(transTlv, transTlv.length, fromPicc, kernelListener);
                    Ddi.ddi_sys_set_timeout(30000);
                    // supportsEc is passed as false here, so kernel codes 201 and 211 map to -8007
                    // on contact or -8002 on contactless.
                    final int filteredRes = filterResult(res, false, fromPicc);
                    if (filteredRes == 0) {
                        // On success, the balance is read from kernel tag 9F79 and passed to the
                        // result as raw bytes, which may be null if the kernel has no value.
                        byte[] balance = kernel.getIccReadTLV(new byte[]{(byte) 0x9F, 0x79}, false);
                        LogUtils.debug("balance {}", ByteUtils.byteArray2HexString(balance));
                        EmvProcessResultEntity resultEntity = new EmvProcessResultEntity();
                        resultEntity.setEcBalance(balance);
                        ProcessEvent event = new ProcessEvent();
                        event.event = LocalEvent.PROCESS_FINISH;
                        event.retCode = 0;
                        event.entity = resultEntity;
                        dispatchEvent(event, callback);
                    } else {
                        ProcessEvent event = new ProcessEvent();
                        event.event = LocalEvent.PROCESS_FINISH;
                        event.retCode = filteredRes;
                        event.entity = null;
                        dispatchEvent(event, callback);
                    }
                } catch (Exception e) {
                    ProcessEvent event = new ProcessEvent();
                    event.event = LocalEvent.PROCESS_FINISH;
                    event.retCode = -1;
                    event.entity = null;
                    dispatchEvent(event, callback);
                }
            }
        }).start();
        return 0;
    }

    /**
     * Returns -2 if either argument is null, otherwise 0 once the worker starts. Unlike the other
     * entry points, a -8019 result raises REQUEST_ONLINE without finishing. The card stays active,
     * and the caller must then call onSetOnlineProcResponse, which sends the final PROCESS_FINISH.
     */
    @Override
    public int emvProcess(EmvTransDataEntity emvTransDataEntity, OnEmvProcessListener onEmvProcessListener) {
        LogUtils.info("call emvProcess");
        if (onEmvProcessListener == null || emvTransDataEntity == null) {
            return -2;
        }
        callback = onEmvProcessListener;
        cancelled = false;
        EmvOptionAttribute transTlvBuilder = new EmvOptionAttribute();
        final byte[] transTlv = transTlvBuilder.getTransTlv(emvTransDataEntity);
        LogUtils.debug("trans tlv {}", ByteUtils.byteArray2HexString(transTlv));
        // A null channel type is treated as contact because the FROM_PICC comparison is false.
        fromPicc = (emvTransDataEntity.getChannelType() == EmvChannelTypeEnum.FROM_PICC);
        supportsEc = emvTransDataEntity.isSupportEC();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activateCard();
                    Ddi.ddi_sys_set_timeout(120000);
                    final int res = kernel.emvProcess(transTlv, transTlv.length, fromPicc, kernelListener);
                    Ddi.ddi_sys_set_timeout(30000);
                    final int filteredRes = filterResult(res, supportsEc, fromPicc);
                    // -8019 comes only from kernel code 203 on the contact channel, so the online
                    // step happens only for contact transactions.
                    if (filteredRes == -8019) {
                        ProcessEvent event = new ProcessEvent();
                        event.event = LocalEvent.REQUEST_ONLINE;
                        dispatchEvent(event, callback);
                    } else {
                        ProcessEvent event = new ProcessEvent();
                        event.event = LocalEvent.PROCESS_FINISH;
                        event.retCode = filteredRes;
                        event.entity = null;
                        dispatchEvent(event, callback);
                    }
                } catch (Exception e) {
                    ProcessEvent event = new ProcessEvent();
                    event.event = LocalEvent.PROCESS_FINISH;
                    event.retCode = -1;
                    event.entity = null;
                    dispatchEvent(event, callback);
                }
            }
        }).start();
        return 0;
    }

    /**
     * Sets the flag so kernel requests that arrive later are refused by kernelListener. It also
     * sends a negative answer for all six request types at once, which covers whichever request is
     * currently outstanding.
     */
    @Override
    public void emvProcessCancel() {
        cancelled = true;
        kernel.onSetRequestAmountResponse(null);
        kernel.onSetConfirmEcSwitchResponse(false);
        kernel.onSetSelAppResponse(-1);
        kernel.onSetConfirmCardNoResponse(false);
        kernel.onSetPinInputResponse(false, false);
        kernel.onSetCertVerifyResponse(false);
    }

    /**
     * Same flow as getEmvCardLog, with the same fixed TLV, but reads the load log through
     * readEcLoadLog and parses each record with parseCardLoadLog. A null listener or channel
     * returns -2; otherwise it returns 0 once the worker starts.
     */
    @Override
    public int getEmvCardLoadLog(EmvChannelTypeEnum emvChannelTypeEnum, OnEmvProcessListener onEmvProcessListener) {
        LogUtils.info("call getEmvCardLoadLog");
        int ret = -2;
        if (onEmvProcessListener == null || emvChannelTypeEnum == null) {
            return ret;
        }
        cancelled = false;
        fromPicc = (emvChannelTypeEnum == EmvChannelTypeEnum.FROM_PICC);
        callback = onEmvProcessListener;
        EmvOptionAttribute transTlvBuilder = new EmvOptionAttribute();
        transTlvBuilder.setAmount("000000000000");
        transTlvBuilder.setTransType((byte) 6);
        transTlvBuilder.setB9c((byte) 0x0E);
        final byte[] transTlv = transTlvBuilder.getTransTlv();
        LogUtils.debug("trans tlv {}", ByteUtils.byteArray2HexString(transTlv));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activateCard();
                    Ddi.ddi_sys_set_timeout(120000);
                    final int res = kernel.emvProcess(transTlv, transTlv.length, fromPicc, kernelListener);
                    Ddi.ddi_sys_set_timeout(30000);
                    final int filteredRes = filterResult(res, false, fromPicc);
                    if (filteredRes == 0) {
                        // The kernel fills this 100-byte buffer with the log format. Zero bytes
                        // left after the format end the parser's walk.
                        byte[] log_format = new byte[100];
                        byte[][] recordLogs = kernel.readEcLoadLog(fromPicc, log_format);
                        // A null record array from the kernel is reported as a -1 finish, and the
                        // card is powered off.
                        if (recordLogs == null) {
                            ProcessEvent event = new ProcessEvent();
                            event.event = LocalEvent.PROCESS_FINISH;
                            event.retCode = -1;
                            event.entity = null;
                            dispatchEvent(event, callback);
                            return;
                        }
                        LogUtils.debug("logFormat {}", ByteUtils.byteArray2HexString(log_format));
                        ArrayList<EmvCardLoadLogEntity> list = new ArrayList<>();
                        for (byte[] log : recordLogs) {
                            LogUtils.debug("log {}",ByteUtils.byteArray2HexString(log));
                            // Records are parsed in the order the kernel returns them, and the
                            // list keeps that order. Every record shares the one format buffer.
                            EmvCardLoadLogEntity emvCardLoadLogEntity = parseCardLoadLog(log_format, log);
                            list.add(emvCardLoadLogEntity);

                            LogUtils.debug("TransDate {}",emvCardLoadLogEntity.getTransDate());
                            LogUtils.debug("TransTime {}",emvCardLoadLogEntity.getTransTime());
                            LogUtils.debug("CntCode {}",emvCardLoadLogEntity.getCntCode());
                            LogUtils.debug("",emvCardLoadLogEntity.getMerName());
                            LogUtils.debug("",emvCardLoadLogEntity.getP1());
                            LogUtils.debug("",emvCardLoadLogEntity.getP2());
                            LogUtils.debug("before {}",emvCardLoadLogEntity.getBefore());
                            LogUtils.debug("after {}",emvCardLoadLogEntity.getAfter());
                        }
                        EmvProcessResultEntity resultEntity = new EmvProcessResultEntity();
                        resultEntity.setEmvLoadLog(list);

                        ProcessEvent event = new ProcessEvent();
                        event.event = LocalEvent.PROCESS_FINISH;
                        event.retCode = 0;
                        event.entity = resultEntity;
                        dispatchEvent(event, callback);
                    } else {
                        ProcessEvent event = new ProcessEvent();
                        event.event = LocalEvent.PROCESS_FINISH;
                        event.retCode = filteredRes;
                        event.entity = null;
                        dispatchEvent(event, callback);
                    }
                } catch (Exception e) {
                    ProcessEvent event = new ProcessEvent();
                    event.event = LocalEvent.PROCESS_FINISH;
                    event.retCode = -1;
                    event.entity = null;
                    dispatchEvent(event, callback);
                }
            }
        }).start();
        return 0;
    }

    /**
     * Same flow as getEmvCardLoadLog, but reads records with readEcLog and parses them with
     * parseCardLog. A null listener or channel returns -2; otherwise it returns 0 once the worker
     * starts.
     */
    @Override
    public int getEmvCardLog(EmvChannelTypeEnum emvChannelTypeEnum, OnEmvProcessListener onEmvProcessListener) {
        LogUtils.info("call getEmvCardLog");
        if (onEmvProcessListener == null || emvChannelTypeEnum == null) {
            return -2;
        }
        cancelled = false;
        fromPicc = (emvChannelTypeEnum == EmvChannelTypeEnum.FROM_PICC);
        callback = onEmvProcessListener;
        EmvOptionAttribute transTlvBuilder = new EmvOptionAttribute();
        transTlvBuilder.setAmount("000000000000");
        transTlvBuilder.setTransType((byte) 6);
        transTlvBuilder.setB9c((byte) 0x0E);
        final byte[] transTlv = transTlvBuilder.getTransTlv();
        LogUtils.debug("trans tlv {}", ByteUtils.byteArray2HexString(transTlv));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    activateCard();
                    Ddi.ddi_sys_set_timeout(120000);
                    final int res = kernel.emvProcess(transTlv, transTlv.length, fromPicc, kernelListener);
                    Ddi.ddi_sys_set_timeout(30000);
                    final int filteredRes = filterResult(res, false, fromPicc);
                    if (filteredRes == 0) {
                        // The kernel fills this 100-byte buffer with the log format. parseCardLog
                        // stops at its first zero byte.
                        byte[] logFormat = new byte[100];
                        byte[][] recordLogs = kernel.readEcLog(fromPicc, logFormat);
                        // A null record array is reported as a -1 finish, which also powers the
                        // card off.
                        if (recordLogs == null) {
                            ProcessEvent event = new ProcessEvent();
                            event.event = LocalEvent.PROCESS_FINISH;
                            event.retCode = -1;
                            event.entity = null;
                            dispatchEvent(event, callback);
                            return;
                        }
                        LogUtils.debug("logFormat {}", ByteUtils.byteArray2HexString(logFormat));
                        ArrayList<EmvCardLogEntity> list = new ArrayList<>();
                        for (byte[] log : recordLogs) {
                            LogUtils.debug("log {}",ByteUtils.byteArray2HexString(log));
                            EmvCardLogEntity emvCardLogEntity = parseCardLog(logFormat, log);
                            list.add(emvCardLogEntity);

                            LogUtils.debug("TransDate {}",emvCardLogEntity.getTransDate());
                            LogUtils.debug("TransTime {}",emvCardLogEntity.getTransTime());
                            LogUtils.debug("",emvCardLogEntity.getAmt());
                            LogUtils.debug("OtherAmt {}",emvCardLogEntity.getOtherAmt());
                            LogUtils.debug("CntCode {}",emvCardLogEntity.getCntCode());
                            LogUtils.debug("CurCode {}",emvCardLogEntity.getCurCode());
                            LogUtils.debug("",emvCardLogEntity.getMerName());
                            LogUtils.debug("ServeType {}",emvCardLogEntity.getServeType());
                            LogUtils.debug("",emvCardLogEntity.getAtc());
                        }
                        EmvProcessResultEntity resultEntity = new EmvProcessResultEntity();
                        resultEntity.setEmvLog(list);

                        ProcessEvent event = new ProcessEvent();
                        event.event = LocalEvent.PROCESS_FINISH;
                        event.retCode = 0;
                        event.entity = resultEntity;
                        dispatchEvent(event, callback);
                    } else {
                        ProcessEvent event = new ProcessEvent();
                        event.event = LocalEvent.PROCESS_FINISH;
                        event.retCode = filteredRes;
                        event.entity = null;
                        dispatchEvent(event, callback);
                    }
                } catch (Exception e) {
                    ProcessEvent event = new ProcessEvent();
                    event.event = LocalEvent.PROCESS_FINISH;
                    event.retCode = -1;
                    event.entity = null;
                    dispatchEvent(event, callback);
                }
            }
        }).start();
        return 0;
    }

    /**
     * A null or empty tag returns null without calling the kernel. FROM_CARD passes true to
     * getIccReadTLV; any other source, including null, passes false and reads kernel data.
     */
    @Override
    public byte[] getTlv(byte[] bytes, EmvDataSourceEnum emvDataSourceEnum) {
        LogUtils.info("call getTlv");
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        LogUtils.debug("tag {} form {}", ByteUtils.byteArray2HexString(bytes), emvDataSourceEnum == EmvDataSourceEnum.FROM_CARD ? "card" : "kernel");
        byte[] data = kernel.getIccReadTLV(bytes, emvDataSourceEnum == EmvDataSourceEnum.FROM_CARD);
        if (data == null) {
            LogUtils.debug("data null");
        } else {
            LogUtils.debug("tag {},data {}", ByteUtils.byteArray2HexString(bytes), ByteUtils.byteArray2HexString(data));
        }
        return data;
    }

    /**
     * Looks up each hex tag from kernel data. Tags with no value or an empty value are skipped.
     * The rest are re-encoded as TLV and joined in input order, then returned as hex. Example: for
     * tags 9F26 and 95 with 95 absent, only the 9F26 TLV appears. More than 512 bytes of output
     * makes ByteBuffer.put throw.
     */
    @Override
    public String getTlvByTags(String[] strings) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(512);
        for (String tag : strings) {
            byte[] data = getTlv(ByteUtils.hexString2ByteArray(tag), EmvDataSourceEnum.FROM_KERNEL);
            if (data == null || data.length <= 0) {
                continue;
            }
            byteBuffer.put(ByteUtils.getTLVData(tag, data));
        }
        // position() counts the bytes written, so only that prefix of the 512-byte backing array
        // is returned.
        byte[] result = Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
        return ByteUtils.byteArray2HexString(result);
    }

    /**
     * Returns -2 for null, 0 after the kernel accepts the bytes, and -1 if setTerminalAttribute
     * throws.
     */
    @Override
    public int initTermConfig(byte[] bytes) {
        LogUtils.info("call initTermConfig");
        if (bytes == null) {
            return -2;
        } else {
            try {
                kernel.setTerminalAttribute(bytes, bytes.length);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    @Override
    public void onSetCertVerifyResponse(boolean response) {
        LogUtils.info("call onSetCertVerifyResponse");
        // Forwards the caller's answer to a CONFIRM_CERT event.
        kernel.onSetCertVerifyResponse(response);
    }

    @Override
    public void onSetConfirmCardNoResponse(boolean response) {
        LogUtils.info("call onSetConfirmCardNoResponse");
        // Forwards the caller's answer to a CONFIRM_CARD_NO event.
        kernel.onSetConfirmCardNoResponse(response);
    }

    @Override
    public void onSetConfirmEcSwitchResponse(boolean response) {
        LogUtils.info("call onSetConfirmEcSwitchResponse");
        // Forwards the caller's answer to a CONFIRM_EC_SWITCH event.
        kernel.onSetConfirmEcSwitchResponse(response);
    }

    /**
     * Completes an emvProcess flow that raised REQUEST_ONLINE, running synchronously on the
     * caller's thread. It builds issuer-response TLVs, runs kernel.secondAuthorize, decodes that
     * output, and sends one PROCESS_FINISH. If the first decoded value is "00" or "01", the code
     * is 0, -8026 (declined) or -8007 (result not 0), with the script result attached. Otherwise
     * it is -8022, -8023 or -8021, with no entity. No decoded value, or any exception, gives -1.
     */
    @Override
    public void onSetOnlineProcResponse(final int result, EmvOnlineResultEntity entity) {
        LogUtils.info("call onSetOnlineProcResponse");
        try {
            if (entity != null){
                LogUtils.debug("",entity.getRejCode());
                LogUtils.debug("authCode {}",entity.getAuthCode());
                LogUtils.debug("recvF55 {}",ByteUtils.byteArray2HexString(entity.getRecvField55()));
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] rejCode = {};
            // The rejection code arrives as a hex string, is converted to bytes and then from BCD
            // to ASCII. A null entity or code leaves it empty.
            if (entity != null && entity.getRejCode() != null)
                rejCode = ByteUtils.bcd2Ascii(ByteUtils.hexString2ByteArray(entity.getRejCode()));
            LogUtils.debug("" + ByteUtils.byteArray2HexStringWithSpace(rejCode));

            byte[] tagRejCode = TlvUtils.getTLVData("", rejCode.length, rejCode);
            LogUtils.debug("" + ByteUtils.byteArray2HexStringWithSpace(tagRejCode));
            bos.write(tagRejCode);

            byte[] authCode = {};       //89
            // The auth code also arrives as a hex string. A null entity or code leaves it empty,
            // but tag 89 is still written with zero length.
            if (entity != null && entity.getAuthCode() != null)
                authCode = ByteUtils.hexString2ByteArray(entity.getAuthCode());
            byte[] tag89 = TlvUtils.getTLVData("89", authCode.length, authCode);
            LogUtils.debug("_89:" + ByteUtils.byteArray2HexStringWithSpace(tag89));
            bos.write(tag89);//tag 89

            byte[] data71 = {};             //71
            byte[] data72 = {};             //72
            byte[] data91 = {};             //91
            // Tags 71, 72 and 91 are taken from the received field 55. Only the first match of
            // each is used, and a missing tag leaves its value empty.
            if (entity != null && entity.getRecvField55() != null) {
                byte[] recvField55 = entity.getRecvField55();
                LogUtils.debug("recvField55:" + ByteUtils.byteArray2HexStringWithSpace(recvField55));

                List<String> data71List = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(recvField55), "71");
                if (data71List.size() == 0)
                    data71 = new byte[]{};
                else
                    data71 = ByteUtils.hexString2ByteArray(data71List.get(0));

                List<String> data72List = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(recvField55), "72");
                if (data72List.size() == 0)
                    data72 = new byte[]{};
                else
                    data72 = ByteUtils.hexString2ByteArray(data72List.get(0));

                List<String> data91List = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(recvField55), "91");
                if (data91List.size() == 0)
                    data91 = new byte[]{};
                else
                    data91 = ByteUtils.hexString2ByteArray(data91List.get(0));
            }

            // Each of 71, 72 and 91 is encoded even when empty. The merged order is rejection
            // code, 89, 71, 72, 91.
            byte[] tag71 = TlvUtils.getTLVData("71", data71.length, data71);
            LogUtils.debug("_71:" + ByteUtils.byteArray2HexStringWithSpace(tag71));

            byte[] tag72 = TlvUtils.getTLVData("72", data72.length, data72);
            LogUtils.debug("_72:" + ByteUtils.byteArray2HexStringWithSpace(tag72));

            byte[] tag91 = TlvUtils.getTLVData("91", data91.length, data91);
            LogUtils.debug("_91:" + ByteUtils.byteArray2HexStringWithSpace(tag91));

            bos.write(tag71);//tag 71
            bos.write(tag72);//tag 72
            bos.write(tag91);//tag 91

            byte[] mergeTlv = bos.toByteArray();
            LogUtils.debug("mergeTlv:" + ByteUtils.byteArray2HexStringWithSpace(mergeTlv));

            // The merged TLV goes to the kernel for second authorization. The returned bytes are
            // decoded as TLV below to pick the result.
            byte[] pbocSecondAuthorizeData = kernel.secondAuthorize(mergeTlv, mergeTlv.length);
            LogUtils.debug("pbocSecondAuthorizeData:" + ByteUtils.byteArray2HexStringWithSpace(pbocSecondAuthorizeData));

            List<String> data = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(pbocSecondAuthorizeData), "");
            List<String> list_Value = TlvUtils.decodingTLV(ByteUtils.byteArray2HexString(pbocSecondAuthorizeData), "");

            ProcessEvent event;
            // This local shadows the callback field; every branch sets it to the field's value
            // before dispatch.
            OnEmvProcessListener callback;

            if (data.size() > 0) {
                // Only the first decoded value is compared; "00" and "01" take this branch.
                if (data.get(0).equals("00") || data.get(0).equals("01")) {
                    EmvProcessResultEntity resultEntity = new EmvProcessResultEntity();
                    if (list_Value.size() > 0) {
                        resultEntity.setScriptResult(ByteUtils.hexString2ByteArray(list_Value.get(0)));
                    }
                    // result is the caller's online outcome. 0 is refined by isDeclined; any other
                    // value gives -8007.
                    if (result == 0) {
                        boolean rlt = isDeclined();
                        if (rlt){
                            event = new ProcessEvent();
                            event.event = LocalEvent.PROCESS_FINISH;
                            event.retCode = -8026;
                            event.entity = resultEntity;
                            callback = this.callback;
                        }else{
                            event = new ProcessEvent();
                            event.event = LocalEvent.PROCESS_FINISH;
                            event.retCode = 0;
                            event.entity = resultEntity;
                            callback = this.callback;
                        }
                    } else {
                        event = new ProcessEvent();
                        event.event = LocalEvent.PROCESS_FINISH;
                        event.retCode = -8007;
                        event.entity = resultEntity;
                        callback = this.callback;
                    }
                } else {
                    // Outside the "00"/"01" case, a declined card is reported first as -8022,
                    // before script results are looked at.
                    boolean rlt = isDeclined();
                    if (rlt){
                        event = new ProcessEvent();
                        event.event = LocalEvent.PROCESS_FINISH;
                        event.retCode = -8022;
                        event.entity = null;
                        callback = this.callback;
                    }else{
                        // The script check runs only when script data was decoded. A failed check
                        // gives -8023; no script data, or a passing check, gives -8021.
                        if (list_Value.size() > 0 && !checkScriptResult(ByteUtils.hexString2ByteArray(list_Value.get(0)))){
                            event = new ProcessEvent();
                            event.event = LocalEvent.PROCESS_FINISH;
                            event.retCode = -8023;
                            event.entity = null;
                            callback = this.callback;
                        }else{
                            event = new ProcessEvent();
                            event.event = LocalEvent.PROCESS_FINISH;
                            event.retCode = -8021;
                            event.entity = null;
                            callback = this.callback;
                        }
                    }
                }
            } else {
                event = new ProcessEvent();
                event.event = LocalEvent.PROCESS_FINISH;
                event.retCode = -1;
                event.entity = null;
                callback = this.callback;
            }

            // PROCESS_FINISH powers the card off inside dispatchEvent; the stream is closed
            // afterwards.
            dispatchEvent(event, callback);
            bos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including from the kernel or TLV decoding, ends the flow as -1
            // through the field callback, so the card is still powered off.
            ProcessEvent event = new ProcessEvent();
            event.event = LocalEvent.PROCESS_FINISH;
            event.retCode = -1;
            event.entity = null;
            dispatchEvent(event, callback);
        }
    }

    @Override
    public void onSetPinInputResponse(boolean response, boolean bypass) {
        LogUtils.info("call onSetPinInputResponse");
        // Forwards the caller's answer to a REQUEST_INPUT_PIN event; bypass is passed through
        // unchanged.
        kernel.onSetPinInputResponse(response, bypass);
    }

    @Override
    public void onSetRequestAmountResponse(String amount) {
        LogUtils.info("call onSetRequestAmountResponse");
        // Forwards the entered amount for REQUEST_AMOUNT; a null amount is the refusal value, as
        // used by emvProcessCancel.
        kernel.onSetRequestAmountResponse(amount);
    }

    @Override
    public void onSetSelAppResponse(int index) {
        LogUtils.info("call onSetSelAppResponse");
        // Forwards the chosen index for SELECT_APP; -1 is the refusal value.
        kernel.onSetSelAppResponse(index);
    }

    /**
     * A null or empty list returns -2. Entries go to the kernel in order, and the first one not
     * answered with 1 returns -1 at once. Entries before it have already been passed to the
     * kernel.
     */
    @Override
    public int setAidParaList(List<byte[]> list) {
        LogUtils.info("call setAidParaList");
        if (list == null || list.size() == 0) {
            return -2;
        }
        for (byte[] bytes : list) {
            if (kernel.setAid(bytes, bytes.length) != 1) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Same rules as setAidParaList: -2 for a null or empty list, -1 at the first entry setCapk
     * does not answer with 1, 0 when all succeed.
     */
    @Override
    public int setCAPKList(List<byte[]> list) {
        LogUtils.info("call setCAPKList");
        if (list == null || list.size() == 0) {
            return -2;
        }
        for (byte[] bytes : list) {
            if (kernel.setCapk(bytes, bytes.length) != 1) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * The tag must be non-null and non-empty, and the value non-null, though a zero-length value
     * is allowed. A kernel result of 1 maps to 0 and anything else to -1.
     */
    @Override
    public int setTlv(byte[] bTag, byte[] bValue) {
        LogUtils.info("call setTlv");
        if (bTag == null || bTag.length == 0 || bValue == null) {
            return -2;
        }
        int ret = kernel.setIccConfigTLV(bTag, bValue, bValue.length);
        return ret == 1 ? 0 : -1;
    }
}
