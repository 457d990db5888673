package com.tormerix.services;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DES;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SMS4;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

import java.util.ArrayList;
import java.util.List;

public class PinpadBinder extends BaseService {
    private SpFunctions spdev = new SpFunctions();
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private String CLICK = "android.intent.action.CLICK";
    private static final int[] keyTypes;


    /**
     * Copies inData into outData, then rearranges its 8-byte blocks in the order
     * given by the ASCII digits of PedRandom (indexes 9 and above 10 are skipped).
     *
     * @param outData
     * @param inData
     * @param PedRandom
     */
    @JavascriptInterface
    private void switchFixToRandomBytes(byte[] outData, byte[] inData, byte[] PedRandom) {
        LogUtil.i(PinpadBinder.class, "switchFixToRandomBytes");
        String aucdacRamdom = BCDHelper.hex2DebugHexString(PedRandom, PedRandom.length);
        LogUtil.i(PinpadBinder.class,"random>>>" + aucdacRamdom);
        System.arraycopy(inData, 0, outData, 0, inData.length);
        aucdacRamdom = BCDHelper.hex2DebugHexString(outData, outData.length);
        LogUtil.i(PinpadBinder.class,"step1>>>" + aucdacRamdom);
        for (int i = 0; i < PedRandom.length; i++) {
            if (i == 9 || i > 10) {
                continue;
            }
            LogUtil.i(PinpadBinder.class,"i = " + i + " random[i] = " + PedRandom[i]);
            // digit '0' maps to the last block
            int pos = PedRandom[i] - 0x30 != 0 ? (PedRandom[i] - 0x30 - 1) * 8 : 8 * 9;
            int logPos = (PedRandom[i] - 0x30 - 1) * 8;
            LogUtil.i(PinpadBinder.class,"pos = " + logPos);
            System.arraycopy(inData, pos, outData, 8 * i, 8);
        }
    }

    @JavascriptInterface
    public void ClosePinpad() {
        mPosSecManager.PedCancelPinBlock();
    }

    @JavascriptInterface
    public PosByteArray GM_RAW(byte[] pucIn) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmTransmitData(pucIn, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_RAW接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    @JavascriptInterface
    public PosByteArray GM_SM2_Decrypt(byte[] pucKeyInfo, byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Decrypt(pucKeyInfo, pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Decrypt接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    @JavascriptInterface
    public PosByteArray GM_SM2_Digest(byte[] pucPublicKey, byte[] pucID, byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Digest(pucPublicKey, pucID, pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Digest接口不支持或不存在，请确认设备是否有国密芯片");
        }

        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    @JavascriptInterface
    public PosByteArray GM_SM2_Encrypt(byte[] pucKeyInfo, byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Encrypt(pucKeyInfo, pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Encrypt接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    @JavascriptInterface
    public PosByteArray GM_SM2_Sign(byte[] pucKeyInfo, byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Sign(pucKeyInfo, pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Sign接口不支持或不存在，请确认设备是否有国密芯片");
        }
        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }

    @JavascriptInterface
    public boolean GM_SM2_Verify(byte[] pucKeyInfo, byte[] pucData, byte[] pucIn) {
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM2Verify(pucKeyInfo, pucData, pucIn);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM2_Verify接口不支持或不存在，请确认设备是否有国密芯片");
        }
        return ret == 0;
    }

    @JavascriptInterface
    public PosByteArray GM_SM3_Digest(byte[] pucData) {
        PosByteArray pucOut = new PosByteArray();
        int ret = -1;
        try {
            ret = mPosSecManager.GmSM3Digest(pucData, pucOut);
        } catch (Exception e) {
            LogUtil.e(PinpadBinder.class, "GM_SM3_Digest接口不支持或不存在，请确认设备是否有国密芯片");
        }

        if (ret != 0) {
            return null;
        } else {
            return pucOut;
        }
    }


    /*没有权限校验**/
    @JavascriptInterface
    public boolean LoadKey(int in_keyTypedst, int dstindex, int initkey, int srcIndex, int srcKeyLen, byte[] initkeyOut, int algMode, byte[] checkValue) {
        byte[] initkeyOutWithLen = new byte[5];
        int ret = -1;
        boolean result;
        LogUtil.i(PinpadBinder.class, "LoadKey:");
        LogUtil.i(PinpadBinder.class, "srcKeyType:" + in_keyTypedst + " srcKeyIdx:" + dstindex + " dstKeyType:" + initkey + " dstKeyIdx:" + srcIndex + " dstKeyLen:" + srcKeyLen + " bufIn:" + BCDHelper.hex2DebugHexString(initkeyOut, initkeyOut.length));
        LogUtil.i(PinpadBinder.class, "mode:" + algMode);

        validateInclude(in_keyTypedst, "srcKeyType", keyTypes);
        validateInclude(initkey, "dstKeyType", keyTypes);
        if (checkValue != null) {
            LogUtil.i(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkValue, checkValue.length));
            initkeyOutWithLen[0] = 4;
            System.arraycopy(checkValue, 0, initkeyOutWithLen, 1, 4);
        }
        ret = (spdev.PedWriteKey(in_keyTypedst, dstindex, initkey, srcIndex, 0x00, srcKeyLen, initkeyOut, algMode, initkeyOutWithLen));
        if (ret == 0) {
            result = true;
            LogUtil.i(PinpadBinder.class, "LoadKey:true");
        } else {
            result = false;
            LogUtil.i(PinpadBinder.class, "LoadKey:false " + ret);
        }
        return result;
    }

    @JavascriptInterface
    public int LoadKeyI(int in_keyTypedst, int dstindex, int initkey, int srcIndex, int srcKeyLen, byte[] initkeyOut, int algMode, byte[] checkValue) {
        byte[] initkeyOutWithLen = new byte[5];
        int ret = -1;
        LogUtil.i(PinpadBinder.class, "LoadKey:");
        LogUtil.i(PinpadBinder.class, "srcKeyType:" + in_keyTypedst + " srcKeyIdx:" + dstindex + " dstKeyType:" + initkey + " dstKeyIdx:" + srcIndex + " dstKeyLen:" + srcKeyLen + " bufIn:" + BCDHelper.hex2DebugHexString(initkeyOut, initkeyOut.length));
        LogUtil.i(PinpadBinder.class, "mode:" + algMode);

        validateInclude(in_keyTypedst, "srcKeyType", keyTypes);
        validateInclude(initkey, "dstKeyType", keyTypes);
        if (checkValue != null) {
            LogUtil.i(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkValue, checkValue.length));
            initkeyOutWithLen[0] = 4;
            System.arraycopy(checkValue, 0, initkeyOutWithLen, 1, 4);
        }

        ret = (spdev.PedWriteKey(in_keyTypedst, dstindex, initkey, srcIndex, 0x00, srcKeyLen, initkeyOut, algMode, initkeyOutWithLen));

        return ret;
    }

    @JavascriptInterface
    public boolean LoadKeySM4(int in_keyTypedst, int dstindex, int initkey, int srcIndex, int srcKeyLen, byte[] initkeyOut, int algMode, byte[] checkValue) {
        byte[] initkeyOutWithLen = new byte[5];
        int ret = -1;
        boolean result;
        LogUtil.i(PinpadBinder.class, "LoadKey:");
        LogUtil.i(PinpadBinder.class, "srcKeyType:" + in_keyTypedst + " srcKeyIdx:" + dstindex + " dstKeyType:" + initkey + " dstKeyIdx:" + srcIndex + " dstKeyLen:" + srcKeyLen + " bufIn:" + BCDHelper.hex2DebugHexString(initkeyOut, initkeyOut.length));
        LogUtil.i(PinpadBinder.class, "mode:" + algMode);

        validateInclude(in_keyTypedst, "srcKeyType", keyTypes);
        validateInclude(initkey, "dstKeyType", keyTypes);

        if (checkValue != null) {
            LogUtil.i(PinpadBinder.class, "aucCheckBufIn:" + BCDHelper.hex2DebugHexString(checkValue, checkValue.length));
            initkeyOutWithLen[0] = 4;
            System.arraycopy(checkValue, 0, initkeyOutWithLen, 1, 4);
        }
        ret = (spdev.PedWriteKey(in_keyTypedst, dstindex, initkey, srcIndex, 32, srcKeyLen, initkeyOut, algMode, initkeyOutWithLen));
        if (ret == 0) {
            result = true;
            LogUtil.i(PinpadBinder.class, "LoadKey:true");
        } else {
            result = false;
            LogUtil.i(PinpadBinder.class, "LoadKey:false " + ret);
        }
        return result;
    }

    @JavascriptInterface
    public boolean OwnerPermission(int area, int mkid, int type) {
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(type, "keyType", keyTypes);
        List<Object> objects = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, type, mkid), type);
        if (objects != null && objects.size() > 0) {
            if (!objects.contains(GlobalTransData.getInstance().vData.appPackageName)) {
                String packName = GlobalTransData.getInstance().vData.appPackageName;
                LogUtil.e(PinpadBinder.class, "[area] " + area + " [mkid] " + mkid + " [keyType] " + type + "密钥owner设置，不包含" + packName);
                return false;
            }
        }
        return true;
    }

    @JavascriptInterface
    public void PinBeepStart() {
        androidContext.sendBroadcast(new Intent(CLICK));
    }

    @JavascriptInterface
    public boolean UpdateMainKeyByArea(int area, int mkid, String key) throws Exception {

        boolean result;
        LogUtil.i(PinpadBinder.class, "UpdateMainKeyByArea");
        validateNull(key, "key");
        String test = KeyTools.GetKeyString(getKeyIndex(area, 2, mkid), 2);
        if (test == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥未载入,无法update,第一次写入明文请使用loadMainKeyByArea接口", "The main key is unloaded, unable to update, and the first time it is written in clear, please use the loadMainKeyByArea interface"));
        }
        LogUtil.i(PinpadBinder.class, "待更新key为  " + key);
        if (test.startsWith("havetlk")) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("此接口无法支持存在顶层TLK情况下的TMK更新", "This interface cannot support TMK updates with top-level TLK"));
        }
        String tmkWithoutCheck = DES.DES_3_ECB(key, test, 1);
        result = loadMainKeyByArea(area, mkid, tmkWithoutCheck);
        return result;
    }

    @JavascriptInterface
    public boolean UpdateMainKeySM4ByArea(int area, int mkid, String key) throws Exception {
        boolean result;
        LogUtil.i(PinpadBinder.class, "UpdateMainKeySM4ByArea");

        validateNull(key, "key");
        validateEqual(key.length(), "key.length()", 32);

        String test = KeyTools.GetKeyString(getKeyIndex(area, 2, mkid), 2);
        if (test == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥未载入,无法update,第一次写入明文请使用loadMainKeyByArea接口", "The main key is unloaded, unable to update, and the first time it is written in clear, please use the loadMainKeyByArea interface"));
        }
        LogUtil.i(PinpadBinder.class, "待更新key为  " + key);

        if (test.startsWith("havetlk")) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("此接口无法支持存在顶层TLK情况下的TMK更新", "This interface cannot support TMK updates with top-level TLK"));
        }
        byte[] tmkWithoutCheck = SMS4.decodeSMS4(BCDHelper.stringToBcd(key, key.length()), BCDHelper.stringToBcd(test, test.length()));
        result = loadMainKeySM4ByArea(area, mkid, BCDHelper.bcdToString(tmkWithoutCheck, 0, tmkWithoutCheck.length));
        return result;
    }

    @JavascriptInterface
    public boolean addKeyOwner(int area, int mkid, int keyType, String packageName) {
        validateNull(packageName, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(keyType, "keyType", keyTypes);
        List<Object> objects = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, keyType, mkid), keyType);
        if (objects != null) {
            if (!objects.contains(packageName)) {
                objects.add(packageName);
            }
        } else {
            objects = new ArrayList<>();
            objects.add(packageName);
        }
        return KeyTools.SaveKeyOwner(getKeyIndex(area, keyType, mkid), keyType, objects);

    }

    @JavascriptInterface
    public String calcMAC(String pszData, final int algMode) throws Exception {
        validateW9110();
        if (pszData == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        } else if (!(algMode == 0 || algMode == 1 || algMode == 2 || algMode == 3)) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误", "MAC encryption mode error"));
        }
        String result;
        if (algMode == 3) {
            byte[] bcdMac = mac(pszData);
            LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(bcdMac, bcdMac.length));
            result = BCDHelper.bcdToString(bcdMac, 0, bcdMac.length);
        } else {
            byte[] mac = new byte[16];
            byte[] bcdResult = new byte[8];

            byte[] byteDeta = new byte[pszData.length() / 2 + pszData.length() % 2];
            byte[] byteData1 = pszData.toString().getBytes();
            byteDeta = BCDASCII.fromASCIIToBCD(byteData1, 0, byteData1.length, false);
            spdev.PedGetMac(2, byteDeta.length, byteDeta, mac, algMode);
            System.arraycopy(mac, 0, bcdResult, 0, 8);
            LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(bcdResult, bcdResult.length));
            result = BCDHelper.bcdToString(bcdResult, 0, bcdResult.length);
        }
        return result;
    }

    @JavascriptInterface
    public String calcMAC(String pszData, final int algMode, int index) throws Exception {
        validateW9110();
        if (pszData == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        } else if (!(algMode == 0 || algMode == 1 || algMode == 2 || algMode == 3)) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误", "MAC encryption mode error"));
        }

        if (algMode == 3) {
            try {
                byte[] bcdMAC = mac(pszData, index);
                return BCDHelper.bcdToString(bcdMAC, 0, bcdMAC.length);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            byte[] mac = new byte[16];
            byte[] bcdResult = new byte[8];
            byte[] byteDeta = new byte[pszData.length() / 2 + pszData.length() % 2];
            byte[] byteData1 = pszData.toString().getBytes();
            byteDeta = BCDASCII.fromASCIIToBCD(byteData1, 0, byteData1.length, false);
            spdev.PedGetMac(index, byteDeta.length, byteDeta, mac, algMode);
            System.arraycopy(mac, 0, bcdResult, 0, 8);
            LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(bcdResult, bcdResult.length));
            return BCDHelper.bcdToString(bcdResult, 0, bcdResult.length);
        }
    }
}
