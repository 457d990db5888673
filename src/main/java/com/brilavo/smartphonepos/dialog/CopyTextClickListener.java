/*
 * Copies the message dialog's spannable content to the system clipboard as plain text and shows a
 * toast confirming the copy. MessageDialog attaches it only when that content is exactly 32
 * characters long.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ToastUtil;

class CopyTextClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    CopyTextClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) dialog.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(dialog.spannableContent.toString());
        ToastUtil.show(dialog.getContext(), dialog.getContext().getString(R.string.clip_suc));
    }
}
