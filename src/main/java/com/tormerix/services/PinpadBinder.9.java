package com.tormerix.services;
import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;

public class PinpadBinder extends BaseService {
    private SpFunctions spdev = new SpFunctions();
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();

    @JavascriptInterface
    public boolean loadPinKeyByArea(int area, int mkid, String keyValue,
                                    String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKeyByArea");
        if (area == 0) {
            return loadPinKeyNew(mkid, keyValue, keyCheck);
        }

        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));

        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!LoadTmkOfArea(area, mkid)) {
            return false;
        }
        byte[] bufIn = null;
        byte[] bufchk = null;
        if (keyCheck != null) {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            if (!LoadKey(2, 62, 3, 62, bufIn.length, bufIn, 1, bufchk))
                return false;

        } else {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            if (!LoadKey(2, 62, 3, 62, bufIn.length, bufIn, 0, new byte[5]))
                return false;
        }
        addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().vData.appPackageName);
        //保存keyvalue
        return KeyTools.SaveKey(getKeyIndex(area, 3, mkid), 3, keyValue);
    }

    @JavascriptInterface
    public boolean loadPinKeyBytes(byte[] bufIn, byte[] bufchk) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKeyBytes");
        validateW9110();
        if (bufIn == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
        }
        int iRet = 0;
        byte[] check = new byte[5];
        if (bufchk != null) {
            check[0] = 0x04;
            System.arraycopy(bufchk, 0, check, 1, 4);
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            temp = BCDHelper.hex2DebugHexString(check, check.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + temp);
            iRet = spdev.PedWriteTPK(1, bufIn, bufIn.length, check);
        } else {
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            iRet = spdev.PedWriteTPK(1, bufIn, bufIn.length, null);
        }
        LogUtil.i(PinpadBinder.class, "loadPinKey[iRet]:" + iRet);
        return (iRet == 0);
    }

    @JavascriptInterface
    public boolean loadPinKeyBytesNew(int mkid, byte[] bufIn, byte[] bufchk) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKeyBytes");
        validateW9110();
        if (bufIn == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
        }
        int iRet = 0;
        byte[] check = new byte[5];
        if (bufchk != null) {
            check[0] = 0x04;
            System.arraycopy(bufchk, 0, check, 1, 4);
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            temp = BCDHelper.hex2DebugHexString(check, check.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + temp);
            iRet = spdev.PedWriteTPK(mkid, getKeyIndex(3, mkid), bufIn, bufIn.length, check);
        } else {
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            iRet = spdev.PedWriteTPK(mkid, getKeyIndex(3, mkid), bufIn, bufIn.length, null);
        }
        LogUtil.i(PinpadBinder.class, "loadPinKey[iRet]:" + iRet);
        return (iRet == 0);
    }

    @JavascriptInterface
    public boolean loadPinKeyBytesSM4New(int mkid, byte[] bufIn, byte[] bufchk) {
        LogUtil.i(PinpadBinder.class, "loadPinKeyBytes");
        validateW9110();
        validateNull(bufIn, "keyValue");
        int iRet = 0;
        byte[] check = new byte[5];
        if (bufchk != null) {
            check[0] = 0x04;
            System.arraycopy(bufchk, 0, check, 1, 4);
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            temp = BCDHelper.hex2DebugHexString(check, check.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + temp);
            iRet = spdev.PedWriteTPKSM4(mkid, getKeyIndex(3, mkid), bufIn, bufIn.length, check);
        } else {
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            iRet = spdev.PedWriteTPKSM4(mkid, getKeyIndex(3, mkid), bufIn, bufIn.length, null);
        }
        LogUtil.i(PinpadBinder.class, "loadPinKey[iRet]:" + iRet);
        return (iRet == 0);
    }

    @JavascriptInterface
    public boolean loadPinKeyNew(int mkid, String keyValue, String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        if (keyCheck != null) {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            byte[] bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            return loadPinKeyBytesNew(mkid, bufIn, bufchk);
        } else {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            return loadPinKeyBytesNew(mkid, bufIn, null);
        }
    }

    @JavascriptInterface
    public boolean loadPinKeySM4ByArea(int area, int mkid, String keyValue,
                                       String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKeyByArea");
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!LoadTmkSM4OfArea(area, mkid)) {
            return false;
        }
        byte[] bufIn = null;
        byte[] bufchk = null;
        if (keyCheck != null) {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            if (!LoadKeySM4(2, 62, 3, 62, bufIn.length, bufIn, 1, bufchk))
                return false;
        } else {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            if (!LoadKeySM4(2, 62, 3, 62, bufIn.length, bufIn, 0, new byte[5]))
                return false;
        }
        addKeyOwner(area, mkid, 3, GlobalTransData.getInstance().vData.appPackageName);
        return KeyTools.SaveKey(getKeyIndex(area, 3, mkid), 3, keyValue);
    }

    @JavascriptInterface
    public boolean loadPinKeySM4New(int mkid, String keyValue, String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKey");
        validateW9110();
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能被2整除", "KeyValue cannot be divisible by 2"));
        }
        if (keyCheck != null) {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            byte[] bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            return loadPinKeyBytesSM4New(mkid, bufIn, bufchk);
        } else {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            return loadPinKeyBytesSM4New(mkid, bufIn, null);
        }
    }

    @JavascriptInterface
    public boolean loadProtectKey(String keyValue) {
        try {
            LogUtil.i(PinpadBinder.class, "loadProtectKey");
            validateW9110();
            if (keyValue == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
            }
            byte[] keyBuf = new byte[keyValue.length() / 2 + keyValue.length() % 2];
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            int iRet = spdev.PedWriteProtectKeyWithoutKcv(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadProtectKey " + iRet);
            if (iRet == 0) {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @JavascriptInterface
    public boolean loadProtectKeyByArea(int area, String keyValue) {
        LogUtil.i(PinpadBinder.class, "loadProtectKeyByArea");
        if (area == 0) {
            return loadProtectKeyNew2(keyValue);
        }
        validateNull(keyValue, "keyValue");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        return loadTlk(area, keyValue);
    }

    @JavascriptInterface
    public boolean loadProtectKeyNew(String keyValue) {
        try {
            LogUtil.i(PinpadBinder.class, "loadProtectKeyNew");
            validateW9110();
            if (keyValue == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
            }
            String snKey = null;
            try {
                snKey = KeyTools.GetKeyString(1, 16);
            } catch (Exception e) {

            }
            if (snKey != null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("存在SN序列号密钥，无法使用此接口，请使用第三套ByArea密钥接口替代!", "With the SN serial number key, this interface cannot be used. Please use the " +
                        "third set of ByArea key interface instead!"));
            } else {
                byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
                int iRet = LoadKeyI(0, 0, 1, 1, bufIn.length, bufIn, 0, null);
                LogUtil.e(PinpadBinder.class, "loadProtectKeyNew [ret] = " + iRet);
                if (iRet == 0) {
                    try {
                        mPosSecManager.SysSetWriteKeyResult(0);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (iRet == 65223) {
                    LogUtil.e(PinpadBinder.class, "原来设备存在TLK，准备执行format操作");
                    format();
                    return loadProtectKeyNew(keyValue);
                }
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @JavascriptInterface
    public boolean loadProtectKeySM4ByArea(int area, String keyValue) {
        LogUtil.i(PinpadBinder.class, "loadProtectKeyByArea");
        validateNull(keyValue, "keyValue");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateEqual(keyValue.length(), "keyValue长度", 32);
        return loadTlkSM4(area, keyValue);
    }

    @JavascriptInterface
    public boolean loadProtectKeySM4New(String keyValue) {
        try {
            LogUtil.i(PinpadBinder.class, "loadProtectKeyNew");
            validateW9110();
            if (keyValue == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
            }
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            if (LoadKeySM4(0, 0, 1, 1, bufIn.length, bufIn, 0, null)) {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @JavascriptInterface
    public boolean loadSM4KeyWithoutEncrypt(int keyIndex, byte[] keyValue) {
        LogUtil.i(PinpadBinder.class, "loadSM4KeyWithoutEncrypt");
        validateW9110();
        validateNull(keyValue, "keyValue");
        // the key is plaintext here, so only its length is logged
        LogUtil.i(PinpadBinder.class, "loadSM4KeyWithoutEncrypt[bufIn] length:" + keyValue.length);
        int iRet = spdev.PedWriteSM4(keyIndex, keyValue, keyValue.length);
        LogUtil.i(PinpadBinder.class, "loadSM4KeyWithoutEncrypt[iRet]:" + iRet);
        return (iRet == 0);
    }

    public boolean loadSnKey(String snKey) {
        try {
            if (snKey == null || snKey.length() % 16 != 0) {
                LogUtil.e(PinpadBinder.class, "序列号密钥格式错误！");
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("序列号密钥格式错误！", "Key format error of serial number!"));
            }
            byte[] bufIn = BCDHelper.stringToBcd(snKey, snKey.length());
            byte[] check = new byte[5];
            if (LoadKeySM4(0, 0, 6, 64, bufIn.length, bufIn, 0, check)) {
                LogUtil.e(PinpadBinder.class, "序列号密钥载入成功！");
                try {
                    validateSdkVersion("2.1.26_20170608");
                    mPosSecManager.PedSetWriteKeyResult(1, 0);
                } catch (Exception e) {
                }
                KeyTools.SaveKey(1, 16, snKey);
                return true;
            }
            LogUtil.e(PinpadBinder.class, "序列号密钥载入失败！");
            return false;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    /**
     * 下载TD密钥，写入索引为1的位置
     *
     * @param keyValue keyvalue的16进制字符串
     * @param keyCheck keyCheck的16进制字符串，可为空
     * @return boolean
     * @throws Exception keyValue为null或长度为奇数时
     */
    @JavascriptInterface
    public boolean loadTDKey(String keyValue, String keyCheck) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadEncKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        if (keyCheck != null) {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            byte[] bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            return loadTDKeyBytes(bufIn, bufchk);
        } else {
            byte[] bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            return loadTDKeyBytes(bufIn, null);
        }
    }

    @JavascriptInterface
    public boolean loadTDKeyByArea(int area, int mkid, String keyValue, String keyCheck)
            throws Exception {
        LogUtil.i(PinpadBinder.class, "loadTDKeyByArea");
        if (area == 0) {
            return loadTDKeyNew(mkid, keyValue, keyCheck);
        }
        validateNull(keyValue, "keyValue");
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!LoadTmkOfArea(area, mkid)) {
            return false;
        }
        byte[] bufIn = null;
        byte[] bufchk = null;
        if (keyCheck != null) {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            bufchk = BCDHelper.stringToBcd(keyCheck, keyCheck.length());
            if (!LoadKey(2, 62, 6, 62, bufIn.length, bufIn, 1, bufchk))
                return false;
        } else {
            bufIn = BCDHelper.stringToBcd(keyValue, keyValue.length());
            if (!LoadKey(2, 62, 6, 62, bufIn.length, bufIn, 0, new byte[5]))
                return false;
        }
        addKeyOwner(area, mkid, 6,
                GlobalTransData.getInstance().vData.appPackageName);
        return KeyTools.SaveKey(getKeyIndex(area, 6, mkid), 6, keyValue);
    }

    @JavascriptInterface
    public boolean loadTDKeyBytes(byte[] bufIn, byte[] bufchk) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadTDKeyBytes");
        validateW9110();
        if (bufIn == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不可为null", "KeyValue cannot be null"));
        }
        int iRet = 0;
        byte[] check = new byte[5];
        if (bufchk != null) {
            check[0] = 0x04;
            System.arraycopy(bufchk, 0, check, 1, 4);
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            temp = BCDHelper.hex2DebugHexString(check, check.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufchk]:" + temp);
            iRet = spdev.PedWriteTRK(1, bufIn, bufIn.length, check);
        } else {
            String temp = BCDHelper.hex2DebugHexString(bufIn, bufIn.length);
            LogUtil.i(PinpadBinder.class, "loadWorkKey[bufIn]:" + temp);
            iRet = spdev.PedWriteTRK(1, bufIn, bufIn.length, null);
        }
        LogUtil.i(PinpadBinder.class, "loadTDKey[iRet]:" + iRet);
        return (iRet == 0);
    }

}
