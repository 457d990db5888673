/*
 * Handler for WingPayFragment: code 9 shows obj as a long toast, code 10 builds and shows an error
 * SelectDialog, and other codes are ignored. It matches ChooseNetPayHandler's codes 9 and 10, but
 * makes no permission call, uses a long toast and sends dialog events to fragment.handler.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.brilavo.smartphonepos.dialog.SelectDialog;
import com.brilavo.smartphonepos.sxnx.R;

class WingPayHandler extends Handler {
    final WingPayFragment fragment;


    WingPayHandler(WingPayFragment f) {
        fragment = f;
    }

    public void handleMessage(Message message) {
        try {
            // A null activity stops handling; an exception from the check itself is swallowed and
            // the switch still runs.
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception e) {
        }
        switch (message.what) {
            case 9:
                // obj is cast to String, so senders of code 9 must put the toast text there.
                Toast.makeText(fragment.getActivity(), (String) message.obj, Toast.LENGTH_LONG).show();
                break;
            case 10:
                // The error dialog reports its buttons to fragment.handler; a single span colors the
                // whole message from index 0 to its length.
                SelectDialog dialog = new SelectDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.handler);
                dialog.setTitle(fragment.getString(R.string.errornotice), 11);
                String msg = fragment.getString(R.string.zfbtpxzsb);
                SpannableString spanString = new SpannableString(msg);
                spanString.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.rgb_ff5816)), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.setSpannedContent("", spanString, true);
                dialog.setSecondContent(fragment.getString(R.string.sfcxxz), true);
                dialog.show();
                break;
            default:
                break;
        }

    }
}
