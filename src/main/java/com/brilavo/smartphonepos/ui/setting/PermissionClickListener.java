/*
 * Opens a system settings screen chosen by the clicked view's tag, so the user can grant the app
 * background or auto-start permission. The first number in the tag picks a vendor branch and the
 * second a page within it; branches 1 and 2 launch vendor activities by explicit component, and
 * every other path calls ScreenUtil.openAppSettings. Any failure while parsing the tag or starting
 * an activity is caught and shown as a toast.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.util.ScreenUtil;

class PermissionClickListener implements android.view.View.OnClickListener {
    final VoiceSetPermissionFragment fragment;

    PermissionClickListener(VoiceSetPermissionFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        Intent intent;
        Activity activity;
        // An untagged view is ignored instead of being sent to the default branch.
        if (v.getTag() == null)
            return;
        // Tag is "vendor,page": opens a vendor's auto-start or background page, otherwise the app settings
        String as[] = v.getTag().toString().split(",");
        try {
            // A non-numeric part throws NumberFormatException, and a tag with no comma makes
            // reading as[1] throw ArrayIndexOutOfBoundsException; both reach the catch below. A
            // bare tag such as "3" still works because branches 3 and above never read as[1].
            switch (Integer.parseInt(as[0])) {
                case 1: // '\001'
                    // Example: tag "1,1" opens the hidden-apps page, while "1" with any other page
                    // number opens the auto-start management page.
                    if (Integer.parseInt(as[1]) == 1) {
                        intent = new Intent();
                        // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, so the vendor screen starts
                        // in its own task.
                        intent.addFlags(0x10000000);
                        intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"));
                        activity = fragment.getActivity();
                        activity.startActivity(intent);
                        break;
                    }
                    intent = new Intent();
                    intent.addFlags(0x10000000);
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    activity = fragment.getActivity();
                    activity.startActivity(intent);
                    break;
                case 2: // '\002'
                    // Page 1 and any unknown page open the app's own settings; pages 2 and 3 open
                    // the vendor's permission and startup screens.
                    switch (Integer.parseInt(as[1])) {
                        case 1: // '\001'
                            ScreenUtil.openAppSettings(fragment.getActivity());
                            break;
                        case 2: // '\002'
                            intent = new Intent();
                            intent.addFlags(0x10000000);
                            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.JumpActvity"));
                            activity = fragment.getActivity();
                            activity.startActivity(intent);
                            break;
                        case 3: // '\003'
                            intent = new Intent();
                            intent.addFlags(0x10000000);
                            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                            activity = fragment.getActivity();
                            activity.startActivity(intent);
                            break;
                        default:
                            ScreenUtil.openAppSettings(fragment.getActivity());
                            break;
                    }
                    break;
                // Branches 3 to 6 do the same thing as the default.
                case 3: // '\003'
                    ScreenUtil.openAppSettings(fragment.getActivity());
                    break;
                case 4: // '\004'
                    ScreenUtil.openAppSettings(fragment.getActivity());
                    break;
                case 5: // '\005'
                    ScreenUtil.openAppSettings(fragment.getActivity());
                    break;
                case 6: // '\006'
                    ScreenUtil.openAppSettings(fragment.getActivity());
                    break;
                default:
                    ScreenUtil.openAppSettings(fragment.getActivity());
                    break;

            }
        } catch (Exception exception) {
            // Also reached when the named component is not installed, since startActivity then
            // throws ActivityNotFoundException.
            fragment.showToast("error", 0);
            exception.printStackTrace();
        }
    }
}
