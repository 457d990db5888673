/*
 * Runs a chain of runtime-permission requests on Android 6.0 and later, keyed by request codes
 * 9601 phone state, 9602 storage, 9603 location and 9604 camera. checkPermission walks the chain
 * and, at the first missing permission, shows a confirm dialog tagged with that code and returns
 * false. requestPermissions2 takes a Message whose arg1 holds a code and issues the matching
 * system request from an Activity or support Fragment. handlePermissionResult picks up the granted
 * code and either asks for the next missing link through checkPermission or calls the
 * PermissionCallback; authStep 0 ends after phone state, 1 after location, and other values after
 * camera.
 */
package com.brilavo.smartphonepos.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.sxnx.R;

public class PermissionHelper {
    /**
     * A denial at any step, or an empty result, ends the chain without calling the callback; when
     * isCertPermission is false, storage is the only link, so its grant completes directly.
     */
    static public void handlePermissionResult(Activity activity, int requestCode, String permissions[], int[] grantResults, Handler handler, PermissionCallback callback, boolean isCertPermission, int authStep) {
        //小于版本6.0
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        // 9601 电话状态，9602 储存卡，9603 定位，9604 相机
        if (requestCode != 9601
                && requestCode != 9602
                && requestCode != 9603
                && requestCode != 9604) {
            return;
        }
        // Android returns empty arrays when the request is cancelled, which leads to the final
        // else branch.
        if (grantResults.length > 0) {
            boolean grantYes = true;
            // A single non-granted entry counts as denial of the whole request.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    grantYes = false;
                    break;
                }
            }
            if (!grantYes) {
                // With either suppress flag set, a location or storage denial is stored as a
                // forbid preference instead of being shown; phone-state and camera denials leave
                // no record.
                if ((AppData.suppressPermissionDialog || AppData.suppressPermissionPrompt) && requestCode == 9603) {
                    PrefsStore.putBoolean(activity, "permission_location_forbid", true);
                } else if ((AppData.suppressPermissionDialog || AppData.suppressPermissionPrompt) && requestCode == 9602) {
                    PrefsStore.putBoolean(activity, "permission_write_external_forbid", true);
                }
                //提醒权限不足失败
                if (!AppData.suppressPermissionDialog && !AppData.suppressPermissionPrompt) {
                    MessageDialog dialog = new MessageDialog(activity, R.style.dialogstyle2, handler);
                    dialog.setContentSpan(activity.getString(R.string.tip_open_need_permission), null, true);
                    dialog.setSelectedIndex(257);
                    dialog.show();
                }
                return;
            } else {
                switch (requestCode) {
                    case 9602:{

                        // In the cert flow phone state comes next; when it is already held, the
                        // callback runs at once without going on to location or camera.
                        if(isCertPermission){
                            // 获取READ_PHONE_STATE权限
                            if (!ScreenUtil.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                                // checkPermission shows the phone-state confirm dialog and returns
                                // false, so the chain pauses here until a later 9601 result.
                                PermissionHelper.checkPermission(activity, handler, 9601, isCertPermission, authStep);
                            }else{
                                runCallback(activity, callback);
                            }
                        }else{
                            if(callback != null)
                                callback.onComplete();
                        }
                        break;
                    }
                    case 9601:{
                        // authStep 0 ends the chain at phone state; any other step goes on to
                        // location.
                        if(authStep == 0){
                            runCallback(activity, callback);
                        }else {
                            // 获取ACCESS_FINE_LOCATION定位权限
                            if(!ScreenUtil.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                PermissionHelper.checkPermission(activity, handler, 9603, isCertPermission, authStep);
                            }else {
                                runCallback(activity, callback);
                            }
                        }
                        break;
                    }
                    case 9603:{
                        // authStep 1 ends the chain at location; any other step goes on to camera.
                        if(authStep == 1){
                            runCallback(activity, callback);
                        }else{
                            // 获取CAMERA权限
                            if(!ScreenUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                                PermissionHelper.checkPermission(activity, handler, 9604, isCertPermission, authStep);
                            }else{
                                runCallback(activity, callback);
                            }
                        }
                        break;
                    }
                    case 9604:{
                        // Camera is the last link, so its grant always completes.
                        runCallback(activity, callback);
                        break;
                    }
                }
            }
        } else {
            // For an empty result the same warning rule applies, but no forbid preference is
            // written.
            if (!AppData.suppressPermissionDialog && !AppData.suppressPermissionPrompt) {
                MessageDialog dialog = new MessageDialog(activity, R.style.dialogstyle2, handler);
                dialog.setContentSpan(activity.getString(R.string.tip_open_need_permission), null, true);
                dialog.setSelectedIndex(257);
                dialog.show();
            }
        }
    }

    private static void runCallback(Activity activity, PermissionCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Acts only on messages whose what is 4024 and whose arg1 is one of the four codes; anything
     * else, or any target other than an Activity or support Fragment, is ignored.
     */
    public static void requestPermissions2(Object object, Message msg) {
        //小于版本6.0
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        if (msg.arg1 != 9601
                && msg.arg1 != 9602
                && msg.arg1 != 9603
                && msg.arg1 != 9604) {
            return;
        }
        if(msg.what == 4024){
            // Open dialogs are closed before the system prompt is shown.
            DialogHelper.dismissAll();
            // Each request reuses arg1 as its request code, so the result carries the same code
            // that handlePermissionResult filters on.
            switch (msg.arg1) {
                case 9601:{
                    // 申请READ_PHONE_STATE权限
                    if(object instanceof Activity){
                        ((Activity)object).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                9601);
                    }else if(object instanceof android.support.v4.app.Fragment){
                        ((android.support.v4.app.Fragment)object).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                9601);
                    }
                    break;
                }
                case 9602:{
                    // 申请储存卡权限
                    if(object instanceof Activity){
                    ((Activity)object).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            9602);
                    }else if(object instanceof android.support.v4.app.Fragment){
                        ((android.support.v4.app.Fragment)object).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                9602);
                    }
                    break;
                }
                case 9603:{
                    //申请ACCESS_FINE_LOCATION权限
                    if(object instanceof Activity){
                        ((Activity)object).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                9603);
                    }else if(object instanceof android.support.v4.app.Fragment){
                        ((android.support.v4.app.Fragment)object).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                9603);
                    }
                    break;
                }
                case 9604:{
                    // 申请CAMERA权限
                    if(object instanceof Activity){
                        ((Activity)object).requestPermissions(new String[]{Manifest.permission.CAMERA},
                                9604);
                    }else if(object instanceof android.support.v4.app.Fragment){
                        ((android.support.v4.app.Fragment)object).requestPermissions(new String[]{Manifest.permission.CAMERA},
                                9604);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns true when every permission needed is already held, and false after showing a confirm
     * dialog for the first missing one; below Android 6.0 it returns true at once. For example, in
     * the cert flow with authStep 1, storage and phone held but location missing, 9602 passes to
     * 9601, which passes to 9603, which shows the location dialog and returns false.
     */
    public static boolean checkPermission(Activity activity, Handler handler, int permissionType, boolean isCamCertPermission, int authStep) {
        //小于版本6.0直接进行下一步
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if(isCamCertPermission){
            switch (permissionType) {
                case 9601:{
                    if(!ScreenUtil.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                        String title = activity.getString(R.string.confirm);
                        // The dialog text is the app name, the literal APP and a
                        // permission-specific string; the same pattern repeats for each code.
                        String message = activity.getString(R.string.app_name) + "APP" + activity.getString(R.string.permissions_phone_statue);
                        DialogHelper.showConfirmDialog(false, title, message, 9601
                                , activity, handler);
                        return false;
                    }else if(authStep != 0){
                        // With phone state held, authStep 0 stops here and returns true, and any
                        // other step checks location next.
                        return checkPermission(activity, handler, 9603, isCamCertPermission, authStep);
                    }
                    return true;
                }
                case 9602:{
                    if(!ScreenUtil.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        String title = activity.getString(R.string.confirm);
                        String message = activity.getString(R.string.app_name) + "APP" + activity.getString(R.string.permissions_read_write);
                        DialogHelper.showConfirmDialog(false, title, message, 9602
                                , activity, handler);
                        return false;
                    }else{
                        // Storage held leads straight on to phone state, the second link.
                        return checkPermission(activity, handler, 9601, isCamCertPermission, authStep);
                    }
                }
                case 9603:{
                    if(!ScreenUtil.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        String title = activity.getString(R.string.confirm);
                        String message = activity.getString(R.string.app_name) + "APP" + activity.getString(R.string.permissions_location);
                        DialogHelper.showConfirmDialog(false, title, message, 9603
                                , activity, handler);
                        return false;
                    }else if(authStep != 1){
                        // With location held, authStep 1 stops and returns true, and any other
                        // step checks camera next.
                        return checkPermission(activity, handler, 9604, isCamCertPermission, authStep);
                    }
                    return true;
                }
                case 9604:{
                    if(!ScreenUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                        String title = activity.getString(R.string.confirm);
                        String message = activity.getString(R.string.app_name) + "APP" + activity.getString(R.string.permissions_camera);
                        DialogHelper.showConfirmDialog(false, title, message, 9604
                                , activity, handler);
                        return false;
                    }else {
                        return true;
                    }
                }
            }
        }else{
            // Outside the cert flow only storage is checked, whatever permissionType is.
            if(!ScreenUtil.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)){
                String title = activity.getString(R.string.confirm);
                String message = activity.getString(R.string.app_name) + "APP" + activity.getString(R.string.permissions_read_write);
                DialogHelper.showConfirmDialog(false, title, message, 9602
                        , activity, handler);
                return false;
            }else{
                return true;
            }
        }
        // Reached only for a cert-flow permissionType outside the four codes, which counts as
        // satisfied.
        return true;
    }

    /**
     * Implemented by callers to learn that the chain ended on a granted step; it is never called
     * after a denial.
     */
    public interface PermissionCallback {
        void onComplete();
    }
}
