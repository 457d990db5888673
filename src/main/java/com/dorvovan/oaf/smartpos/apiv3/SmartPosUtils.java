/*
 * Static helpers for the Ddi device layer: they map keypad codes to single bytes, shift key slot
 * indexes by key type and length, and check the firmware version read from the driver.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.LogUtils;
import com.obmelio.ddiinterface.Ddi;

import java.util.Arrays;

class SmartPosUtils {

    /**
     * Key codes 1 to 15 each map to one fixed byte. Any other code, including 0 and negatives,
     * returns 0x00.
     */
    public static byte mapKeyCode(int keyCode) {
        byte keyStr = 0x00;
        switch (keyCode) {
            case 1:
                keyStr = 0x31;
                break;
            case 2:
                keyStr = 0x32;
                break;
            case 3:
                keyStr = 0x33;
                break;
            case 4:
                keyStr = 0x34;
                break;
            case 5:
                keyStr = 0x35;
                break;
            case 6:
                keyStr = 0x36;
                break;
            case 7:
                keyStr = 0x37;
                break;
            case 8:
                keyStr = 0x38;
                break;
            case 9:
                keyStr = 0x39;
                break;
            case 10:
                keyStr = 0x2a;
                break;
            case 11:
                keyStr = 0x30;
                break;
            case 12:
                keyStr = 0x23;
                break;
            case 13:
                keyStr = 0x18;
                break;
            case 14:
                keyStr = (byte) 0xfe;
                break;
            case 15:
                keyStr = 0x0d;
                break;
        }
        return keyStr;
    }

    /**
     * Only keyLength 1 shifts the index: keyType 0 adds 102 and any other type adds 128, so
     * keyType 0 with length 1 and index 3 gives 105. Any other length returns the index unchanged.
     */
    static int getRealIndex(int keyType, int keyLength, int index) {
        int realIndex;
        if (keyType == 0) {
            if (keyLength == 1) {
                realIndex = 102 + index;
            } else {
                realIndex = index;
            }
        } else {
            if (keyLength == 1) {
                realIndex = 128 + index;
            } else {
                realIndex = index;
            }
        }
        LogUtils.debug("getRealIndex keyType is {},keyLength is {},in index = {},out index = {}"
                , keyType == 0 ? "mkey" : "wkey"
                , keyLength == 0 ? "DES" : "3DES"
                , index, realIndex);
        return realIndex;
    }

    public static boolean isFirmwareSupported() {
        byte[] versionInfo = new byte[64];
        // A non-zero return leaves the result false. Otherwise the characters at offsets 8 to 13
        // are parsed as a decimal number in the default charset, and 170113 or more counts as
        // supported. Non-digit text there makes Integer.parseInt throw an uncaught
        // NumberFormatException.
        int ret = Ddi.ddi_sys_get_firmwarever(versionInfo, 2);
        boolean isFirmwareSupported = false;
        if (ret == 0) {
            byte[] version = new byte[17];
            System.arraycopy(versionInfo, 0, version, 0, 17);
            String dateString = new String(Arrays.copyOfRange(version, 8, 14));
            int firmwareVer = Integer.parseInt(dateString);
            if (firmwareVer >= 170113) {
                isFirmwareSupported = true;
            }
        }
        return isFirmwareSupported;
    }
}
