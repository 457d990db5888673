package com.brilavo.smartphonepos.ui.account;

import com.brilavo.smartphonepos.ui.keyboard.EditView;
import com.brilavo.smartphonepos.util.ToastUtil;

class SecondScrollViewKeyboardListener implements EditView.KeyListener {

    final LoginFragment fragment;

    SecondScrollViewKeyboardListener(LoginFragment fragment) {
	this.fragment = fragment;
    }

    @Override
    public void onShow() {
	fragment.scrollView.post(new SecondScrollTask(this));
    }

    @Override
    public void onHide(boolean isFinished) {
	// Undo only a positive offset. The extra 16dp matches what SecondScrollTask added, so the view
	// returns to its earlier position.
	if (fragment.keyboardOffset > 0) {
	    fragment.scrollView.scrollBy(0, -(fragment.keyboardOffset + ToastUtil.dpToPx(fragment.getActivity(), 16f)));
	}
    }

    @Override
    public void onPress(int primaryCode) {

    }

}
