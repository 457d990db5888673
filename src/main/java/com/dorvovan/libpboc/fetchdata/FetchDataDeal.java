/*
 * One shared instance is created eagerly, and setEmvFetchDataHandler stores the handler that
 * jniApduIC and jniIcTrack call, converting between hex strings and byte arrays on each side. Both
 * methods return the string "-1" when no handler is set or the handler returns null, so the
 * handler must be registered before either is called.
 */
package com.dorvovan.libpboc.fetchdata;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.libpboc.EmvL2;

public class FetchDataDeal {
    private EmvL2.EmvFetchDataHandler mHandler;

    private static FetchDataDeal ourInstance = new FetchDataDeal();

    public static FetchDataDeal getInstance() {
        return ourInstance;
    }

    private FetchDataDeal() {
    }

    /**
     * 传递apdu命令
     *
     * @param apduIn APDU命令（十六进制字符串）
     * @return APDU执行结果，失败返回"-1"
     */
    public String jniApduIC(String apduIn) {
        LogUtils.debug("------------call jniApduIC start---------------\n{}",apduIn);
        // Stays "-1" for empty or null input, a missing handler or a null response, so callers
        // cannot tell these cases apart.
        String result = "-1";
        if (!TextUtils.isEmpty(apduIn) && mHandler != null) {
            byte[] resultBytes = mHandler.sendApdu(ByteUtils.hexString2ByteArray(apduIn));
            if (null != resultBytes) {
                result = ByteUtils.byteArray2HexString(resultBytes);
            }
        }

        return result;
    }

    /**
     * 获取磁道数据
     *
     * @return 磁道数据（十六进制字符串），失败返回"-1"
     */
    public String jniIcTrack() {
        LogUtils.debug("------------call jniIcTrack start---------------");
        if (mHandler == null) {
            return "-1";
        }

        String result = "-1";
        byte[] resultBytes = mHandler.fetchIcTrackInfo();
        if (null != resultBytes) {
            result = ByteUtils.byteArray2HexString(resultBytes);
        }

        return result;
    }


    public void setEmvFetchDataHandler(EmvL2.EmvFetchDataHandler emvFetchDataHandler) {
        this.mHandler = emvFetchDataHandler;
    }
}
