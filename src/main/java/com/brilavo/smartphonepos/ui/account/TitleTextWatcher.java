/*
 * Applies the password field's sizing rule to LoginFragment's account field: factor 0.028 while
 * empty and 0.043 once text is present.
 */
package com.brilavo.smartphonepos.ui.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.ScreenUtil;

class TitleTextWatcher implements TextWatcher {

    final LoginFragment fragment;

    TitleTextWatcher(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.accountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.scaleTextSize(fragment.getActivity(), s.length() == 0 ? 0.028f : 0.043f));
        // compactText overrides this with an sp size of factor 0.02 or 0.025, so the first call's
        // size is replaced.
        if (AppData.compactText) {
            fragment.accountView.setTextSize(ScreenUtil.scaleTextSize(fragment.getActivity(), s.length() == 0 ? 0.02f : 0.025f));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
