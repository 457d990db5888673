/*
 * Validates the three password fields when submit is clicked. Only if every check passes does it
 * show a waiting indicator and pass the old and new passwords to fragment.submitPasswordChange.
 * Each failed check shows one toast and stops, so only the first failing rule in the order below
 * is reported.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.KeyValidator;
import com.brilavo.smartphonepos.util.ToastUtil;

class ChangPwdSubmitListener implements View.OnClickListener {

    private final ChangPwdFragment fragment;

    ChangPwdSubmitListener(ChangPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Inputs are trimmed, so leading and trailing spaces never reach the checks or the
        // request.
        String oldPwd = fragment.oldPwdInput.getText().toString().trim();
        String newPwd = fragment.newPwdInput.getText().toString().trim();
        String confirmPwd = fragment.confirmPwdInput.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.old_pwd_pls));
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.new_pwd_pls));
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.confirm_pwd_pls));
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.pwd_not_same));
            return;
        }
        if (newPwd.equals(oldPwd)) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.pwd_no_same));
            return;
        }
        // Build-specific strength rules: each validator applies only when its build flag is set,
        // and more than one can apply in the same build.
        if (!KeyValidator.validateXingjiang(newPwd) && AppData.isPartnerNBuild) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.pwd_too_sample_xingjiang));
            return;
        }
        if (!KeyValidator.validateDefault(newPwd) && AppData.isStrictPwd) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.pwd_too_sample));
            return;
        }

        if (!KeyValidator.validateXrcbank(newPwd) && AppData.isPartnerHBuild) {
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.pwd_too_sample_xrcbank));
            return;
        }
        // Outside partner N builds the password must be at least six letters or digits, so "abc12"
        // fails on length and "abc12!" fails on the symbol.
        if(!newPwd.matches("^[0-9a-zA-Z]{6,}$")&&!AppData.isPartnerNBuild){
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.pwd_no_special));
            return;
        }
        // It must also mix both kinds, so "123456" and "abcdef" fail while "abc123" passes.
        if(((newPwd.matches("^[0-9]{6,}$") || newPwd.matches("^[a-zA-Z]{6,}$")) && !AppData.isPartnerNBuild)){
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.pwd_no_special));
            return;
        }
        // The waiting indicator stays up until something calls hideLoading, as ChangPwdHandler
        // does for its result codes.
        fragment.showLoading(fragment.getString(R.string.waitting), true);

        fragment.submitPasswordChange(oldPwd, newPwd);
    }
}
