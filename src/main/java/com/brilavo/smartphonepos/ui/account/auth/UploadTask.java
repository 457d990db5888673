/*
 * Runs on the thread that SubmitClickListener starts and turns the selected picture into JPEG
 * bytes for upload. It reaches the fragment through that listener. Type 20 is uploaded directly
 * through the fragment's uploadPic. Every other type is handed to SubmitService together with the
 * file's MD5.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brilavo.smartphonepos.service.SubmitService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ImageFileUtil;

import java.io.ByteArrayOutputStream;

class UploadTask implements Runnable {
    final SubmitClickListener owner;

    UploadTask(SubmitClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        // Decodes a sampled bitmap from picPath, compresses it, then encodes it at JPEG quality
        // 100; the bytes are kept on the fragment as picBytes.
        Bitmap picBitmap = ImageFileUtil.compressBitmap(ImageFileUtil.decodeSampledBitmap(this.owner.owner.picPath));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        this.owner.owner.picBytes = baos.toByteArray();
        Context context = this.owner.owner.getActivity();
        // A detached fragment has no activity, so the task stops after the bytes are stored.
        if (context == null) {
            return;
        }
        if (this.owner.owner.picType == 20) {
            // The loading dialog's views belong to the main thread.
            final SubmitPicFragment fragment = this.owner.owner;
            final String uploading = fragment.getString(R.string.uploading);
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.showLoading(uploading);
                }
            });
            this.owner.owner.uploadPic(this.owner.owner.picType, this.owner.owner.picBytes, "jpg");
            return;
        }
        Intent service = new Intent(context, SubmitService.class);
        service.putExtra("type", this.owner.owner.picType);
        service.putExtra("imgdata", this.owner.owner.picBytes);
        service.putExtra("picMd5", this.owner.owner.fileMd5);
        context.startService(service);
        // Message 1 reaches msgHandler one second after the service is started.
        this.owner.owner.msgHandler.sendEmptyMessageDelayed(1, 1000);
    }
}
