/*
 * Completes the icon load for a store row. It rounds the loaded bitmap, shows it in the row's
 * image view, and saves it to the adapter-computed local path when that path resolves inside the
 * app's files directory. When no bitmap arrives, the view gets the default icon. The sizes passed
 * to toRoundedBitmap are 100 dp, 100 dp and 15 dp, converted to pixels for the owner's context.
 */
package com.brilavo.smartphonepos.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.io.File;
import java.io.IOException;

class StoreImageCallback implements ImageLoader2.BitmapCallback {

    final StoreItemAdapter owner;
    final String path;

    StoreImageCallback(StoreItemAdapter owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onBitmapLoaded(Bitmap bm, ImageView view, String imageUrl) {
        if (bm != null) {
            Bitmap bitmap = ToastUtil.toRoundedBitmap(
                    ToastUtil.dpToPx(owner.context, 100.0F),
                    ToastUtil.dpToPx(owner.context, 100.0F)
                    , bm, ToastUtil.dpToPx(owner.context, 15.0F));
            view.setImageBitmap(bitmap);
            if (isInsideDir(owner.context.getFilesDir(), path)) {
                ImageFileUtil.saveBitmap(bitmap, path);
            }
        } else {
            view.setImageResource(R.drawable.default_img_icon);
        }
    }

    /**
     * The separator is appended so a directory named like files2 cannot pass as files. Canonical
     * resolution removes '..' and doubled slashes before the prefix test. Any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(File base, String path) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
