/*
 * Receives bitmaps from ImageLoader2 for a MainPageGridAdapter thumbnail. A loaded bitmap is
 * rounded, shown in the target view and saved to path; a null result shows a default icon.
 */
package com.brilavo.smartphonepos.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

class ThumbnailCallback implements ImageLoader2.BitmapCallback {
    final MainPageGridAdapter owner;
    final String path;

    ThumbnailCallback(MainPageGridAdapter owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView, String url) {
        if (bitmap != null) {
            // Sizes are converted from dp with the owner's context: 100 dp for the first two
            // arguments and 15 dp for the last.
            Bitmap bitmap2 = ToastUtil.toRoundedBitmap(ToastUtil.dpToPx(owner.context, 100.0F), ToastUtil.dpToPx(owner.context, 100.0F), bitmap, ToastUtil.dpToPx(owner.context, 15.0F));
            // The same rounded bitmap that is displayed is passed to ImageFileUtil.saveBitmap with
            // path.
            imageView.setImageBitmap(bitmap2);
            //保存图片
            ImageFileUtil.saveBitmap(bitmap2, path);
        } else {
            imageView.setImageResource(R.drawable.default_img_icon);
        }
    }
}
