/*
 * Maps logical pin-pad key slots to the device's flat key index space and back, turns key values
 * into byte codes, and checks the firmware version for a feature. Master keys use slots 0–101 for
 * single length and 102–203 for double length, and working keys use 0–127 and 128–255.
 * getRealIndex adds the start of the range for a key type and length. getKeyLengthByRealIndex
 * recovers the length from where a real index falls, so the two agree for non-negative logical
 * indexes.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.LogUtils;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

/**
 *
 * PinPad常量
 *
 */
class PinPadUtils {

    /**单密钥起始索引*/
    public static final int MKEY_INDEX_SINGLE_HEAD = 0;
    /**单密钥结束索引*/
    public static final int MKEY_INDEX_SINGLE_END = 101;
    /**双密钥起始索引*/
    public static final int MKEY_INDEX_DOUBLE_HEAD = 102;
    /**双密钥结束索引*/
    public static final int MKEY_INDEX_DOUBLE_END = 203;
    /**外部mkey最大索引*/
    public static final int MKEY_EXTERNAL_MAX_INDEX = 20;

    /**单密钥起始索引*/
    public static final int WKEY_INDEX_SINGLE_HEAD = 0;
    /**单密钥结束索引*/
    public static final int WKEY_INDEX_SINGLE_END = 127;
    /**双密钥起始索引*/
    public static final int WKEY_INDEX_DOUBLE_HEAD = 128;
    /**双密钥结束索引*/
    public static final int WKEY_INDEX_DOUBLE_END = 255;
    /**临时的随机数的Key*/
    public static final int WKEY_INDEX_TMP = 0x7f;

    //MKEY index起始偏移量(TAK、TDK、TPK、TEK)

    /**TAK KEY索引*/
    public static final int TAK_INDEX_OFFSET = 0x00;
    /**TPK KEY索引*/
    public static final int TPK_INDEX_OFFSET = 0x01;
    /**TDK KEY索引*/
    public static final int TDK_INDEX_OFFSET = 0x02;
    /**TEK KEY索引*/
    public static final int TEK_INDEX_OFFSET = 0x03;

    //wkey index起始偏移量
    /**明文密钥索引偏移量*/
    public static final int PLAINKEY_INDEX_OFFSET = 0x50;

    /**密钥类型-单/双*/
    public static final int KEY_LENGTH_SINGLE = 0x00;
    public static final int KEY_LENGTH_DOUBLE = 0x01;
    /**密钥类型-主密钥/工作密钥*/
    public static final int KEY_TYPE_MKEY = 0x00;
    public static final int KEY_TYPE_WKEY = 0x01;
    /**
     * Equals the number of per-master-key offsets above, 0 through 3.
     */
    public static final int EACH_WKEY_BLOCK_OF_MKEY = 4;


    /**
     * Only the lower bound of the double range is checked. For a master key, 150 gives double and
     * 101 gives single; for a working key, 128 gives double. Any keyType other than KEY_TYPE_MKEY
     * is treated as a working key, and negative or out-of-range indexes are not rejected.
     */
    static int getKeyLengthByRealIndex(int keyType, int index) {
        LogUtils.debug("getKeyLength keyType is {},in realIndex = {}", (keyType == KEY_TYPE_MKEY) ? "mkey" : "wkey", index);
        if (keyType == KEY_TYPE_MKEY) {
            if (index >= MKEY_INDEX_DOUBLE_HEAD) {
                return KEY_LENGTH_DOUBLE;
            }
        } else {
            if (index >= WKEY_INDEX_DOUBLE_HEAD) {
                return KEY_LENGTH_DOUBLE;
            }
        }
        LogUtils.debug("getKeyLength keyType is {},in realIndex = {}", ((keyType == KEY_TYPE_MKEY) ? "mkey" : "wkey"), index);
        return KEY_LENGTH_SINGLE;
    }

    /**
     * Adds the start of the matching range with no range check. A double-length master key at
     * index 3 gives 102 + 3 = 105, and a double-length working key at index 3 gives 128 + 3 = 131.
     * Any keyLen other than KEY_LENGTH_DOUBLE counts as single.
     */
    static int getRealIndex(int keyType, int keyLen, int keyIndex) {
        int realIndex;
        if (keyType == KEY_TYPE_MKEY) {
            if (keyLen == KEY_LENGTH_DOUBLE) {
                realIndex = keyIndex + MKEY_INDEX_DOUBLE_HEAD;
            } else {
                realIndex = keyIndex + MKEY_INDEX_SINGLE_HEAD;
            }
        } else {
            if (keyLen == KEY_LENGTH_DOUBLE) {
                realIndex = keyIndex + WKEY_INDEX_DOUBLE_HEAD;
            } else {
                realIndex = keyIndex + WKEY_INDEX_SINGLE_HEAD;
            }
        }
        LogUtils.debug("getRealIndex keyType is {},keyLength is {},in index = {},out index = {}", (keyType == KEY_TYPE_MKEY) ? "mkey" : "wkey", (keyLen == KEY_LENGTH_SINGLE) ? "DES":"3DES", keyIndex, realIndex);
        return realIndex;
    }

    /**
     * Values 1 to 9 become their ASCII digit characters, e.g. 7 + 48 = 55, which is '7'. Values 10
     * to 15 get the fixed codes below, and any other value returns 0.
     */
    public static byte keyCodeConvert(int keyValue) {
        byte keyCode = 0;
        switch (keyValue) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                keyCode = (byte) (keyValue + 48);
                break;
            case 10:
                keyCode = 42;
                break;
            case 11:
                keyCode = 48;
                break;
            case 12:
                keyCode = 35;
                break;
            case 13:
                keyCode = 24;
                break;
            case 14:
                keyCode = -2;
                break;
            case 15:
                keyCode = 13;
                break;
            default:
                break;
        }
        return keyCode;
    }


    /**
     * Reads the firmware version with selector 2 into a 64-byte buffer; any nonzero return gives
     * false.
     */
    public static boolean isSupportGm(){
        // 2017-01-13版本才支持国密
        boolean isSupport = false;
        int version = 2;
        int ret;
        byte[] ver=new byte[64];

        ret = Ddi.ddi_sys_get_firmwarever(ver, version);
        if(ret == 0){
            byte[] pubVer;
            pubVer = new byte[1+16];
            System.arraycopy(ver, 0, pubVer, 0, 17);
            // Only bytes 8 to 13 are used: they are parsed as a six-digit decimal number and
            // compared with the fixed threshold. Non-digit bytes make parseInt throw
            // NumberFormatException, which is not caught here. The String is built with the
            // platform default charset.
            String runDate=new String(Arrays.copyOfRange(pubVer, 8,14));
            isSupport = Integer.parseInt(runDate)>=170113;
        }
        return isSupport;
    }

}
