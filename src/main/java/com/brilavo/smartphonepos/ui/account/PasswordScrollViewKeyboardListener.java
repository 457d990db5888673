package com.brilavo.smartphonepos.ui.account;

import com.brilavo.smartphonepos.ui.keyboard.EditView;
import com.brilavo.smartphonepos.util.ToastUtil;

class PasswordScrollViewKeyboardListener implements EditView.KeyListener {

    final LoginFragment fragment;

    PasswordScrollViewKeyboardListener(LoginFragment fragment) {
	this.fragment = fragment;
    }

    @Override
    public void onShow() {
	fragment.scrollView.post(new PasswordScrollTask(this));
    }

    @Override
    public void onHide(boolean isFinished) {
	// Undo only a positive offset. The extra 16dp matches what PasswordScrollTask added, so the view
	// returns to its earlier position.
	if (fragment.keyboardOffset > 0) {
	    fragment.scrollView.scrollBy(0, -(fragment.keyboardOffset + ToastUtil.dpToPx(fragment.getActivity(), 16f)));
	}
    }

    @Override
    public void onPress(int primaryCode) {

    }

}
