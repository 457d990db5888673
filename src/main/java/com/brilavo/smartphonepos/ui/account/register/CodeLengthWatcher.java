/*
 * Watches the verification-code field of CheckPhoneFragment and keeps its confirm button in step:
 * text of exactly six characters turns the button blue and enables it, and any other length turns
 * it white and disables it.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.text.Editable;
import android.text.TextWatcher;

import com.brilavo.smartphonepos.sxnx.R;

/**
 * 监听手机验证码输入
 */
class CodeLengthWatcher implements TextWatcher {
    final CheckPhoneFragment fragment;

    CodeLengthWatcher(CheckPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit, so deleting one character of a six-character code disables the
        // button again at once; a null Editable takes the disabled branch.
        if (editable != null && editable.toString().length() == 6) {
            fragment.confirmButton.setBackgroundResource(R.drawable.btn_blue);
            fragment.confirmButton.setEnabled(true);
        } else {
            fragment.confirmButton.setBackgroundResource(R.drawable.btn_white);
            fragment.confirmButton.setEnabled(false);
        }

    }
}
