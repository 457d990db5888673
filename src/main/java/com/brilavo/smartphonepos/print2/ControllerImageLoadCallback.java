/*
 * Handles the outcome of loading an order's picture. On success it scales the image and prints the
 * cash receipt through the owning PrintController. On failure it opens a dialog that asks whether
 * to download the picture again.
 */
package com.brilavo.smartphonepos.print2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.OrderPrintModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.ImageLoader;

class ControllerImageLoadCallback implements ImageLoader.ImageLoadedListener {

    private final PrintController owner;
    private final OrderPrintModel model;

    ControllerImageLoadCallback(PrintController controller, OrderPrintModel model) {
        this.owner = controller;
        this.model = model;
    }

    @Override
    public void onImageLoaded(Bitmap image, ImageView view, String model) {
        if (image != null) {
            // The scaled bitmap is kept on the owner so that a later 4030 retry of job kind 280 in
            // PrintStatusHandler can print it again.
            this.owner.qrBitmap = FileUtils.scaleBitmap(image, 364);
            this.owner.printCashReceipt(this.owner.cashPrintModel, this.owner.qrBitmap, 280);
        } else {
            MessageDialog messageDialog = new MessageDialog(this.owner.activity, R.style.dialogstyle2, this.owner.dialogHandler);
            // 360 is the arg1 value that PrintStatusHandler's 4027 case checks before it loads the
            // picture again.
            messageDialog.setSelectedIndex(360);
            messageDialog.setExtraData(this.model.getPic_Url());
            messageDialog.setContentSpan("图片下载失败，是否要重新下载", null,true);
            messageDialog.show();
        }
    }


}
