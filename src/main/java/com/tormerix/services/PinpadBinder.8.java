package com.tormerix.services;
import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;

public class PinpadBinder extends BaseService
{
    private SpFunctions spdev = new SpFunctions();
    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();

    /**
     * 最大行数
     */
    private int MAXROWS = MAXINDEX / ONEROW;


    @JavascriptInterface
    public boolean loadMainKeyByArea(int area, int index, String key) {
        LogUtil.i(PinpadBinder.class, "loadMainKeyByArea");
        if (area == 0) {
            return loadMainKeyNew(index, key);
        }
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);
        byte[] bs_key = BCDHelper.stringToBcd(key, key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
        if (LoadKey(0, 0, 2, 62, bs_key.length, bs_key, 0, new byte[5])) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
            }
            //保存主密钥标记
            return KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, key);
        } else {
            try {
                mPosSecManager.SysSetWriteKeyResult(2);
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * 加载主密钥
     *
     * @param index 主密钥索引
     * @param key   主密钥数据(asc)
     */
    @JavascriptInterface
    public boolean loadMainKeyNew(int index, String key) {
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            validateW9110();
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            byte[] bs_key = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
            int flag = 0;
            flag = spdev.PedWriteTMK(bs_key, index, bs_key.length);
            if (flag != 0) {
                LogUtil.i(PinpadBinder.class, "载入主密钥失败 " + flag);
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            } else {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    @JavascriptInterface
    public boolean loadMainKeySM4ByArea(int area, int index, String key) {
        LogUtil.i(PinpadBinder.class, "loadMainKeySM4ByArea");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(index, "index", 1);
        validateMaxNumber(index, "index", 1000);
        validateEqual(key.length(), "key.length()", 32);
        byte[] bs_key = BCDHelper.stringToBcd(key, key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
        if (LoadKeySM4(0, 0, 2, 62, bs_key.length, bs_key, 0, new byte[5])) {
            try {
                mPosSecManager.SysSetWriteKeyResult(0);
            } catch (Exception e) {
            }
            //保存主密钥标记
            return KeyTools.SaveKey(getKeyIndex(area, 2, index), 2, key);
        } else {
            return false;
        }
    }

    /**
     * 加载SM4主密钥
     *
     * @param index 主密钥索引
     * @param key   主密钥数据(asc)
     */
    @JavascriptInterface
    public boolean loadMainKeySM4New(int index, String key) {
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            validateW9110();
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
            bs_key = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
            int flag = 0;
            flag = spdev.PedWriteTMKSM4(bs_key, index, bs_key.length);
            if (flag != 0) {
                LogUtil.i(PinpadBinder.class, "载入主密钥失败");
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            } else {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * 加载主密钥，需要验证kcv
     *
     * @param key
     * @param kcv
     * @throws Exception
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcv(String key, String kcv) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadMainKeyWithKcv: kcv = " + kcv);
        validateW9110();
        if (key == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
        }
        key = decryptData(4, key);
        LogUtil.i(PinpadBinder.class, "使用protect密钥解密主密钥完成");
        //载入tmp密钥，并验证kcv
        if (kcv != null) {
            byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
            bs_key = BCDHelper.stringToBcd(key, key.length());
            spdev.PedWriteTmpKeyWithoutKcv(bs_key, bs_key.length);
            LogUtil.i(PinpadBinder.class, "将主密钥明文写入tmp密钥");
            String TestStr = "0000000000000000";
            String resultStr = encryptData(5, TestStr); //tmp 加密
            LogUtil.i(PinpadBinder.class, "tmp密钥计算kcv为 = " + resultStr);
            if (resultStr.startsWith(kcv)) {
                LogUtil.i(PinpadBinder.class, "kcv比对正确");
                return loadMainKey(key);
            } else {
                LogUtil.i(PinpadBinder.class, "kcv比对错误");
                return false;
            }
        } else { //不验证kcv直接载入
            LogUtil.i(PinpadBinder.class, "kcv 为null,直接写入主密钥");
            return loadMainKey(key);
        }
    }

    @JavascriptInterface
    public boolean loadMainKeyWithKcvByArea(int area, int tmkid, String key, String kcv) {
        LogUtil.i(PinpadBinder.class, "loadMainKeyWithKcvByArea");
        if (area == 0) {
            return loadMainKeyWithKcvNew2(tmkid, key, kcv);
        }
        validateNull(key, "key");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(tmkid, "tmkid", 1);
        validateMaxNumber(tmkid, "tmkid", 1000);
        LoadTlkOfArea(area);
        byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
        byte[] bs_kcv = null;
        if (kcv != null) {
            bs_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
            byte[] byte_kcv = new byte[5];
            byte_kcv[0] = 0x04;
            System.arraycopy(bs_kcv, 0, byte_kcv, 1, 4);

        }
        bs_key = BCDHelper.stringToBcd(key, key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + tmkid);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
        if (bs_kcv != null)
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(bs_kcv, 0, bs_kcv.length));
        if (bs_kcv != null) {
            LogUtil.i(PinpadBinder.class, "kcv不为null");
            if (!LoadKey(2, 61, 2, 62, bs_key.length, bs_key, 1, bs_kcv)) {
                return false;
            } else {
                //保存主密钥标记
                return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);
            }
        } else {
            LogUtil.i(PinpadBinder.class, "kcv为null");
            if (!LoadKey(2, 61, 2, 62, bs_key.length, bs_key, 0, new byte[5])) {
                return false;
            }
            return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key);
        }

    }

    /**
     * 加载主密钥带kcv验证
     *
     * @param index 主密钥索引
     * @param key   密钥数据(加密数据用tlk解密)
     * @param kcv   8位验证值(为null时不验证)
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvNew(int index, String key, String kcv) {
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            validateW9110();
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            if (index < 0 || index > MAXROWS) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥索引超限[1-" + MAXROWS + "]:" + index, "Master key index overlimit [1-" + MAXROWS + "]:" + index));
            }
            byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
            byte[] bs_kcv = null;
            byte[] byte_kcv = null;
            //5字节kcv: 0x04 + 4字节kcv值
            if (kcv != null) {
                bs_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
                byte_kcv = new byte[5];
                byte_kcv[0] = 0x04;
                System.arraycopy(bs_kcv, 0, byte_kcv, 1, 4);

            }
            bs_key = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
            if (bs_kcv != null)
                LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(bs_kcv, 0, bs_kcv.length));
            int flag = 0;
            flag = spdev.PedWriteTMKByTlk(bs_key, index, bs_key.length, byte_kcv);
            if (flag != 0) {
                LogUtil.i(PinpadBinder.class, "载入主密钥失败");
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            } else {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }

    }

    @JavascriptInterface
    public boolean loadMainKeyWithKcvSM4ByArea(int area, int tmkid, String key, String kcv) {
        LogUtil.i(PinpadBinder.class, "loadMainKeyWithKcvByArea");
        validateNull(key, "key");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(tmkid, "tmkid", 1);
        validateMaxNumber(tmkid, "tmkid", 1000);
        validateEqual(key.length(), "key.length()", 32);
        LoadTlkSM4OfArea(area);
        byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
        byte[] bs_kcv = null;
        if (kcv != null) {
            bs_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
            byte[] byte_kcv = new byte[5];
            byte_kcv[0] = 0x04;
            System.arraycopy(bs_kcv, 0, byte_kcv, 1, 4);

        }
        bs_key = BCDHelper.stringToBcd(key, key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + tmkid);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
        LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
        LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
        if (bs_kcv != null)
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(bs_kcv, 0, bs_kcv.length));
        if (bs_kcv != null) {
            LogUtil.i(PinpadBinder.class, "kcv不为null");
            if (!LoadKeySM4(2, 61, 2, 62, bs_key.length, bs_key, 1, bs_kcv)) {
                return false;
            } else {
                //保存主密钥标记
                return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key + "&" + kcv);
            }
        } else {
            LogUtil.i(PinpadBinder.class, "kcv为null");
            if (!LoadKeySM4(2, 61, 2, 62, bs_key.length, bs_key, 0, new byte[5])) {
                return false;
            }
            return KeyTools.SaveKey(getKeyIndex(area, 2, tmkid), 2, "havetlk&" + key);
        }

    }

    /**
     * 加载SM4主密钥带kcv验证
     *
     * @param index 主密钥索引
     * @param key   密钥数据(加密数据用tlk解密)
     * @param kcv   8位验证值(为null时不验证)
     */
    @JavascriptInterface
    public boolean loadMainKeyWithKcvSM4New(int index, String key, String kcv) {
        try {
            LogUtil.i(PinpadBinder.class, "loadMainKeyNew");
            validateW9110();
            if (key == null) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("key不可为null", "Key cannot be null"));
            }
            if (index < 0 || index > MAXROWS) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("主密钥索引超限[1-" + MAXROWS + "]:" + index, "Master key index overlimit [1-" + MAXROWS + "]:" + index));
            }
            byte[] bs_key = new byte[key.length() / 2 + key.length() % 2];
            byte[] bs_kcv = null;
            byte[] byte_kcv = null;
            //5字节kcv: 0x04 + 4字节kcv值
            if (kcv != null) {
                bs_kcv = BCDHelper.stringToBcd(kcv, kcv.length());
                byte_kcv = new byte[5];
                byte_kcv[0] = 0x04;
                System.arraycopy(bs_kcv, 0, byte_kcv, 1, 4);

            }
            bs_key = BCDHelper.stringToBcd(key, key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥索引为:" + index);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥长度为:" + key.length());
            LogUtil.i(PinpadBinder.class, "AIDL主密钥byte长度为:" + bs_key.length);
            LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv为:" + kcv);
            if (bs_kcv != null)
                LogUtil.i(PinpadBinder.class, "AIDL主密钥kcv byte为:" + BCDHelper.bcdToString(bs_kcv, 0, bs_kcv.length));
            int flag = 0;
            flag = spdev.PedWriteTMKSM4(bs_key, index, bs_key.length, byte_kcv);
            if (flag != 0) {
                LogUtil.i(PinpadBinder.class, "载入主密钥失败");
                try {
                    mPosSecManager.SysSetWriteKeyResult(2);
                } catch (Exception e) {
                }
                return false;
            } else {
                try {
                    mPosSecManager.SysSetWriteKeyResult(0);
                } catch (Exception e) {
                }
                return true;
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * 加载PIN密钥
     *
     * @param keyValue 密钥
     * @param kcv
     * @throws Exception
     */
    @JavascriptInterface
    public boolean loadPinKey(String keyValue, String kcv) throws Exception {
        LogUtil.i(PinpadBinder.class, "loadPinKey");
        validateW9110();
        if (keyValue == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue不能为null", "KeyValue cannot be null"));
        }
        if (keyValue.length() % 2 > 0) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyValue长度不能被2整除", "The length of keyValue cannot be divisible by 2"));
        }
        if (kcv != null) {
            return loadPinKeyBytes(BCDHelper.stringToBcd(keyValue, keyValue.length()), BCDHelper.stringToBcd(kcv, kcv.length()));
        } else {
            return loadPinKeyBytes(BCDHelper.stringToBcd(keyValue, keyValue.length()), null);
        }
    }
}
