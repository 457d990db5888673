/*
 * Applies answers from the print-setting dialogs to PrintSettingFragment: the message's what
 * selects which setting changed, and the handler updates the matching view, saves the value under
 * its key in SecurePrefs and, for count and type, mirrors it into AppData. Code 4027 is the final
 * save step, which stores the receipt remark and closes the activity.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.ClsTypeModel;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ToastUtil;

class PrintSettingHandler extends Handler {
    final PrintSettingFragment fragment;

    PrintSettingHandler(PrintSettingFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 7: // '\007'
                // A null obj leaves the stored count untouched.
                if (message.obj != null) {
                    fragment.printCountView.setText(message.obj.toString());
                    // obj must be a decimal integer string; for example, "2" stores 2 and sets
                    // AppData.printCount to 2.
                    int i = Integer.parseInt(message.obj.toString());
                    (new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putInt("printCount", Integer.valueOf(i));
                    AppData.printCount = i;
                }
                break;

            case 3: // '\003'
                if (message.obj != null) {
                    fragment.printValueView.setText(message.obj.toString());
                    // arg1 is the index picked in the type list and must fall within printTypes;
                    // what is stored is that model's getValue, not the index or label. Example:
                    // arg1 1 where printTypes[1].getValue() is 12 saves 12.
                    int j = ((ClsTypeModel) fragment.printTypes.get(message.arg1)).getValue();
                    (new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putInt("printType", Integer.valueOf(j));
                    AppData.printType = j;
                    // '\f' is the char 12, so this compares j with 12: type 12 shows the printer
                    // device row, its divider, the print-image toggle and its divider, and fades
                    // the device row in over one second from 10% opacity.
                    if ('\f' == j) {
                        fragment.printDeviceLayout.setVisibility(View.VISIBLE);
                        fragment.printDeviceLineView.setVisibility(View.VISIBLE);
                        fragment.isPrintImgButton.setVisibility(View.VISIBLE);
                        fragment.printImgLineView.setVisibility(View.VISIBLE);
                        AlphaAnimation alphaanimation = new AlphaAnimation(0.1F, 1.0F);
                        alphaanimation.setDuration(1000L);
                        alphaanimation.setInterpolator(AnimationUtils.loadInterpolator(fragment.context, android.R.anim.decelerate_interpolator));
                        fragment.printDeviceLayout.startAnimation(alphaanimation);
                    } else {
                        fragment.printDeviceLayout.setVisibility(View.GONE);
                        fragment.printDeviceLineView.setVisibility(View.GONE);
                        fragment.isPrintImgButton.setVisibility(View.GONE);
                        fragment.printImgLineView.setVisibility(View.GONE);
                    }
                }
                break;
            // obj carries the chosen Bluetooth device text, which is shown and saved under
            // printBlueDevice.
            case 8: // '\b'
                fragment.printDeviceTextView.setText(message.obj.toString());
                (new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putString("printBlueDevice", message.obj.toString());
                break;
            // The remark is read from the fragment's text field when the message arrives, not from
            // obj; the activity is then finished, so this save is the screen's last step.
            case 4027:
                (new SecurePrefs(fragment.getActivity(), "sharedpreferencesName")).putString("printBotRemark", fragment.remarkContentView.getText().toString());
                ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.save_success));
                fragment.getActivity().finish();
                break;
        }
    }
}
