package com.tormerix.services;
import android.util.Log;
import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppTools;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SpFunctions;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

public class PinpadBinder extends BaseService {
    private SpFunctions spdev = new SpFunctions();
    private int SpButtonNum = 0;

    private PosSecurityManager mPosSecManager = PosSecurityManager.getDefault();
    private GlobalTransData mPosApp = GlobalTransData.getInstance();
    private PinEventListener pinEventListener = new PinEventListener();
    private boolean ListenerLock = false;
    private boolean isDukptKey = false;

    @JavascriptInterface
    public boolean format() {//删除所有密钥

        int iRet = spdev.PedErase();
        if (KeyTools.GetKeyString(1, 16) != null) {
            try {
                validateSdkVersion("2.1.26_20170608");
                mPosSecManager.PedSetWriteKeyResult(1, 0);
            } catch (Exception e) {
            }

        }


        try {
            KeyTools.deleteAllPersistFiles();
        } catch (Exception e) {

        }

        if (iRet == 0) {
            LogUtil.i(PinpadBinder.class, "format() sucess");
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public String getRandom(int length) {

        PosByteArray posBytearray = spdev.getRandom(length);
        byte[] bet = posBytearray.buffer;
        Log.d("AIDLPinpad", "获取随机数byte为：" + BCDHelper.bcdToString(bet, 0, bet.length));
        return (BCDHelper.bcdToString(posBytearray.buffer, 0, length));
    }

    @JavascriptInterface
    public void inputOfflinePin(byte[] pinpadTimeout, int pinLength) {
        mPosSecManager.registerListener(pinEventListener);
        ListenerLock = false;
        isDukptKey = false;
        String len = "";
        for (int i = 0; i < pinpadTimeout.length; i++) {
            len += pinpadTimeout[i];
            if (i < (pinpadTimeout.length - 1)) {
                len += ',';
            }
        }
        LogUtil.i(PinpadBinder.class, "设置长度为  " + len);
        LogUtil.i(PinpadBinder.class, "卡槽为  1");
        LogUtil.i(PinpadBinder.class, "timeout " + pinLength);
        int iRet = 0;
        if (pinLength < 0) {
            iRet = mPosSecManager.PedVerifyPlainPin(0, 0, 300000, len);
        } else {
            if (pinLength <= 1000) {
                pinLength = pinLength * 1000;
            }
            iRet = mPosSecManager.PedVerifyPlainPin(0, 0, pinLength, len);
        }
        LogUtil.i(PinpadBinder.class, "PedVerifyPlainPin iRet = " + iRet);

    }

    @JavascriptInterface
    public String encryptMagTrackNew(int index, String TrackValue) {
        validateW9110();
        validateNull(TrackValue, "data");
        String TrackValue2 = new String(TrackValue);
        LogUtil.i(PinpadBinder.class, "TrackValue = " + TrackValue2);
        SpFunctions spdev = new SpFunctions();
        String srcData = TrackValue.replace('=', 'D');
        LogUtil.i(PinpadBinder.class, "等号替换为D以后的数据srcData" + srcData);
        int len = srcData.length();
        if (len <= 50) {
            srcData = len + srcData;
        } else {
            String fillZeroLeftLen = AppUtil.fillZeroLeft(len + "", 4);
            srcData = fillZeroLeftLen + srcData;
        }

        LogUtil.i(PinpadBinder.class, "len:" + len);
        LogUtil.i(PinpadBinder.class, "加长度以后的数据srcData" + srcData);
        int blockLen = srcData.length() % 16;
        if (blockLen != 0) {
            srcData += "0000000000000000".substring(0, 16 - blockLen);
        }
        LogUtil.i(PinpadBinder.class, "补0以后的数据srcData" + srcData);
        byte[] magtrack = srcData.getBytes();
        byte[] bcdData = new byte[(srcData.length() / 2) + (srcData.length() % 2)];
        bcdData = BCDHelper.stringToBcd(srcData, srcData.length());
        int btLen = bcdData.length;
        String dataString = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + btLen + "] :" + dataString);

        //敏感数据加密
        int newLen = bcdData.length;
        byte[] enctrack = new byte[bcdData.length];

        spdev.PedDes(getKeyIndex(6, index), newLen, bcdData, enctrack, 1);
        String enTrackString = new String(enctrack);
        LogUtil.i(PinpadBinder.class, "磁道加密后的数据:" + enTrackString);
        LogUtil.i(PinpadBinder.class, BCDHelper.hex2DebugHexString(enctrack, enctrack.length));
        return BCDHelper.bcdToString(enctrack, 0, enctrack.length);

    }

    @JavascriptInterface
    public String encryptMagTrackSM4ByArea(int areaBitmap, int userId, String strSrcData) throws Exception {
        validateNull(strSrcData, "data");
        validateMinNumber(areaBitmap, "area", 1);
        validateMaxNumber(areaBitmap, "area", 60);
        validateMinNumber(userId, "mkid", 1);
        validateMaxNumber(userId, "mkid", 1000);
        if (!OwnerPermission(areaBitmap, userId, 6)) {
            LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
        }
        if (!LoadTekSM4OfArea(areaBitmap, userId)) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TEK失败", "Failed to load TEK"));
        }
        String TrackValue2 = new String(strSrcData);
        LogUtil.i(PinpadBinder.class, "TrackValue = " + TrackValue2);
        SpFunctions spdev = new SpFunctions();
        String srcData = strSrcData.replace('=', 'D');
        LogUtil.i(PinpadBinder.class, "等号替换为D以后的数据srcData" + srcData);
        int len = srcData.length();
        if (len % 2 != 0) {
            srcData += "0";
            len += 1;
        }
        LogUtil.i(PinpadBinder.class, "len:" + len);
        LogUtil.i(PinpadBinder.class, "补0以后的数据srcData" + srcData);
        byte[] bcdData = BCDHelper.stringToBcd(srcData, srcData.length());
        int btLen = bcdData.length;
        String dataString = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + btLen + "] :" + dataString);
        //敏感数据加密

        //截取后16位
        byte[] data = new byte[16];
        BCDHelper.memset(data, (byte) 0xff, 16);
        if (bcdData.length >= 17) {
            System.arraycopy(bcdData, bcdData.length - 17, data, 0, 16);
        } else {
            System.arraycopy(bcdData, 0, data, 0, bcdData.length - 1);
        }
        byte[] enctrack = new byte[16];
        String s = BCDHelper.bcdToString(data, 0, data.length);
        LogUtil.i(PinpadBinder.class, "enctrack " + s);
        spdev.PedDes(63, len, data, enctrack, 1);

        String sr = BCDHelper.bcdToString(enctrack, 0, enctrack.length);
        LogUtil.i(PinpadBinder.class, "enCodeTrack " + sr);

        return BCDHelper.bcdToString(enctrack, 0, enctrack.length);
    }

    @JavascriptInterface
    public void inputOnlinePin(String TimeOutAndCardNo, byte[] pinpadTimeout) {
        LogUtil.i(PinpadBinder.class, "进入inputOnlinePin");
        LogUtil.i(PinpadBinder.class, "panBlock为 " + TimeOutAndCardNo);
        validateW9110();
        ListenerLock = false;
        isDukptKey = false;
        AppUtil.TransStart();
        mPosSecManager.registerListener(pinEventListener);
        SpButtonNum = 0;
        String len = "";
        for (int i = 0; i < pinpadTimeout.length; i++) {
            len += pinpadTimeout[i];
            if (i < (pinpadTimeout.length - 1)) {
                len += ',';
            }
        }
        LogUtil.i(PinpadBinder.class, "设置长度为 " + len);

        String PAN = mPosApp.mCurrTran.getCardNumber();
        LogUtil.i(PinpadBinder.class, "设置卡号为 " + PAN);
        if (TimeOutAndCardNo == null) {
            TimeOutAndCardNo = "0000000000000000";
        } else {
            if (TimeOutAndCardNo.length() < 13) {
                String fmt = "%0" + (16 - TimeOutAndCardNo.length()) + "d";
                String ret = String.format(fmt, 0);
                TimeOutAndCardNo = ret + TimeOutAndCardNo;
            }
        }
        TimeOutAndCardNo = TimeOutAndCardNo.substring(TimeOutAndCardNo.length() - 13, TimeOutAndCardNo.length() - 1);
        String pan = TimeOutAndCardNo;
        byte[] data = new byte[24];
        int padCount = 16 - pan.length();
        for (int i = 0; i < padCount; i++) {
            pan = "0" + pan;
        }
        System.arraycopy(pan.getBytes(), 0, data, 0, 16);
        System.arraycopy(new byte[8], 0, data, 16, 8);
        int iRet = mPosSecManager.PedGetPinBlock(1, 1, 0, 60 * 1000, data, len);
        LogUtil.i(PinpadBinder.class, "setPinLengthLimit iRet = " + iRet);
    }

    @JavascriptInterface
    public void inputOnlinePin(String TimeOutAndCardNo, byte[] pinpadTimeout, int keyindex) {
        LogUtil.i(PinpadBinder.class, "进入inputOnlinePin");
        LogUtil.i(PinpadBinder.class, "panBlock为 " + TimeOutAndCardNo);
        validateW9110();
        ListenerLock = false;
        isDukptKey = false;
        mPosSecManager.registerListener(pinEventListener);
        int index = keyindex;
        String len = "";
        for (int i = 0; i < pinpadTimeout.length; i++) {
            len += pinpadTimeout[i];
            if (i < (pinpadTimeout.length - 1)) {
                len += ',';
            }
        }
        LogUtil.i(PinpadBinder.class, "设置长度为 " + len);

        String PAN = mPosApp.mCurrTran.getCardNumber();
        LogUtil.i(PinpadBinder.class, "设置卡号为 " + PAN);
        if (TimeOutAndCardNo == null) {
            TimeOutAndCardNo = "0000000000000000";
        } else {
            if (TimeOutAndCardNo.length() < 13) {
                String fmt = "%0" + (16 - TimeOutAndCardNo.length()) + "d";
                String ret = String.format(fmt, 0);
                TimeOutAndCardNo = ret + TimeOutAndCardNo;
            }
        }
        TimeOutAndCardNo = TimeOutAndCardNo.substring(TimeOutAndCardNo.length() - 13, TimeOutAndCardNo.length() - 1);
        String pan = TimeOutAndCardNo;
        byte[] data = new byte[24];
        int padCount = 16 - pan.length();
        for (int i = 0; i < padCount; i++) {
            pan = "0" + pan;
        }
        System.arraycopy(pan.getBytes(), 0, data, 0, 16);
        System.arraycopy(new byte[8], 0, data, 16, 8);
        int iRet = mPosSecManager.PedGetPinBlock(1, index, 0, 60 * 1000, data, len);
        LogUtil.i(PinpadBinder.class, "setPinLengthLimit iRet = " + iRet);
    }

    @JavascriptInterface
    public void inputOnlinePinByArea(int area, int mkid, String TimeOutAndCardNo, byte[] pinpadTimeout) {
        try {
            // area 0 means the key is addressed by mkid alone
            if (area == 0) {
                inputOnlinePinNew(mkid, TimeOutAndCardNo, pinpadTimeout);
                return;
            }
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if (!OwnerPermission(area, mkid, 3)) {
                LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }
            if (!LoadTpkOfArea(area, mkid)) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TPK失败", "Load TPK failure"));
            }
            LogUtil.i(PinpadBinder.class, "进入inputOnlinePin");
            LogUtil.i(PinpadBinder.class, "panBlock为 " + TimeOutAndCardNo);
            ListenerLock = false;
            isDukptKey = false;
            mPosSecManager.registerListener(pinEventListener);
            String len = "";
            for (int i = 0; i < pinpadTimeout.length; i++) {
                len += pinpadTimeout[i];
                if (i < (pinpadTimeout.length - 1)) {
                    len += ',';
                }
            }
            LogUtil.i(PinpadBinder.class, "设置长度为 " + len);

            String PAN = mPosApp.mCurrTran.getCardNumber();
            LogUtil.i(PinpadBinder.class, "设置卡号为 " + PAN);
            if (TimeOutAndCardNo == null) {
                TimeOutAndCardNo = "0000000000000000";
            } else {
                if (TimeOutAndCardNo.length() < 13) {
                    String fmt = "%0" + (16 - TimeOutAndCardNo.length()) + "d";
                    String ret = String.format(fmt, 0);
                    TimeOutAndCardNo = ret + TimeOutAndCardNo;
                }
            }
            String pan = TimeOutAndCardNo.substring(TimeOutAndCardNo.length() - 13, TimeOutAndCardNo.length() - 1);
            byte[] data = new byte[24];
            int padCount = 16 - pan.length();
            for (int i = 0; i < padCount; i++) {
                pan = "0" + pan;
            }
            System.arraycopy(pan.getBytes(), 0, data, 0, 16);
            System.arraycopy(new byte[8], 0, data, 16, 8);
            LogUtil.i(PinpadBinder.class, "pinkeyindex = " + 62);
            int iRet = mPosSecManager.PedGetPinBlock(1, 62, 0, 60 * 1000, data, len);
            LogUtil.i(PinpadBinder.class, "setPinLengthLimit iRet = " + iRet);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public void inputOnlinePinDukpt(int grpid, int fmt, int timeout, String panBlock, byte[] lenLimit) {
        LogUtil.i(PinpadBinder.class, "进入inputOnlinePinDukpt");
        LogUtil.i(PinpadBinder.class, "grpid " + grpid);
        LogUtil.i(PinpadBinder.class, "fmt " + fmt);
        LogUtil.i(PinpadBinder.class, "timeout " + timeout);
        LogUtil.i(PinpadBinder.class, "panBlock " + panBlock);
        validateNull(lenLimit, "lenLimit");
        ListenerLock = false;
        isDukptKey = true;
        String lenLimitString = BCDHelper.bcdToString(lenLimit, 0, lenLimit.length);
        LogUtil.i(PinpadBinder.class, "lenLimit " + lenLimitString);
        mPosSecManager.registerListener(pinEventListener);
        String len = "";
        for (int i = 0; i < lenLimit.length; i++) {
            len += lenLimit[i];
            if (i < (lenLimit.length - 1)) {
                len += ',';
            }
        }
        if (panBlock == null) {
            panBlock = "0000000000000000";
        } else {
            if (panBlock.length() < 13) {
                String format = "%0" + (16 - panBlock.length()) + "d";
                String ret = String.format(format, 0);
                panBlock = ret + panBlock;
            }
        }
        String pan = panBlock.substring(panBlock.length() - 13, panBlock.length() - 1);
        byte[] data = new byte[24];
        int padCount = 16 - pan.length();
        for (int i = 0; i < padCount; i++) {
            pan = "0" + pan;
        }
        System.arraycopy(pan.getBytes(), 0, data, 0, 16);
        System.arraycopy(new byte[8], 0, data, 16, 8);
        int iRet = mPosSecManager.PedGetPinBlock(2, grpid, fmt, timeout * 1000, data, len);
        LogUtil.i(PinpadBinder.class, "PedGetPinBlock iRet = " + iRet);
    }

    @JavascriptInterface
    public void inputOnlinePinNew(int index, String TimeOutAndCardNo, byte[] pinpadTimeout) {
        LogUtil.i(PinpadBinder.class, "进入inputOnlinePin");
        LogUtil.i(PinpadBinder.class, "panBlock为 " + TimeOutAndCardNo);
        validateW9110();
        ListenerLock = false;
        isDukptKey = false;
        mPosSecManager.registerListener(pinEventListener);
        String len = "";
        for (int i = 0; i < pinpadTimeout.length; i++) {
            len += pinpadTimeout[i];
            if (i < (pinpadTimeout.length - 1)) {
                len += ',';
            }
        }
        LogUtil.i(PinpadBinder.class, "设置长度为 " + len);

        String PAN = mPosApp.mCurrTran.getCardNumber();
        LogUtil.i(PinpadBinder.class, "设置卡号为 " + PAN);
        if (TimeOutAndCardNo == null) {
            TimeOutAndCardNo = "0000000000000000";
        } else {
            if (TimeOutAndCardNo.length() < 13) {
                String fmt = "%0" + (16 - TimeOutAndCardNo.length()) + "d";
                String ret = String.format(fmt, 0);
                TimeOutAndCardNo = ret + TimeOutAndCardNo;
            }
        }
        TimeOutAndCardNo = TimeOutAndCardNo.substring(TimeOutAndCardNo.length() - 13, TimeOutAndCardNo.length() - 1);
        String pan = TimeOutAndCardNo;
        byte[] data = new byte[24];
        int padCount = 16 - pan.length();
        for (int i = 0; i < padCount; i++) {
            pan = "0" + pan;
        }
        System.arraycopy(pan.getBytes(), 0, data, 0, 16);
        System.arraycopy(new byte[8], 0, data, 16, 8);
        int pinkeyindex = getKeyIndex(3, index);
        LogUtil.i(PinpadBinder.class, "pinkeyindex = " + pinkeyindex);
        int iRet = mPosSecManager.PedGetPinBlock(1, pinkeyindex, 0, 60 * 1000, data, len);
        LogUtil.i(PinpadBinder.class, "setPinLengthLimit iRet = " + iRet);
    }

    public String getEncryptedUniqueCode(String sn, String signResult) throws Exception {
        if (sn == null || signResult == null) {
            LogUtil.e(PinpadBinder.class, "getEncryptedUniqueCode数据不对");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("getEncryptedUniqueCode数据不对", "getEncryptedUniqueCode data is not correct"));
        }
        if (!loadSnk()) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入sn密钥出错", "Load the sn key error"));
        }
        sn = AppTools.getFixedDeviceSn(sn);
        byte[] MacResult = null;
        try {
            String str = sn + signResult;
            MacResult = macSM4(str);

            LogUtil.i(getClass(), "计算MAC后的数据：" + BCDHelper.hex2DebugHexString(MacResult, MacResult.length));

            return new String(MacResult);
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
