/*
 * Static helpers that turn bitmaps into bytes and back, normalise one device serial prefix, check
 * elapsed time against a timeout and reject operations when the SDK version is too old. The
 * methods share no state, and only validateSdkVersion reads the SDK version held by
 * ServiceManager.
 */
package com.tormerix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

public class AppTools {
    /**
     * A null array gives null instead of an exception, and bytes that BitmapFactory cannot decode
     * also come back as null.
     */
    public static Bitmap getBitmap(byte[] b){
        return b!=null?BitmapFactory.decodeByteArray(b, 0, b.length):null;
    }
    public static byte[] getBytes(Bitmap bitmap){
        LogUtil.i(AppTools.class,"从bitmap转换为byte数组");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the bitmap is recycled right
        // after, so the caller must not draw or reuse it once this returns.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        byte[] byteArray = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.i(AppTools.class,"从bitmap转换为byte数组完毕");
        return byteArray;
    }

    //判断sn号是否需要处理
    public static String getFixedDeviceSn(String deviceSn) {
        LogUtil.i(AppTools.class,"getFixedDeviceSn = "+deviceSn);
        String fixedSn = deviceSn;
        if(deviceSn.startsWith("0000150400001504")) {
            LogUtil.e(AppTools.class,"需要处理序列号!");
            // String.replace swaps every occurrence and not only the prefix, so
            // "0000150400001504ABC" becomes "00001504ABC"; a null serial throws at startsWith.
            fixedSn = deviceSn.replace("0000150400001504", "00001504");
        }
        LogUtil.i(AppTools.class,"fixedSn = "+fixedSn);
        return fixedSn;
    }

    /**
     * @param beginTime 开始计时时间
     * @param timeout 超时时间
     *                传入一个超时时间和一个开始计时的时间，判断是否超时
     */
    public static boolean isTimeout(long beginTime, int timeout) {
        // A negative timeout never expires; otherwise the elapsed time must strictly exceed it:
        // with begin 1000 and timeout 3000, a clock of 4001 gives true and 4000 gives false.
        return (timeout >= 0) && ((System.currentTimeMillis() - beginTime) > timeout);
    }


    //验证版本号
     @SneakyThrows
     public static void validateSdkVersion(String version) {
            LogUtil.i(KeyTools.class,"validateSdkVersion");
            // A null version, or one lacking either '.' or '_', skips the check entirely;
            // SneakyThrows lets the checked Exception escape without a throws clause.
            if (version != null
                    && version.contains(".")
                    && version.contains("_")) {
                // Once a checkable version is required, an SDK version lacking '.' or '_' is
                // rejected outright rather than compared.
                if (ServiceManager.getInstence().SDK_VERSION == null
                        || !ServiceManager.getInstence().SDK_VERSION.contains(".")
                        || !ServiceManager.getInstence().SDK_VERSION.contains("_")) {
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("不允许在低于" + version + "版本上执行此操作","Not allowed to be below" + version + "this operation is performed on the version"));
                }
                String[] versionT = version.split("_");
                String[] versionS = ServiceManager.getInstence().SDK_VERSION.split("_");
                String t0 = versionT[0];
                LogUtil.i(KeyTools.class,"versionT[0] " + t0);
                String s0 = versionS[0];
                LogUtil.i(KeyTools.class,"versionS[0] " + s0);
                String t1 = versionT[1];
                LogUtil.i(KeyTools.class,"versionT[1] " + t1);
                String s1 = versionS[1];
                LogUtil.i(KeyTools.class,"versionS[1] " + s1);
                String[] versioncodesT = versionT[0].split("\\.");
                String[] versioncodesS = versionS[0].split("\\.");
                // Integer.parseInt throws NumberFormatException when the part after the first '_'
                // is not a plain integer, as in "1.0_5b".
                int versiondataT = Integer.parseInt(versionT[1]);
                int versiondataS = Integer.parseInt(versionS[1]);

                LogUtil.i(KeyTools.class,"versiondataT " + versiondataT);
                LogUtil.i(KeyTools.class,"versiondataS " + versiondataS);

                int len1 = versioncodesT.length;
                LogUtil.i(KeyTools.class,"versioncodesT.length " + len1);
                int len2 = versioncodesS.length;
                LogUtil.i(KeyTools.class,"versioncodesS.length " + len2);

                // Only the numbers after "_" decide, and the SDK number must not be lower:
                // required 1.0_5 passes with 2.0_5 and throws with 2.0_4.
                if(versiondataS < versiondataT) {
                    throw new Exception(LanguageUtils.getInstanse().getLanguageString("不允许在低于" + version + "版本上执行此操作","Not allowed to be below" + version + "this operation is performed on the version"));
                }
            }
     }
}
