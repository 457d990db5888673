/*
 * Resizes the text of ChangPwdFragment's newPwdInput on every change, in dip units. An empty field
 * gets ScreenUtil.adaptTextSize with 0.0497F and 0.028F, and a non-empty field gets
 * ScreenUtil.scaleTextSize with 0.043F.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;

import com.brilavo.smartphonepos.util.ScreenUtil;

class PwdFieldTwoTextWatcher implements TextWatcher {
    final ChangPwdFragment changePwdFragment;


    PwdFieldTwoTextWatcher(ChangPwdFragment changePwdFragment) {
        this.changePwdFragment = changePwdFragment;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Because this runs on every edit, deleting the last character switches the field back to
        // the empty-field size straight away.
        if (s.length() == 0) {
            this.changePwdFragment.newPwdInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    ScreenUtil.adaptTextSize(this.changePwdFragment.getActivity(), 0.0497F, 0.028F));
        } else {
            this.changePwdFragment.newPwdInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    ScreenUtil.scaleTextSize(this.changePwdFragment.getActivity(), 0.043F));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
