/*
 * On the update button, closes the current UpdateVersionDialog and launches it again as a new
 * activity. It then marks the service as downloading and starts downloading from
 * service.downloadUrl, passing null as the first argument.
 */
package com.brilavo.smartphonepos.service;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.dialog.UpdateVersionDialog;

class UpdateDialogListener implements View.OnClickListener {

    final PosService service;

    UpdateDialogListener(PosService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        UpdateVersionDialog.getInstance().finishDialog();
        Intent intent = new Intent(service.getApplication(), UpdateVersionDialog.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android rejects the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须要有
        service.getApplication().startActivity(intent);
        service.downloading = true;
        service.startDownload(null, service.downloadUrl);
    }

}
