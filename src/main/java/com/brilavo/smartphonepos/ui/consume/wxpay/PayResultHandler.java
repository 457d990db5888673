/*
 * Dispatches messages for the pay fragment by their what code. Codes 4027 and 4028 branch further
 * on arg1 (8200, 8201, 8208, 8209). In both, 8200 ends the activity with RESULT_OK and end 0; the
 * other values restart the countdown, rescan the last code, schedule a status poll, ask to cancel
 * or cancel the order, depending on the code. The remaining codes cancel the order, show an error
 * dialog, toast the String in obj, or schedule a poll.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.brilavo.smartphonepos.dialog.SelectDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.LogUtil2;

@SuppressLint("HandlerLeak")
class PayResultHandler extends Handler {
    final NetPayFragment fragment;

    PayResultHandler(NetPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // A message can arrive after the fragment detached; most branches call getActivity(),
            // so such a message is dropped.
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception e) {}
        Intent intent;
        switch (msg.what) {
            case 4027:
                // isPaying is cleared for every arg1 value before branching.
                fragment.isPaying = false;
                int result = msg.arg1;
                // 8200 finishes the activity with RESULT_OK and end=0.
                if (result == 8200) {
                    fragment.payState = 5;
                    intent = new Intent();
                    intent.putExtra("end", 0);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                } else if (result == 8201) {
                    // continue query
                    LogUtil2.log(fragment.getActivity(), "DIALOG_QUERY_OVERTIME need query again:" + fragment.isFinishing);
                    // Shows the querying countdown again without resetting countdownSeconds first.
                    fragment.showCountdown(fragment.getString(R.string.querying), true);
                } else if(result == 8208) {
                    // reset countdown
                    fragment.isPaying = false;
                    fragment.resetCountdown();
                    fragment.showCountdown(fragment.getString(R.string.paying), false);

                    fragment.onCodeScanned(fragment.lastCode);
                } else if(result == 8209) {
                    // Shows the querying countdown and asks for a status poll after 3000 ms.
                    fragment.showCountdown(fragment.getString(R.string.querying), true);
                    fragment.schedulePoll(3000);
                } else {
                    // Any other arg1 value, including 0, ends the activity with RESULT_OK and end
                    // set to 2.
                    intent = new Intent();
                    intent.putExtra("end", 2);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                }
                break;
            case 4024:
                fragment.cancelOrder();
                break;
            // Same shape as 4027, but 8201 asks for cancel confirmation, 8208 adds the overtime
            // notice and polls, 8209 cancels the order, and any other value does nothing.
            case 4028:
                fragment.isPaying = false;
                result = msg.arg1;
                if (result == 8200) {
                    fragment.payState = 5;
                    intent = new Intent();
                    intent.putExtra("end", 0);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                } else if (result == 8201) {
                    LogUtil2.log(fragment.getActivity(), "DIALOG_QUERY_OVERTIME need exit pay:" + fragment.isFinishing);
                    fragment.showCancelConfirm();
                } else if (result == 8208) {
                    fragment.isPaying = false;
                    // extraMessage is set before the countdown restarts, so each CountdownRunnable
                    // tick appends it on a second line.
                    fragment.extraMessage = fragment.getString(R.string.overtime_wait);
                    fragment.resetCountdown();
                    fragment.showCountdown(fragment.getString(R.string.querying), true);
                    fragment.schedulePoll(3000);
                } else if(result == 8209) {
                    LogUtil2.log(fragment.getActivity(), "DIALOG_SAME_OUT_NO need exit pay:" + fragment.isFinishing);
                    fragment.cancelOrder();
                }
                break;
            case 10:
                // Error dialog wired to dialogHandler; its main text is coloured over its full
                // length, from 0 to msgText.length().
                SelectDialog dialog = new SelectDialog(
                        fragment.getActivity(), R.style.dialogstyle2, fragment.dialogHandler);
                dialog.setTitle(fragment.getString(R.string.errornotice), 11);
                String msgText = fragment.getString(R.string.zfbtpxzsb);

                SpannableString msgSpanned = new SpannableString(msgText);
                msgSpanned.setSpan(
                        new ForegroundColorSpan(fragment.getResources().getColor(
                                R.color.rgb_ff5816)), 0, msgText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.setSpannedContent("", msgSpanned, true);
                dialog.setSecondContent(fragment.getString(R.string.sfcxxz), true);
                dialog.show();
                break;
            case 9:
                // obj must be a String for this code; any other type makes the cast throw
                // ClassCastException.
                String message = (String) msg.obj;
                Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
                break;
            case 11:
                fragment.schedulePoll(3000L);
                break;
            default:
                break;
        }
    }
}
