/*
 * Turns a switch change into a launch of SetGesturePwdActivity, but only when the new state
 * differs from fragment.gestureEnabled. Turning it off while enabled opens the screen with type 1
 * and close true. Turning it on while disabled opens it with type 0.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Intent;
import android.widget.CompoundButton;

import com.brilavo.smartphonepos.ui.gesturepwd.SetGesturePwdActivity;

class GesturePwdCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final GesturePwdFragment fragment;

    GesturePwdCheckedListener(GesturePwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intent intent = new Intent(fragment.getActivity(), SetGesturePwdActivity.class);
        intent.putExtra("change", true);
        // A new state that matches gestureEnabled returns without launching anything.
        if (fragment.gestureEnabled) {
            if (isChecked) {
                return;
            }
            intent.putExtra("type", 1);
            intent.putExtra("close", true);
        } else {
            if (!isChecked) {
                return;
            }
            intent.putExtra("type", 0);
        }
        fragment.startActivity(intent);
    }


}
