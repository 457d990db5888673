/*
 * Applies the QR generation result to the fragment's image view on the UI thread. With a bitmap,
 * it shows the bitmap without margins or padding and asks for a status poll in 3000 ms. Without
 * one, it shows a placeholder icon on a light grey background with vertical margins.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilavo.smartphonepos.sxnx.R;

class QrImageUpdateRunnable implements Runnable {
    final QrGenerateRunnable holder;

    QrImageUpdateRunnable(QrGenerateRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Skipped if the fragment detached between posting and running.
        if (holder.fragment.getActivity() == null) {
            return;
        }

        // Polling starts only once a QR bitmap is displayed; when generation produced nothing, no
        // poll is scheduled here.
        if (holder.fragment.qrBitmap != null) {
            holder.fragment.alipayImage.setImageBitmap(holder.fragment.qrBitmap);
            holder.fragment.alipayImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.fragment.alipayImage.setBackgroundColor(Color.argb(0, 0, 0, 0));
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.fragment.alipayImage.getLayoutParams();
            linearParams.topMargin = 0;
            linearParams.bottomMargin = 0;
            holder.fragment.imageLayout.setPadding(0, 0, 0, 0);
            holder.fragment.schedulePoll(3000);
        } else {
            // Placeholder case: centred icon, grey 243,243,243 background, and the vertical_margin
            // dimension restored on the margins that the bitmap branch zeroes.
            holder.fragment.alipayImage.setImageResource(R.drawable.default_img_icon);
            holder.fragment.alipayImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.fragment.alipayImage.setBackgroundColor(Color.rgb(243, 243, 243));
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.fragment.alipayImage.getLayoutParams();
            linearParams.topMargin = (int) holder.fragment.getActivity().getResources()
                    .getDimension(R.dimen.vertical_margin);
            linearParams.bottomMargin = (int) holder.fragment.getActivity().getResources()
                    .getDimension(R.dimen.vertical_margin);
        }
    }
}
