/*
 * Handler for ChooseNetPayFragment. Every message first goes to
 * PermissionHelper.requestPermissions2, then the switch acts on it. The actions are a short toast
 * of the message text, an error SelectDialog whose buttons report to the fragment's
 * permissionHandler, or hiding the soft keyboard.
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
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.ScreenUtil;

class ChooseNetPayHandler extends Handler {
    final ChooseNetPayFragment fragment;


    ChooseNetPayHandler(ChooseNetPayFragment f) {
        fragment = f;
    }

    public void handleMessage(Message message) {
        // A null activity ends handling early; an exception thrown by the check itself is
        // swallowed and handling continues.
        try {
            if (fragment.getActivity() == null) {
                return;
            }
        } catch (Exception e) {
        }
        // This runs before the switch for every message code, including codes the switch ignores.
        PermissionHelper.requestPermissions2(fragment, message);
        switch (message.what) {
            case 9:
                Toast.makeText(fragment.getActivity(), (String) message.obj, Toast.LENGTH_SHORT).show();
                break;
            case 10:
                SelectDialog dialog = new SelectDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.permissionHandler);
                dialog.setTitle(fragment.getString(R.string.errornotice), 11);
                String msg = fragment.getString(R.string.zfbtpxzsb);
                SpannableString spanString = new SpannableString(msg);
                // One span from index 0 to the message length colors the whole message text.
                spanString.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.rgb_ff5816)), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.setSpannedContent("", spanString, true);
                dialog.setSecondContent(fragment.getString(R.string.sfcxxz), true);
                dialog.show();
                break;
            case 257:
                ScreenUtil.hideSoftInput(fragment.getActivity());
                break;
            case 4027:
                // For 4027 the keyboard is hidden only when arg1 is 257, matching the direct 257
                // case; any other arg1 returns with no action.
                if (message.arg1 != 257) {
                    return;
                }
                ScreenUtil.hideSoftInput(fragment.getActivity());
                break;
            default:
                break;
        }

    }
}
