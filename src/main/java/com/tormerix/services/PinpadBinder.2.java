package com.tormerix.services;
import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.PSAM;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;

public class PinpadBinder extends BaseService {

    private SpFunctions spdev = new SpFunctions();
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private int MAXROWS = MAXINDEX/ONEROW;

    /**
     * 批量灌密钥。每条记录54个字符：密钥类型（97 = TRK，98 = TPK，99 = TAK）位于偏移0，
     * 32个字符的密钥数据位于偏移4，16个字符的校验值位于偏移38。
     * @param keys   批量灌密钥数据
     * @return 全部载入成功返回true
     */
    @JavascriptInterface
    private boolean loadKey(String keys) {
        validateW9110();
        if (keys.length() < 55 || keys.length() % (4 + 32 + 2 + 16) != 0) {
            return false;
        }
        LogUtil.i(PinpadBinder.class, "需要载入的密钥数据长度为 :" + keys.length());
        int iRet = 0;
        int index = 0;
        String tempKeys = keys;
        while (index < keys.length()){
            String keyData = keys.substring(index + 4,index + 4 + 32);
            String chkData = keys.substring(index + 4 + 32 + 2,index + 4 + 32 + 2 + 16);
            byte[] temp_key = BCDHelper.stringToBcd(keyData, keyData.length());
            byte[] temp_chk = BCDHelper.stringToBcd(chkData, chkData.length());

            LogUtil.i(PinpadBinder.class,"strData length :" + keyData.length());
            LogUtil.i(PinpadBinder.class,"strChk :" + chkData);

            if (tempKeys.startsWith("97")){
                LogUtil.i(PinpadBinder.class," 准备载入97密钥");
                iRet = spdev.PedWriteTRK(1,temp_key,16,temp_chk);
                LogUtil.i(PinpadBinder.class," iRet97>>>>>>>>>" + iRet);
            }
            if (tempKeys.startsWith("98")){
                LogUtil.i(PinpadBinder.class," 准备载入98密钥");
                iRet = spdev.PedWriteTPK(1,temp_key,16,temp_chk);
                LogUtil.i(PinpadBinder.class,"iRet98>>>>>>>>>" + iRet);
            }

            if (tempKeys.startsWith("99")){
                LogUtil.i(PinpadBinder.class," 准备载入99密钥");
                iRet = spdev.PedWriteTAK(1,temp_key,16,temp_chk);
                LogUtil.i(PinpadBinder.class,"iRet99>>>>>>>>>" + iRet);
            }
            if (iRet != 0){
                return false;
            }

            index = index + 4 + 32 + 2  + 16;
            tempKeys = keys.substring(index,keys.length());

        }

        return true;
    }

    private boolean loadMainKeyWithKcvNew2(int index, String key, String kcv) {
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            byte[] temp_kcv = null;
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            if (index < 0 || index > MAXROWS) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥索引超限[1-" + MAXROWS + "]:"+index, "Master key index overlimit [1-" + MAXROWS + "]:"+index));
            }
            int packKeyLen = key.length() / 2 + key.length() % 2;
            byte[] packKey = new byte[packKeyLen];
            if (kcv != null) {
                temp_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
                int packKeyLen2 = 5;
                packKey = new byte[packKeyLen2];
                packKey[0] = 0x04;
                System.arraycopy(temp_kcv, 0, packKey, 1, 4);
            } else {
                packKey = null;
            }
            byte[] inData = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            String inDataByte = BCDHelper.bcdToString(inData, 0, inData.length);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + inDataByte.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
            if(temp_kcv!=null) {
                String tempkcvByte = BCDHelper.bcdToString(temp_kcv, 0, temp_kcv.length);
                LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + tempkcvByte);
            }
            int iRet = spdev.PedWriteTMK(inData,index, inData.length, packKey);

            if (iRet !=  0){
                LogUtil.i(PinpadBinder.class, "载入主密钥失败");
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            }
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
            }
            return true;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @JavascriptInterface
    private boolean loadProtectKeyNew2(String key) {
        LogUtil.i(PinpadBinder.class, "loadProtectKeyNew");
        byte[] keyValue = null;
        if (key == null) {
            return false;
        }
        keyValue = BCDHelper.stringToBcd(key, key.length());
        int ret = com.tormerix.services.PinpadBinder.this.LoadKeyI(0, 0, 2, 64, keyValue.length, keyValue, 0, null);

        LogUtil.e(PinpadBinder.class, "loadProtectKeyNewTMK" + " [ret] = " + ret);
        if (ret == 0) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
            }
            return true;
        } else {
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        }

    }

    private boolean loadSnk() {
        LogUtil.i(PinpadBinder.class, "loadSnk");
        String snk = KeyTools.GetKeyString(1, 16);
        validateNull(snk, "key");
        byte[] inData = BCDHelper.stringToBcd(snk, snk.length());
        LogUtil.i(PinpadBinder.class, "AIDLsnk长度为:" + snk.length());
        String inDataByte = BCDHelper.bcdToString(inData, 0, inData.length);
        LogUtil.i(PinpadBinder.class, "AIDLsnkbyte长度为:" + inDataByte.length());
        boolean ret = com.tormerix.services.PinpadBinder.this.LoadKeySM4(0, 0, 6, 64, inData.length, inData, 0, new byte[5]);
        if (ret) {
            LogUtil.e(PinpadBinder.class, "序列号密钥载入成功！");
            try {
                validateSdkVersion("2.1.26_20170608");
                mPosSecManager.PedSetWriteKeyResult(1, 0);
            } catch (Exception e) {
            }
        } else {
            LogUtil.e(PinpadBinder.class, "序列号密钥载入失败！");
        }
        return ret;
    }

    private boolean loadTlk(int index, String pwData) {
        LogUtil.i(PinpadBinder.class, "loadTlk");
        if (pwData == null) {
            return false;
        }
        validateNull(pwData, "key");
        byte[] inData = BCDHelper.stringToBcd(pwData, pwData.length());
        LogUtil.i(PinpadBinder.class, "AIDLtlk索引为:" + index);
        LogUtil.i(PinpadBinder.class, "AIDLtlk长度为:" + pwData.length());
        String inDataByte = BCDHelper.bcdToString(inData, 0, inData.length);
        LogUtil.i(PinpadBinder.class, "AIDLtlkbyte长度为:" + inDataByte.length());
        int iRet = spdev.PedWriteTMK(inData, 61, inData.length);
        if (iRet != 0){
            LogUtil.i(PinpadBinder.class, "载入主密钥失败" + " " + iRet);
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        }
        KeyTools.SaveKey(index, 1, pwData);
        try {
            mPosSecManager.SysSetWriteKeyResult(0);
        } catch (Exception e) {
        }
        return true;
    }

    private boolean loadTlkSM4(int index, String pwData) {
        LogUtil.i(PinpadBinder.class, "loadTlkSM4");
        if (pwData == null) {
            return false;
        }
        validateNull(pwData, "key");
        byte[] inData = BCDHelper.stringToBcd(pwData, pwData.length());
        LogUtil.i(PinpadBinder.class, "AIDLtlk索引为:" + index);
        LogUtil.i(PinpadBinder.class, "AIDLtlk长度为:" + pwData.length());
        String inDataByte = BCDHelper.bcdToString(inData, 0, inData.length);
        LogUtil.i(PinpadBinder.class, "AIDLtlkbyte长度为:" + inDataByte.length());
        int iRet = spdev.PedWriteTMKSM4(inData, 61, inData.length);
        if (iRet != 0){
            LogUtil.i(PinpadBinder.class, "载入主密钥失败" + " " + iRet);
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        }
        KeyTools.SaveKey(index, 1, pwData);
        try {
            mPosSecManager.SysSetWriteKeyResult(0);
        } catch (Exception e) {
        }
        return true;
    }

    @JavascriptInterface
    private boolean loadWorkKeyBytes(int mkIndex, int keyUsage, int checkMode, byte[] keyData, byte[] checkData) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + " tmkid = " + mkIndex + " keytype = " + keyUsage + " keyid = " + checkMode);
        int iRef;
        boolean flag = false;
        validateW9110();
        if (keyData == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能为null", "KeyValue cannot be null"));
        }
        byte[] tempParam = new byte[5];
        if (checkData != null) {
            tempParam[0] = 0x04;
            System.arraycopy(checkData, 0, tempParam, 1, 4);

            String bufIn = BCDHelper.hex2DebugHexString(keyData, keyData.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + "[bufIn] length:" + bufIn.length());
            String bufchk = BCDHelper.hex2DebugHexString(tempParam, tempParam.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + "[bufchk]:" + bufchk);
            iRef = spdev.PedWriteKey(keyUsage, checkMode, mkIndex, keyData, 1, tempParam);
        } else {
            String bufIn = BCDHelper.hex2DebugHexString(keyData, keyData.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + "[bufIn] length:" + bufIn.length());
            iRef = spdev.PedWriteKey(keyUsage, checkMode, mkIndex, keyData, 0,checkData);
        }
        LogUtil.i(PinpadBinder.class, "loadWorkKeyBytes" + "[iRet]:" + iRef);
        if (iRef == 0) {
            flag = true;
        }
        return flag;
    }

    @JavascriptInterface
    private byte[] mac(String input) throws Exception {
        if (input.length() % 2 != 0) {
            int APLength = input.length();
            LogUtil.i(PinpadBinder.class, "传入计算mac的数据长度为 " + APLength + "非整数，需要补齐");
            input = input + '0';
        }
        LogUtil.i(PinpadBinder.class, "传入计算mac的数据为 " +input);
        return mac(BCDHelper.stringToBcd(input, input.length()));
    }

    @JavascriptInterface
    private byte[] mac(String input, int mkIndex) throws Exception {
        if (input.length() % 2 != 0) {
            int APLength = input.length();
            LogUtil.i(PinpadBinder.class, "传入计算mac的数据长度为 " + APLength + "非整数，需要补齐");
            input = input + '0';
        }
        return mac(BCDHelper.stringToBcd(input, input.length()),mkIndex);
    }

    @JavascriptInterface
    private byte[] mac(byte[] code) throws Exception {
        byte[] databuf = null;
        int num = (code.length + 8 - 1) / 8;
        int n = 0;
        for (int i = 0; i < num; i++) {
            byte[] data = new byte[8];
            if (i != num - 1) {
                System.arraycopy(code, n, data, 0, 8);
                n += 8;
            } else {
                System.arraycopy(code, n, data, 0, code.length - n);
            }
            if (i != 0) {
                databuf = PSAM.XOR(databuf, data);
            } else {
                databuf = data;
            }
        }
        System.out.println("TM2--edate:" + PSAM.bytes2HexString(databuf));

        byte[] data = PSAM.subByte(databuf, databuf.length - 8, databuf.length);

        data = PSAM.bytes2HexString(data).getBytes();
        System.out.println("TM2:" + PSAM.bytes2HexString(data));

        String indate = PSAM.bytes2HexString(PSAM.subByte(data, 0, 8));
        System.out.println("TM3:" + indate);

        String idate = encryptData(3, indate);
        System.out.println("TM4--das:" + idate);
        byte[] encData = PSAM.hexString2Bytes(idate);
        System.out.println("TM4:" + PSAM.bytes2HexString(encData));

        encData = PSAM.XOR(encData, PSAM.subByte(data, 8, 16));
        idate = encryptData(3, PSAM.bytes2HexString(encData));
        System.out.println("TM5:" + idate);

        return PSAM.subByte(idate.getBytes(), 0, 8);
    }

    @JavascriptInterface
    private byte[] mac(byte[] code, int mkIndex) throws Exception {
        byte[] databuf = null;
        int num = (code.length + 8 - 1) / 8;
        int n = 0;
        for (int i = 0; i < num; i++) {
            byte[] data = new byte[8];
            if (i != num - 1) {
                System.arraycopy(code, n, data, 0, 8);
                n += 8;
            } else {
                System.arraycopy(code, n, data, 0, code.length - n);
            }
            if (i != 0) {
                databuf = PSAM.XOR(databuf, data);
            } else {
                databuf = data;
            }
        }
        System.out.println("TM2--edate:" + PSAM.bytes2HexString(databuf));

        byte[] data = PSAM.subByte(databuf, databuf.length - 8, databuf.length);

        data = PSAM.bytes2HexString(data).getBytes();
        System.out.println("TM2:" + PSAM.bytes2HexString(data));

        String indate = PSAM.bytes2HexString(PSAM.subByte(data, 0, 8));
        System.out.println("TM3:" + indate);

        System.out.println("encryptDataByindex" + ":"  + "[index] = " + mkIndex + " [data] = " + indate);
        String idate = encryptDataByindex(mkIndex, indate);
        System.out.println("TM4--das:" + idate);
        byte[] encData = PSAM.hexString2Bytes(idate);
        System.out.println("TM4:" + PSAM.bytes2HexString(encData));

        encData = PSAM.XOR(encData, PSAM.subByte(data, 8, 16));
        idate = encryptDataByindex(mkIndex, PSAM.bytes2HexString(encData));
        System.out.println("TM5:" + idate);

        return PSAM.subByte(idate.getBytes(), 0, 8);
    }

    private byte[] macSM4(String input) {
        LogUtil.i(PinpadBinder.class, "唯一标识计算数据  "+input);
        return macSM4(input.getBytes());
    }

    private byte[] macSM4(String input, int mkIndex) throws Exception {
        if (input.length() % 2 != 0) {
            int APLength = input.length();
            LogUtil.i(PinpadBinder.class, "传入计算macSM4的数据长度为 " + APLength + "非整数，需要补齐");
            input = input + '0';
        }
        return macSM4(BCDHelper.stringToBcd(input, input.length()),mkIndex);
    }

    private byte[] macSM4(byte[] code) {
        String bufIn = BCDHelper.bcdToString(code, 0, code.length);
        LogUtil.i(PinpadBinder.class, "唯一标识计算数据bytes  "+bufIn);
        int num = (code.length + 16 - 1) / 16;
        int n = 0;
        byte[] datat = null;
        for (int i = 0; i < num; i++) {
            byte[] data = new byte[16];
            if (i != num - 1) {
                System.arraycopy(code, n, data, 0, 16);
                n += 16;
            } else {
                System.arraycopy(code, n, data, 0, code.length - n);
            }
            if (i != 0) {
                datat = PSAM.XOR(datat, data);
            } else {
                datat = data;
            }
        }
        System.out.println("TM2--edate:" + PSAM.bytes2HexString(datat));
        byte[] data = PSAM.subByte(datat, 0, 16);

        data = PSAM.bytes2HexString(data).getBytes();
        System.out.println("TM2:" + PSAM.bytes2HexString(data));

        String indate = PSAM.bytes2HexString(PSAM.subByte(data, 0, 16));
        System.out.println("TM3:" + indate);

        String idate = encryptDataBySnKey(indate);
        System.out.println("TM4--das:" + idate);
        byte[] encData = PSAM.hexString2Bytes(idate);
        System.out.println("TM4:" + PSAM.bytes2HexString(encData));

        encData = PSAM.XOR(encData, PSAM.subByte(data, 16, 32));
        idate = encryptDataBySnKey(PSAM.bytes2HexString(encData));
        System.out.println("TM5:" + idate);
        return PSAM.subByte(idate.getBytes(), 0, 8);
    }

    private byte[] macSM4(byte[] code, int mkIndex) throws Exception {
        String bufIn = BCDHelper.bcdToString(code, 0, code.length);
        LogUtil.i(PinpadBinder.class, "唯一标识计算数据bytes  "+bufIn);
        int num = (code.length + 16 - 1) / 16;
        int n = 0;
        byte[] datat = null;
        for (int i = 0; i < num; i++) {
            byte[] data = new byte[16];
            if (i != num - 1) {
                System.arraycopy(code, n, data, 0, 16);
                n += 16;
            } else {
                System.arraycopy(code, n, data, 0, code.length - n);
            }
            if (i != 0) {
                datat = PSAM.XOR(datat, data);
            } else {
                datat = data;
            }
        }
        System.out.println("TM2--edate:" + PSAM.bytes2HexString(datat));
        byte[] data = PSAM.subByte(datat, 0, 16);

        data = PSAM.bytes2HexString(data).getBytes();
        System.out.println("TM2:" + PSAM.bytes2HexString(data));

        String indate = PSAM.bytes2HexString(PSAM.subByte(data, 0, 16));
        System.out.println("TM3:" + indate);

        String idate = encryptDataByindex(mkIndex, indate);
        System.out.println("TM4--das:" + idate);
        byte[] encData = PSAM.hexString2Bytes(idate);
        System.out.println("TM4:" + PSAM.bytes2HexString(encData));

        encData = PSAM.XOR(encData, PSAM.subByte(data, 16, 32));
        idate = encryptDataByindex(mkIndex, PSAM.bytes2HexString(encData));
        System.out.println("TM5:" + idate);
        return PSAM.subByte(idate.getBytes(), 0, 8);
    }
}
