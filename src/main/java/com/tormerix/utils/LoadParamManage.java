/*
 * Loads EMV terminal parameters into the payment SDK's EMV core (application entries, CA public
 * keys and a BIN exception list) and deletes them again. getInstance lazily creates the shared
 * object and, on its first call, fetches the core manager and initialises its environment. Every
 * other method uses that static core handle, so getInstance must run first. LoadAIDParam and
 * LoadCAPKParam walk a TLV byte list, copy the tags they know into one SDK record and hand it to
 * the core. writeAid and writeCapk feed them the built-in hex strings from CUPParam, one record
 * per string.
 */
package com.tormerix.utils;

import com.tormerix.log.LogUtil;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;

import java.math.BigInteger;

public class LoadParamManage {
    /**
     * Static handle shared by all instances; it stays null until getInstance runs, and the
     * instance methods call it without a null check.
     */
    private static PosEmvCoreManager mPosEmv=null;
    private static LoadParamManage loadParam=null;

    /**
     * The two statics are checked separately, so the core handle is fetched and EmvEnvInit runs on
     * the first call only, while later calls just return the same object.
     */
    public static LoadParamManage getInstance(){
        if(loadParam==null){
            loadParam=new LoadParamManage();
        }
        if(mPosEmv==null){
            mPosEmv=PosEmvCoreManager.getDefault();
            mPosEmv.EmvEnvInit();
        }

        return loadParam;
    }

    /**
     * 删除黑名单
     */
    public void DelExceptionFile(){
        // Clears every exception-list entry in the core; this is the same call LoadBINParam makes
        // when isFirst is true.
        mPosEmv.EmvDelAllExceptionFile();
    }

    public void DeleteAid(String aid){
        LogUtil.i(LoadParamManage.class," DeleteAid "+aid);

        // The AID arrives as hex text and is converted to bytes before the core call, which
        // receives the byte array's length, not the text length.
        byte[] byaid = BCDHelper.stringToBcd(aid, aid.length());
        mPosEmv.EmvDelTermSptApp(byaid,byaid.length);
    }

    public int DeleteAllTerParamFile() {
        int ret;
        // Removes all CA keys, then all application entries; only the application deletion's
        // status is returned, and the CAPK call's result is dropped.
        mPosEmv.EmvDelAllCapk(); // 内部CAPK
        ret = mPosEmv.EmvDelAllTermSptApp();
        return ret;
    }

    public void DeleteCapk(byte index,String str_RID){
        LogUtil.i(LoadParamManage.class," DeleteCapk "+index);
        LogUtil.i(LoadParamManage.class," DeleteCapk "+str_RID);

        // The RID is hex text, as the AID is in DeleteAid; index selects which key under that RID
        // is removed.
        byte[] RID = BCDHelper.stringToBcd(str_RID, str_RID.length());
        mPosEmv.EmvDelCapk(index,RID);
    }

    /**
     * Parses one TLV-encoded application definition of length bytes into a single PosEmvAppList
     * and adds it to the core. Returns the core's status, or -1 when a tag cannot be parsed or its
     * value runs past the array. Tags the switch does not handle are skipped.
     */
    public int LoadAIDParam(byte[] aid, int length) {

        String debugHex = null;

        // 打印AID参数列表
        debugHex = BCDHelper.hex2DebugHexString(aid, length);
        LogUtil.i(LoadParamManage.class, "AID[" + length + "]" + debugHex);

        PosEmvAppList sAidParam = new PosEmvAppList();

        for (int i = 0; i < length;) {
            LogUtil.i(LoadParamManage.class, "TLVParse start i=" + i);
            // The result is used as {tag, value offset, value length}, so the value bytes run from
            // tagInfo[1] for tagInfo[2] bytes.
            short[] tagInfo = AppUtil.TLVParse(aid, i);

            int tagInfoLength = tagInfo == null ? 0 : tagInfo.length;
            LogUtil.i(LoadParamManage.class, "tagInfo.length=" + tagInfoLength);

            // The bound is checked against the array size rather than length; on -1, nothing
            // parsed so far reaches the core.
            if (tagInfo == null || tagInfo.length != 3
                    || aid.length < tagInfo[1] + tagInfo[2])
                return -1;

            byte[] buffer = new byte[tagInfo[2]];
            System.arraycopy(aid, tagInfo[1], buffer, 0, tagInfo[2]);

            String valueHex=StringUtil.toHexString(buffer);

            String tag=StringUtil.toHexString(AppUtil.shortToByte2(tagInfo[0]), false);

            LogUtil.i(LoadParamManage.class, "TLVParse tagInfo[0]="+tag+" tagInfo[1]="+ tagInfo[1]+" tagInfo[2]="+tagInfo[2]);
            LogUtil.i(LoadParamManage.class, "TLVParse buffer["+valueHex+"]");

            switch (tagInfo[0]) {
                case (short) 0x9F06:
                    // arraycopy uses the value's own length, so a value longer than the SDK's AID
                    // array throws IndexOutOfBoundsException; AidLen records the actual length.
                    // The TAC, dDOL, Version and checksum copies below follow the same rule.
                    System.arraycopy(buffer, 0, sAidParam.AID, 0, buffer.length);
                    sAidParam.AidLen =   (byte)buffer.length;
                    break;
                case (short) 0x9F7B:
                    // The value's BCD digits become a decimal string, parsed as a long and clamped
                    // to Integer.MAX_VALUE so the int field cannot wrap. The three EC flags are
                    // set to 1 whenever this tag is present.
                    String Aid_ACC9F7B = BCDHelper.bcdToString(buffer, 0,
                            buffer.length);
                    sAidParam.ucECTSIFlg = 0x01;
                    sAidParam.ucECTSIVal = 0x01;
                    sAidParam.ucECTTLFlg = 0x01;
                    long limit2 = Long.parseLong(Aid_ACC9F7B, 10);
                    if (limit2 > Integer.MAX_VALUE)
                        sAidParam.ulECTTLVal = Integer.MAX_VALUE;
                    else
                        sAidParam.ulECTTLVal = (int) limit2;
                    LogUtil.i(LoadParamManage.class, "[0x9F7B]" + sAidParam.ulECTTLVal);
                    break;
                case (short) 0xDF19:
                    sAidParam.IfContactlessOfflineTransMoneyLimitExist = 0x01;
                    // Same clamp as 9F7B, with the presence flag set first; for example, a parsed
                    // 3000000000 is stored as 2147483647. DF20 and DF21 below work the same way.
                    long limit = Long.parseLong(BCDHelper.bcdToString(buffer,
                            0, buffer.length), 10);
                    if (limit > Integer.MAX_VALUE)
                        sAidParam.ContactlessOfflineTransMoneyLimit = Integer.MAX_VALUE;
                    else
                        sAidParam.ContactlessOfflineTransMoneyLimit = (int) limit;
                    LogUtil.i(LoadParamManage.class, "[0xDF19]" + sAidParam.ContactlessOfflineTransMoneyLimit);
                    break;
                case (short) 0xDF20:
                    sAidParam.IfContactlessTransMoneyLimitExist = 0x01;
                    limit = Long.parseLong(BCDHelper.bcdToString(buffer, 0,
                            buffer.length), 10);
                    if (limit > Integer.MAX_VALUE)
                        sAidParam.ContactlessTransMoneyLimit = Integer.MAX_VALUE;
                    else
                        sAidParam.ContactlessTransMoneyLimit = (int) limit;
                    LogUtil.i(LoadParamManage.class, "[0xDF20]" + sAidParam.ContactlessTransMoneyLimit);
                    break;
                case (short) 0xDF21:
                    sAidParam.IfTermDoCvmMoneyLimitExist = 0x01;
                    limit = Long.parseLong(BCDHelper.bcdToString(buffer, 0,
                            buffer.length), 10);
                    if (limit > Integer.MAX_VALUE)
                        sAidParam.TermDoCvmMoneyLimit = Integer.MAX_VALUE;
                    else
                        sAidParam.TermDoCvmMoneyLimit = (int) limit;
                    LogUtil.i(LoadParamManage.class, "[0xDF21]" + sAidParam.TermDoCvmMoneyLimit);
                    break;
                case (short) 0x9f08:
                case (short) 0x9f09: // 应用版本号
                    // 9F08 and 9F09 both write the Version field, so whichever appears later in
                    // the list wins.
                    System.arraycopy(buffer, 0, sAidParam.Version, 0,
                            buffer.length);
                    break;

                case (short) 0xDF11: // Terminal Action Code – Default

                    System.arraycopy(buffer, 0, sAidParam.TACDefault, 0, buffer.length);
                    break;

                case (short) 0xDF13: // Terminal Action Code – Denial

                    System.arraycopy(buffer, 0, sAidParam.TACDenial, 0, buffer.length);
                    break;

                case (short) 0xDF12: // Terminal Action Code – Online

                    System.arraycopy(buffer, 0, sAidParam.TACOnline, 0, buffer.length);
                    break;
                case (short) 0x9F1B:
                    // Reads the bytes as a big-endian signed binary number, e.g. 00 00 27 10 gives
                    // 10000; Threshold below uses the same conversion.
                    sAidParam.FloorLimit = new BigInteger(buffer).intValue();
                    break;
                case (short) 0xDF14: // dDOL

                    System.arraycopy(buffer, 0, sAidParam.dDOL, 0, buffer.length);
                    break;
                case (short) 0xDF15: // Threshold
                    sAidParam.Threshold = new BigInteger(buffer).intValue();
                    break;
                case (short) 0xdf17: //DF17
                    // The BCD digits are parsed as a decimal byte, e.g. a value byte 0x20 gives
                    // 20; results above 127 make parseByte throw NumberFormatException.
                    sAidParam.TargetPer = Byte.parseByte(
                            BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
                    break;
                case (short) 0xDF16: //DF16
                    sAidParam.MaxTargetPer = Byte.parseByte(
                            BCDHelper.bcdToString(buffer, 0, buffer.length), 10);
                    break;

                case (short) 0xDF01: // SelFlag
                    // Only the first value byte is used; the same holds for DF18.
                    sAidParam.SelFlag = buffer[0];
                    break;

                case (short) 0xDF18: // 是否支持联机密码
                    sAidParam.OnlinePinSpt = buffer[0];
                    break;

                default:
                    break;
            }
            // Jumps to the byte after this value, so the next TLVParse starts at the following
            // tag.
            i = tagInfo[1] + tagInfo[2];
            LogUtil.i(LoadParamManage.class, "TLVParse end i=" + i);
        }
        LogUtil.e(LoadParamManage.class, "save aidParam");
        // These three flags and TermLeastTransLimit are fixed for every loaded application,
        // whatever the input list holds.
        sAidParam.RandTransSel = 0x01;// 0x01： 执行随机交易选择
        sAidParam.VelocityCheck = 0x01;// 0x01： 执行频度检测
        sAidParam.FloorLimitCheck = 0x01;// 0x01：终端执行基底限额检查
        sAidParam.TermLeastTransLimit = 10000;

        // The AID-loaded flag is set before the add call, so it is true even when the core rejects
        // the entry.
        GlobalTransData.getInstance().setAidInit(true);
        return mPosEmv.EmvAddTermSptApp(sAidParam);
    }

    /**
     * Reads consecutive records, each made of two ASCII decimal digits giving a length followed by
     * that many ASCII BIN digits, and adds each record as one exception-file entry. For
     * "06123456", len is 6, tmpBin is "123456" and index ends at 8. isFirst wipes the existing
     * list first, so passing true on a later call of a batch loses the earlier entries.
     */
    public int LoadBINParam(byte[] bcdBinParam, int iLen,
                            boolean isFirst) {
        String debugHex = null;

        if (isFirst) {
            // 初始化黑名单
            mPosEmv.EmvDelAllExceptionFile();
        }
        for (int index = 0; index < iLen;) {
            byte[] tmpLen = new byte[2];
            System.arraycopy(bcdBinParam, index, tmpLen, 0, 2);

            // The two length bytes must be ASCII digits, otherwise parseInt throws
            // NumberFormatException.
            int len = Integer.parseInt(new String(tmpLen, 0, 2));
            index += 2;

            byte[] tmpBin = new byte[len];
            System.arraycopy(bcdBinParam, index, tmpBin, 0, len);
            debugHex = BCDHelper.hex2DebugHexString(tmpLen, 2);
            LogUtil.i(LoadParamManage.class, "binlen: " +debugHex);
            debugHex = BCDHelper.hex2DebugHexString(tmpBin, len);
            LogUtil.i(LoadParamManage.class, "BIN[" + len + "]" + debugHex);

            index += len;

            // Fixed 12-byte entry: BCD digits start at offset 0 and byte 11 holds len / 2, e.g. 3
            // for a 6-digit BIN.
            byte[] bcdBin = new byte[12];

            // The digit count is rounded down to even, so a 7-digit BIN packs only its first 6
            // digits; the converted bytes must fit in the 12-byte entry or arraycopy throws.
            byte[] ptr = BCDHelper.stringToBcd(new String(tmpBin),
                    tmpBin.length / 2 * 2);

            System.arraycopy(ptr, 0, bcdBin, 0, ptr.length);

            // 最后一个字节存放BIN的BCD字节长度
            bcdBin[11] = (byte) (len / 2);

            mPosEmv.EmvAddExceptionFile(bcdBin);

            LogUtil.i(LoadParamManage.class,"index = " + index);
        }

        // Returns 0 whenever the loop finishes; the core's add results are not checked.
        return 0;
    }

    /**
     * Same TLV walk as LoadAIDParam, but it fills a PosEmvCapk. Returns -1 on a bad tag, a value
     * past the array or a modulus over 248 bytes, otherwise the core's add status.
     */
    public int LoadCAPKParam(byte[] capk, int length) {

        String str_CAPK = BCDHelper.hex2DebugHexString(capk, length);
        LogUtil.i(LoadParamManage.class, "CAPK[" + length + "]"+ str_CAPK);

        PosEmvCapk cPos = new PosEmvCapk();

        PosEmvCapk sCapkParam = new PosEmvCapk();

        for (int i = 0; i < length;) {

            short[] tagInfo = AppUtil.TLVParse(capk, i);

            int tagInfoLength = tagInfo == null ? 0 : tagInfo.length;
            LogUtil.i(LoadParamManage.class, "tagInfo.length=" + tagInfoLength);

            if (tagInfo == null || tagInfo.length != 3
                    || capk.length < tagInfo[1] + tagInfo[2])
                return -1;

            byte[] buffer = new byte[tagInfo[2]];
            System.arraycopy(capk, tagInfo[1], buffer, 0, tagInfo[2]);

            String valueHex = StringUtil.toHexString(buffer);

            String tag = StringUtil.toHexString(AppUtil.shortToByte2(tagInfo[0]), false);

            LogUtil.i(LoadParamManage.class, "TLVParse tagInfo[0]=" + tag + " tagInfo[1]=" + tagInfo[1]
                        + " tagInfo[2]=" + tagInfo[2]);
            LogUtil.i(LoadParamManage.class, "TLVParse buffer["+valueHex+"]");

            switch (tagInfo[0]) {
                case (short) 0x9F06:
                    System.arraycopy(buffer, 0, sCapkParam.RID,
                            0, buffer.length);
                    break;

                case (short) 0x9F22:

                    sCapkParam.KeyID = buffer[0];
                    break;

                case (short) 0xDF07: // Arithmetic Indicator

                    sCapkParam.ArithInd = buffer[0];
                    break;

                case (short) 0xDF06: // Hash Arithmetic Indicator

                    sCapkParam.HashInd = buffer[0];
                    break;

                case (short) 0xDF05: // Valid Date

                    // An 8-byte date drops its first two bytes and passes the remaining six ASCII
                    // digits through fromASCIIToBCD into ExpDate. A 4-byte date keeps its last
                    // three bytes unchanged. Any other length leaves ExpDate as constructed.
                    if (tagInfo[2] == 8) {
                        byte[] ptr = new byte[6];
                        System.arraycopy(buffer, 2, ptr, 0, 6);
                        ptr = BCDASCII
                                .fromASCIIToBCD(ptr, 0, 6, false);
                        System.arraycopy(ptr, 0, sCapkParam.ExpDate,
                                0, ptr.length);
                    } else {
                        // 这里判断长度，是否插入两个字节的00
                        if (tagInfo[2] == 4) {
                            byte[] ptr = new byte[3];
                            System.arraycopy(buffer, 1, ptr, 0, 3);
                            System.arraycopy(ptr, 0, sCapkParam.ExpDate,
                                    0, ptr.length);
                        }
                    }

                    break;

                case (short) 0xDF02: // Modul

                    // A modulus longer than 248 bytes aborts the whole key with -1 before anything
                    // is added.
                    if (buffer.length <= 248) {
                        sCapkParam.ModulLen = buffer.length;
                        System.arraycopy(buffer, 0, sCapkParam.Modul,
                                0, buffer.length);
                    } else
                        return -1;

                    break;

                case (short) 0xDF04: // Exponent

                    sCapkParam.ExponentLen = buffer.length;
                    System.arraycopy(buffer, 0, sCapkParam.Exponent, 0,
                            buffer.length);
                    break;

                case (short) 0xDF03: // Check Sum

                    System.arraycopy(buffer, 0, sCapkParam.CheckSum, 0,
                            buffer.length);

                    break;

                default:
                    break;
            }

            i = tagInfo[1] + tagInfo[2];

            LogUtil.i(LoadParamManage.class, "TLVParse end i=" + i);

        }
        // Reached only when every tag parsed, and set before the core reports whether it accepted
        // the key.
        GlobalTransData.getInstance().setCapkInit(true);
        return mPosEmv.EmvAddCapk(sCapkParam);

    }

    /**
     * Each CUPParam.aid_data string is a complete TLV list in hex text for one application. The
     * byte length rounds up, e.g. 7 characters give 3 + 1 = 4 bytes. LoadAIDParam's return value
     * is ignored, so a rejected entry does not stop the others.
     */
    public void writeAid(){
        LogUtil.i(LoadParamManage.class, "writeAid() >> ");
        LoadParamManage load=LoadParamManage.getInstance();
        for(int i=0;i<CUPParam.aid_data.length;i++){
            String aid_tmp= CUPParam.aid_data[i];

            int aid_len=aid_tmp.length()/2+aid_tmp.length()%2;
            byte[] aid_by=new byte[aid_len];
            BCDASCII.fromASCIIToBCD(aid_tmp.getBytes(), 0, aid_tmp.length(), aid_by, 0, false);

            String  aid_str=BCDASCII.bytesToHexString(aid_by, aid_by.length);
            LogUtil.i(LoadParamManage.class, "AID[" + i + "]" + aid_str);

            load.LoadAIDParam(aid_by,aid_len);
        }
        LogUtil.i(LoadParamManage.class, " END writeAid() %%%%%");
    }

    /**
     * Works like writeAid but over CUPParam.ca_data, loading one CA key per string through
     * LoadCAPKParam; the results are ignored here too.
     */
    public void writeCapk(){
        LogUtil.i(LoadParamManage.class, "writeCapk() >> ");
        LoadParamManage load=LoadParamManage.getInstance();
        for(int i=0;i<CUPParam.ca_data.length;i++){
            String ca_tmp= CUPParam.ca_data[i];

            int ca_len=ca_tmp.length()/2+ca_tmp.length()%2;
            byte[] ca_by=new byte[ca_len];
            BCDASCII.fromASCIIToBCD(ca_tmp.getBytes(), 0, ca_tmp.length(), ca_by, 0, false);

            String  ca_str=BCDASCII.bytesToHexString(ca_by, ca_by.length);
            LogUtil.i(LoadParamManage.class, "CAPK[" + i + "]" + ca_str);

            load.LoadCAPKParam(ca_by,ca_len);
        }
        LogUtil.i(LoadParamManage.class, " END writeCapk() %%%%%");
    }
}
