/*
 * On the install button, cancels the update notification, closes the overlay, and opens the
 * downloaded APK with an ACTION_VIEW intent for the package installer. It then finishes
 * UpdateVersionDialog.
 */
package com.brilavo.smartphonepos.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.brilavo.smartphonepos.dialog.UpdateVersionDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.OverlayHelper;
import com.brilavo.smartphonepos.util.SecurityUtil;

import java.io.File;

class UpdateInstallListener implements View.OnClickListener {

    final PosService service;

    UpdateInstallListener(PosService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        // cancel only removes a notification posted under the same id, here the app_name resource
        // id.
        service.notificationManager.cancel(R.string.app_name);
        OverlayHelper.removeOverlay(service.getApplicationContext());
        // 提醒用户安装应用
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = null;
        // apkFile itself is used only when it is non-null and packageType is 1. Every other case
        // builds the file from the apkPath string.
        if (service.apkFile == null || service.packageType != 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(service.getApplicationContext(), SecurityUtil.getFileProviderAuthority(), new File(service.apkPath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                File file = new File(service.apkPath);
                uri = Uri.fromFile(file);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(service.getApplicationContext(), SecurityUtil.getFileProviderAuthority(), service.apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(service.apkFile);
            }
        }

        // The APK MIME type is what routes the view intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        service.startActivity(intent);

        UpdateVersionDialog.getInstance().finish();
    }

}
