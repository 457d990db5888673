/*
 * Fills the check-phone fragment's code field from an incoming SMS body by picking out a run of
 * six digits.
 */
package com.brilavo.smartphonepos.ui.account.register;

import com.brilavo.smartphonepos.util.SmsListener;

/**
 * 接收短信的验证码
 */
class SmsCodeCallback implements SmsListener.SmsCallback {
    final CheckPhoneFragment fragment;

    SmsCodeCallback(CheckPhoneFragment cpf) {
        this.fragment = cpf;
    }

    @Override
    public void onSmsReceived(String body) {
        if (fragment.isAdded() && body != null) {
            String content = body.trim();
            // Splitting on non-digits leaves the digit runs, so "Code: 123456, valid" yields a
            // "123456" token; if several six-digit runs appear, each later one overwrites the
            // earlier.
            String[] arr = content.split("\\D");
            for (String str : arr) {
                if (str.length() == 6) {
                    fragment.codeInput.setText(str);
                    fragment.codeInput.setSelection(fragment.codeInput.getText().length());
                }
            }
        }
    }
}
