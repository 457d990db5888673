package com.tormerix.services;
import android.webkit.JavascriptInterface;
import com.tormerix.base.application.BaseService;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SpFunctions;
import java.util.List;

public class PinpadBinder extends BaseService{
    private SpFunctions spdev = new SpFunctions();

    private static final int[] keyTypes;

    @JavascriptInterface
    public String calcMAC(byte[] data, int mode) throws Exception {
        SpFunctions spFunctions = spdev;
        validateW9110();
        if (data == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        } else if ((mode == 0 || mode == 1 || mode == 2 || mode == 3)) {
            if (mode == 3) {
                byte[] byteResult = mac(data);
                String mac = BCDHelper.hex2DebugHexString(byteResult, byteResult.length);
                LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                return BCDHelper.bcdToString(byteResult, 0, byteResult.length);
            } else {
                byte[] finalResult = new byte[16];
                byte[] returnResult = new byte[8];
                spFunctions.PedGetMac(2, data.length, data, finalResult, mode);
                System.arraycopy(finalResult, 0, returnResult, 0, 8);
                String mac = BCDHelper.hex2DebugHexString(returnResult, returnResult.length);
                LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                return BCDHelper.bcdToString(returnResult, 0, returnResult.length);
            }
        } else {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误", "MAC encryption mode error"));
        }
    }

    @JavascriptInterface
    public String calcMACByArea(int area, int mkid, String data, int mode) throws Exception {
        SpFunctions spFunctions = spdev;
        if (area == 0) {
            return calcMACNew(mkid, data, mode);
        } else {
            validateNull(data, "data");
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if(mode == 0 || mode == 1 || mode == 2||mode == 3) {
                if (!OwnerPermission(area, mkid, 4)) {
                    LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
                }
                if (!LoadTakOfArea(area, mkid)) {
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TAK失败", "Failed to load TAK"));
                } else {
                    if (mode == 3) {
                        try {
                            byte[] result = mac(data, 63);
                            return BCDHelper.bcdToString(result, 0, result.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    } else {
                        byte[] finalResult = new byte[16];
                        byte[] returnResult = new byte[8];
                        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
                        bcdData = data.toString().getBytes();
                        bcdData = BCDASCII.fromASCIIToBCD(bcdData, 0, bcdData.length, false);
                        spFunctions.PedGetMac(62, bcdData.length, bcdData, finalResult, mode);
                        System.arraycopy(finalResult, 0, returnResult, 0, 8);
                        String mac = BCDHelper.hex2DebugHexString(returnResult, returnResult.length);
                        LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                        return BCDHelper.bcdToString(returnResult, 0, returnResult.length);
                    }
                }
            }else{
                LogUtil.e(PinpadBinder.class, new Exception("MAC加密模式错误"));
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误", "MAC encryption mode error"));
            }
        }
    }

    @JavascriptInterface
    public String calcMACNew(int mkid, String data, int mode) throws Exception {
        SpFunctions spFunctions = spdev;
        validateW9110();
        validateNull(data, "data");
        if (mode == 0 || mode == 1 || mode == 2||mode == 3) {
            if (mode == 3) {
                try {
                    byte[] result = mac(data, getKeyIndex(4, mkid)+1);
                    return BCDHelper.bcdToString(result, 0, result.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                byte[] finalResult = new byte[16];
                byte[] returnResult = new byte[8];
                byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
                bcdData = data.toString().getBytes();
                bcdData = BCDASCII.fromASCIIToBCD(bcdData, 0, bcdData.length, false);

                spFunctions.PedGetMac(getKeyIndex(4, mkid), bcdData.length, bcdData, finalResult, mode);
                System.arraycopy(finalResult, 0, returnResult, 0, 8);
                String mac = BCDHelper.hex2DebugHexString(returnResult, returnResult.length);
                LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                return BCDHelper.bcdToString(returnResult, 0, returnResult.length);
            }
        } else {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误","MAC encryption mode error"));
        }
    }

    @JavascriptInterface
    public String calcMACSM4ByArea(int area, int mkid, String data, int mode) throws Exception {
        SpFunctions spFunctions = spdev;
        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if(mode == 0 || mode == 1 || mode == 2||mode == 3) {
            if (!OwnerPermission(area, mkid, 4)) {
                LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }
            if (!LoadTakSM4OfArea(area, mkid)) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入TAK失败", "Failed to load TAK"));
            } else {
                if (mode == 3) {
                    try {
                        byte[] result = macSM4(data, 63);
                        return BCDHelper.bcdToString(result, 0, result.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    byte[] finalResult = new byte[16];
                    byte[] returnResult = new byte[8];
                    byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
                    bcdData = data.toString().getBytes();
                    bcdData = BCDASCII.fromASCIIToBCD(bcdData, 0, bcdData.length, false);
                    spFunctions.PedGetMac(62, bcdData.length, bcdData, finalResult, mode);
                    System.arraycopy(finalResult, 0, returnResult, 0, 8);
                    String mac = BCDHelper.hex2DebugHexString(returnResult, returnResult.length);
                    LogUtil.i(PinpadBinder.class, "计算MAC后的数据：" + mac);
                    return BCDHelper.bcdToString(returnResult, 0, returnResult.length);
                }
            }
        }else{
            LogUtil.e(PinpadBinder.class, new Exception("MAC加密模式错误"));
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("MAC加密模式错误","MAC encryption mode error"));
        }
    }

    @JavascriptInterface
    public String decryptData(int type, String data) throws Exception {
        SpFunctions spFunctions = spdev;

        validateW9110();
        if (data == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        }
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        if (type == 1) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used to decrypt"));
        }
        switch (type){
            case 2:
                spFunctions.PedDes(6, bcdData.length, bcdData, desResult1, 0);
                break;
            case 3:
                spFunctions.PedDes(11, bcdData.length, bcdData, desResult1, 0);
                break;
            case 5:
                spFunctions.PedDes(12, bcdData.length, bcdData, desResult1, 0);
                break;
            case 4:
                spFunctions.PedDes(9, bcdData.length, bcdData, desResult1, 0);
                break;
            default:
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
        }

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    @JavascriptInterface
    public String decryptDataByArea(int area, int mkid, int type, String data) throws Exception {
        SpFunctions spFunctions = spdev;
        if (area == 0) {
            return decryptDataNew(mkid, type, data);
        } else {
            validateNull(data, "data");
            validateMinNumber(area, "area", 1);
            validateMaxNumber(area, "area", 60);
            validateMinNumber(mkid, "mkid", 1);
            validateMaxNumber(mkid, "mkid", 1000);
            if (!OwnerPermission(area, mkid, type)) {
                LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
            }
            byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
            bcdData = BCDHelper.stringToBcd(data, data.length());

            String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
            LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
            byte[] desResult1 = new byte[bcdData.length];

            if (type == 1) {
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
            }
            switch (type) {
                case 2:
                    if (!LoadTekOfArea(area, mkid)) {
                        return null;
                    }
                    spFunctions.PedDes(63, bcdData.length, bcdData, desResult1, 0);

                    break;
                case 3:
                    if (!LoadTakOfArea(area, mkid)) {
                        return null;
                    }
                    spFunctions.PedDes(63, bcdData.length, bcdData, desResult1, 0);

                    break;
                default:
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
            }

            return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
        }
    }

    @JavascriptInterface
    public String decryptDataByindex(int index, String data) throws Exception {
        SpFunctions spFunctions = spdev;

        validateW9110();
        if (data == null) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("data不可为null", "Data cannot be null"));
        }
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        spFunctions.PedDes(index, bcdData.length, bcdData, desResult1, 0);

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    @JavascriptInterface
    public String decryptDataNew(int mkid, int type, String data) throws Exception {
        SpFunctions spFunctions = spdev;
        validateW9110();
        validateNull(data, "data");
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        if (type == 1) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
        }
        switch (type) {
            case 2:
                spFunctions.PedDes(getKeyIndex(6, mkid)+1, bcdData.length, bcdData, desResult1, 0);
                break;
            case 3:
                spFunctions.PedDes(getKeyIndex(4, mkid)+1, bcdData.length, bcdData, desResult1, 0);
                break;
            default:
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
        }

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    @JavascriptInterface
    public String decryptDataSM4(int keyId, String data){
        SpFunctions spFunctions = spdev;
        validateW9110();
        validateNull(data, "data");
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        spFunctions.PedDes(keyId, bcdData.length, bcdData, desResult1, 0);

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    @JavascriptInterface
    public String decryptDataSM4ByArea(int area, int mkid, int type, String data) throws Exception {
        SpFunctions spFunctions = spdev;

        validateNull(data, "data");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        if (!OwnerPermission(area, mkid, type)) {
            LogUtil.e(PinpadBinder.class, "用户非法，请添加owner列表");
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("用户非法，请添加owner列表", "User is illegal, please add owner list"));
        }
        byte[] bcdData = new byte[data.length() / 2 + data.length() % 2];
        bcdData = BCDHelper.stringToBcd(data, data.length());

        String mac = BCDHelper.hex2DebugHexString(bcdData, bcdData.length);
        LogUtil.i(PinpadBinder.class, "bcdData[" + bcdData.length + "] :" + mac);
        byte[] desResult1 = new byte[bcdData.length];

        if (type == 1) {
            throw new Exception(LanguageUtils.getInstanse().getLanguageString("KeyType.PIN_KEY不能用于解密", "KeyType.PIN_KEY cannot be used for decryption"));
        }
        switch (type) {
            case 2:
                if (!LoadTekSM4OfArea(area, mkid)) {
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入tek失败", "Failed to load tek"));
                }
                spFunctions.PedDes(63, bcdData.length, bcdData, desResult1, 0);

                break;
            case 3:
                if (!LoadTakSM4OfArea(area, mkid)) {
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("载入tak失败", "Failed to load tak"));
                }
                spFunctions.PedDes(63, bcdData.length, bcdData, desResult1, 0);

                break;
            default:
                throw new Exception(LanguageUtils.getInstanse().getLanguageString("keyType不存在", "KeyType does not exist"));
        }

        return BCDHelper.bcdToString(desResult1, 0, desResult1.length);
    }

    @JavascriptInterface
    public boolean deleteKeyOwner(int area, int mkid, int type, String packname) {
        validateNull(packname, "ownerPackName");
        validateMinNumber(area, "area", 1);
        validateMaxNumber(area, "area", 60);
        validateMinNumber(mkid, "mkid", 1);
        validateMaxNumber(mkid, "mkid", 1000);
        validateInclude(type, "keyType", keyTypes);
        List<Object> ownerList = KeyTools.GetKeyOwnerStringList(getKeyIndex(area, type, mkid), type);
        if (ownerList != null) {
            String previousInfo = ownerList.toString();
            LogUtil.e(PinpadBinder.class, "删除之前的owner " + previousInfo);
            ownerList.remove(packname);
            String laterInfo = ownerList.toString();
            LogUtil.e(PinpadBinder.class, "删除之后的owner " + laterInfo);
        }
        return true;
    }
}
