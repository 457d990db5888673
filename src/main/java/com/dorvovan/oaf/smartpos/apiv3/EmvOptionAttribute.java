/*
 * Builds the option TLV block for an EMV transaction from a set of fields that hold its settings.
 * getTransTlv(EmvTransDataEntity) copies an entity into those fields, padding them to fixed
 * widths, and then calls getTransTlv(), which cuts the fields to size and encodes each one with
 * ByteUtils. The encoded values go into a map and are joined into a single byte array. The fields
 * stay in the object between calls, so values set earlier through the setters or an earlier entity
 * remain unless they are overwritten.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.emv.EmvAlgorithmTypeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvTransDataEntity;
import com.dorvovan.oaf.apiv3.emv.EmvTransFlowEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

//emv option attribute data
class EmvOptionAttribute {
    /**
     * Tag keys, one for each value that getTransTlv() stores; each is passed to
     * ByteUtils.getTLVData as the tag of its entry.
     */
    private static final String TAG_AMOUNT = "";
    private static final String TAG_OTHERAMOUNT = "";
    private static final String TAG_TRANSTYPE = "";
    private static final String TAG_PROCESSTYPE = "";
    private static final String TAG_FORCEONLINE = "";
    private static final String TAG_TRACENO = "";
    private static final String TAG_TRANSDATE = "";
    private static final String TAG_TRANSTIME = "";
    private static final String TAG_SUPPORTGM = "";
    private static final String TAG_MERNAME = "";
    private static final String TAG_MERID = "";
    private static final String TAG_TERMID = "";
    private static final String TAG_9C = "";
    private static final String TAG_DEFAULTEC = "";

    private String amount;
    private String otherAmount;
    private byte transType;
    private byte processType;
    private boolean isForceOnline;
    private String traceNo;
    private String transDate;
    private String transTime;
    private String merName;
    private String merId;
    private String termId;
    private boolean isSupportGM;
    private boolean isDefaultEC;
    /**
     * Single byte stored under TAG_9C, copied from the entity's getB9C(); it also decides the
     * transType override in getTransTlv(EmvTransDataEntity).
     */
    private byte transCodeTag;

    EmvOptionAttribute() {
        init();
    }

    /**
     * Fields are still null when this runs from the constructor, so each padded field becomes all
     * zeros: traceNo "00000000", transDate and transTime "000000", merId fifteen zeros. Amounts
     * stay null, so they are left out of the TLV until they are set.
     */
    private void init() {
        amount = null;
        otherAmount = null;
        transCodeTag = 0;
        transType = 0x01;
        processType = (byte) 0x01;
        isForceOnline = false;
        traceNo = EmvOptionAttribute.leftPad(traceNo, 8, '0');
        transDate = EmvOptionAttribute.leftPad(transDate, 6, '0');
        transTime = EmvOptionAttribute.leftPad(transTime, 6, '0');
        merName = "";
        merId = EmvOptionAttribute.leftPad(merId, 15, '0');
        termId = EmvOptionAttribute.leftPad(termId, 8, '0');
        isSupportGM = false;
        isDefaultEC = false;
    }

    /**
     * Treats null as empty and only pads, never cuts: leftPad("123", 8, '0') gives "00000123",
     * while a 10-character input comes back unchanged.
     */
    private static String leftPad(String str, int width, char charPad) {
        if (str == null) str = "";

        StringBuilder buildStr = new StringBuilder(str);
        while (buildStr.length() < width) {
            buildStr.insert(0, charPad);
        }
        return buildStr.toString();
    }

    /**
     * Same rules as leftPad but pads at the end: rightPad("AB", 4, ' ') gives "AB" followed by two
     * spaces.
     */
    private static String rightPad(String str, int width, char charPad) {
        if (str == null) str = "";

        StringBuilder buildStr = new StringBuilder(str);
        while (buildStr.length() < width) {
            buildStr.append(charPad);
        }
        return buildStr.toString();
    }

    /**
     * Cuts fields to size and writes the results back into the fields, then encodes them into the
     * map and joins them. traceNo, transDate, transTime, merId and termId must not be null,
     * because substring and length are called on them directly.
     */
    byte[] getTransTlv() {
        byte[] tlvData = null;
        Map<String, byte[]> tlvMap = new HashMap<>();

        tlvMap.put(TAG_PROCESSTYPE, new byte[]{processType});
        tlvMap.put(TAG_FORCEONLINE, new byte[]{(byte) (isForceOnline ? 1 : 0)});
        tlvMap.put(TAG_TRANSTYPE, new byte[]{transType});
        tlvMap.put(TAG_9C, new byte[]{transCodeTag});
        // Keeps the leftmost 8 characters: "1234567890" becomes "12345678"; a shorter value is
        // sent unpadded.
        traceNo = traceNo.substring(0, Math.min(8, traceNo.length()));
        tlvMap.put(TAG_TRACENO, ByteUtils.hexString2ByteArray(traceNo));
        // Only a null amount is left out; any other value is cut to its leftmost 12 characters.
        if (amount != null) {
            amount = amount.substring(0, Math.min(12, amount.length()));
            tlvMap.put(TAG_AMOUNT, ByteUtils.hexString2ByteArray(amount));
        }

        if (otherAmount != null) {
            otherAmount = otherAmount.substring(0, Math.min(12, otherAmount.length()));
            tlvMap.put(TAG_OTHERAMOUNT, ByteUtils.hexString2ByteArray(otherAmount));
        }

        // Date and time keep their rightmost six characters ("12345678" becomes "345678"); shorter
        // values pass through unpadded.
        if (transDate.length() > 6) {
            transDate = transDate.substring(transDate.length() - 6, transDate.length());
        }
        tlvMap.put(TAG_TRANSDATE, ByteUtils.hexString2ByteArray(transDate));

        if (transTime.length() > 6) {
            transTime = transTime.substring(transTime.length() - 6, transTime.length());
        }
        tlvMap.put(TAG_TRANSTIME, ByteUtils.hexString2ByteArray(transTime));
        tlvMap.put(TAG_MERNAME, ByteUtils.string2ASCIIByteArray(merName));
        // merId keeps its leftmost 15 characters and termId its leftmost 8, both encoded as ASCII,
        // unlike the hex-converted numeric fields.
        merId = merId.substring(0, Math.min(15, merId.length()));
        tlvMap.put(TAG_MERID, ByteUtils.string2ASCIIByteArray(merId));

        termId = termId.substring(0, Math.min(8, termId.length()));
        tlvMap.put(TAG_TERMID, ByteUtils.string2ASCIIByteArray(termId));

        tlvMap.put(TAG_SUPPORTGM, new byte[]{(byte) (isSupportGM ? 1 : 0)});
        tlvMap.put(TAG_DEFAULTEC, new byte[]{(byte) (isDefaultEC ? 1 : 0)});
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // HashMap iteration order is not insertion order, so the entries are not written in
            // the order of the puts above; entries with a null value are skipped.
            for (String key : tlvMap.keySet()) {
                byte[] data = tlvMap.get(key);
                if (data != null) {
                    byteStream.write(ByteUtils.getTLVData(key, data));
                }
            }
            tlvData = byteStream.toByteArray();
            byteStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tlvData;
    }

    /**
     * Returns null for a null entity; otherwise it overwrites the fields from the entity and
     * returns the same bytes that getTransTlv() would give.
     */
    byte[] getTransTlv(EmvTransDataEntity transDataEntity) {
        if (transDataEntity == null) {
            return null;
        }

        // Defaults to 0x06 and drops to 0x01 only for the SIMPLE flow.
        processType = 0x06;
        if (transDataEntity.getProcType() == EmvTransFlowEnum.SIMPLE) {
            LogUtils.debug("");
            processType = 0x01;
        }

        boolean isForceLine = transDataEntity.isForceOnline();
        LogUtils.debug("" + isForceLine);
        // This only ever sets isForceOnline to true, and only for QPASS; it is never cleared here,
        // so a true left by a setter or an earlier entity stays.
        if (isForceLine && transDataEntity.getProcType() == EmvTransFlowEnum.QPASS) {
            LogUtils.debug("");
            isForceOnline = true;
        }

        // transType is chosen in two steps: EC support gives 0x0B, then the switch below may
        // replace it. For example, 9C 0x17 with the QPASS flow and EC support keeps 0x0B, while
        // the FULL flow would give 0x26.
        transType = 0x01;
        if (transDataEntity.isSupportEC()) {
            LogUtils.debug("");
            transType = 0x0B;
        }

        transCodeTag = transDataEntity.getB9C();
        // 0x63, 0x62 and 0x60 map to 0x23, 0x22 and 0x21 whatever the flow is; any other byte
        // leaves the value from the EC step.
        switch (transCodeTag) {
            case 0x63:
                transType = (byte) 0x23;
                break;
            case 0x62:
                transType = (byte) 0x22;
                break;
            case 0x60:
                transType = (byte) 0x21;
                break;
            case 0x17:
                if (transDataEntity.getProcType() == EmvTransFlowEnum.FULL) {
                    transType = (byte) 0x26;
                }
                break;
            default:
                break;
        }
        // Padded before getTransTlv() cuts it, so "123" is sent as "00000123"; amounts that are
        // not empty are padded to 12, so "100" becomes "000000000100".
        traceNo = EmvOptionAttribute.leftPad(transDataEntity.getTraceNo(), 8, '0');

        amount = transDataEntity.getTransAmt();
        if (!TextUtils.isEmpty(amount)) {
            amount = EmvOptionAttribute.leftPad(transDataEntity.getTransAmt(), 12, '0');
        }

        otherAmount = transDataEntity.getCashbackAmt();
        if (!TextUtils.isEmpty(otherAmount)) {
            otherAmount = EmvOptionAttribute.leftPad(transDataEntity.getCashbackAmt(), 12, '0');
        }

        // Short date and time values are padded on the left: "930" becomes "000930".
        transDate = EmvOptionAttribute.leftPad(transDataEntity.getTransDate(), 6, '0');

        transTime = EmvOptionAttribute.leftPad(transDataEntity.getTransTime(), 6, '0');

        merName = TextUtils.isEmpty(transDataEntity.getMerName()) ? "" : transDataEntity.getMerName();
        merId = EmvOptionAttribute.leftPad(transDataEntity.getMerId(), 15, '0');
        termId = EmvOptionAttribute.leftPad(transDataEntity.getTermId(), 8, '0');

        // Calling equals on the SM2 constant makes a null algorithm type give false rather than
        // throw.
        isSupportGM = EmvAlgorithmTypeEnum.SM2.equals(transDataEntity.getAlgType());

        isDefaultEC = transDataEntity.isDefaultEC();

        return getTransTlv();
    }

    /**
     * Setters store values as they are, without padding; getTransTlv() only cuts them, so values
     * set here go out unpadded, and a null traceNo, merId, termId, transDate or transTime makes it
     * throw NullPointerException.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setB9c(byte transCodeTag) {
        this.transCodeTag = transCodeTag;
    }

    public void setDefaultEC(boolean defaultEC) {
        isDefaultEC = defaultEC;
    }

    public void setForceOnline(boolean forceOnline) {
        isForceOnline = forceOnline;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setProcessType(byte processType) {
        this.processType = processType;
    }

    public void setSupportGM(boolean supportGM) {
        isSupportGM = supportGM;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setTransType(byte transType) {
        this.transType = transType;
    }
}
