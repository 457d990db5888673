/*
 * Handles the result of an asynchronous image load. On success, the bitmap is scaled, stored as
 * the outer owner's qrBitmap and printed with the cash receipt. On failure, a dialog asks whether
 * to download the image again, and the image URL is attached as extra data for the owner's dialog
 * handler.
 */
package com.brilavo.smartphonepos.print2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.ImageLoader;

class ImageLoadCallback implements ImageLoader.ImageLoadedListener {
    final String imageUrl;
    final PrintStatusHandler owner;

    ImageLoadCallback(PrintStatusHandler owner, String imageUrl) {
        this.owner = owner;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onImageLoaded(Bitmap result, ImageView iv, String url) {
        if (result != null) {
            // The scaled bitmap is both stored and printed, so later prints that reuse qrBitmap
            // get the same size.
            owner.owner.qrBitmap = FileUtils.scaleBitmap(result, 364);
            owner.owner.printCashReceipt(owner.owner.cashPrintModel, owner.owner.qrBitmap, 280);
        } else {
            MessageDialog dlg = new MessageDialog(owner.owner.activity, R.style.dialogstyle2, owner.owner.dialogHandler);
            dlg.setSelectedIndex(360);
            dlg.setExtraData(imageUrl);
            dlg.setContentSpan("图片下载失败，是否要重新下载", null, true);
            dlg.show();
        }
    }

}
