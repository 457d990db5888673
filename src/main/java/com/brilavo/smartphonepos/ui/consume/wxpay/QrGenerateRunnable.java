/*
 * Builds the payment QR bitmap from payResultModel.getTrade_qrcode(), then posts
 * QrImageUpdateRunnable to the UI thread to display it. If the fragment has lost its activity by
 * the time the image is built, the bitmap is recycled and nothing is posted.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.app.Activity;

import com.brilavo.smartphonepos.printer.PrintConstant;

class QrGenerateRunnable implements Runnable {
    final NetPayFragment fragment;

    QrGenerateRunnable(NetPayFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        int widthPixels = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        int heightPixels = activity.getWindowManager().getDefaultDisplay()
                .getHeight();

        if (fragment.payResultModel.getTrade_qrcode() != null) {
            String imageUrl = fragment.payResultModel.getTrade_qrcode();
            // For payment tags with the prefix tested here, an http or https URL gets nc=1 added.
            // A URL without '?' gains "?nc=1"; one already containing '?' gains "&nc=1".
            if(fragment.payResultModel.getPmt_tag().startsWith("Weixin")) {
                if(imageUrl.contains("http://") || imageUrl.contains("https://")) {
                    if(imageUrl.contains("?")) {
                        imageUrl = imageUrl + "&nc=1";
                    } else {
                        imageUrl = imageUrl + "?nc=1";
                    }
                }
            }
            // Both sides use the display height, so the requested image is a square as tall as the
            // screen.
            fragment.qrBitmap = PrintConstant.createQRImage(imageUrl, heightPixels,
                    heightPixels);

        }

        // The activity is checked again because it can detach while the image is built; the bitmap
        // is then recycled to free its memory.
        if (fragment.getActivity() == null) {
            if (fragment.qrBitmap != null && !fragment.qrBitmap.isRecycled()) {
                fragment.qrBitmap.recycle();
                fragment.qrBitmap = null;
            }
            return;
        }

        fragment.getActivity().runOnUiThread(new QrImageUpdateRunnable(this));
    }
}
