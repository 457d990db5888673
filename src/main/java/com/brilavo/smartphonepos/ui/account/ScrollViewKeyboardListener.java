/*
 * Keeps LoginFragment's account field above its custom keyboard. onShow posts a ScrollTask that
 * stores fragment.keyboardOffset and scrolls by that amount plus 16dp, and onHide scrolls back by
 * the same amount.
 */
package com.brilavo.smartphonepos.ui.account;

import com.brilavo.smartphonepos.ui.keyboard.EditView;
import com.brilavo.smartphonepos.util.ToastUtil;

class ScrollViewKeyboardListener implements EditView.KeyListener {

    final LoginFragment fragment;

    ScrollViewKeyboardListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow() {
        fragment.scrollView.post(new ScrollTask(this));
    }

    @Override
    public void onHide(boolean isFinished) {
        // Only a positive offset was scrolled, so only that is undone.
        if(fragment.keyboardOffset > 0) {
            fragment.scrollView.scrollBy(0, -(fragment.keyboardOffset + ToastUtil.dpToPx(fragment.getActivity(), 16f)));
        }
    }

    @Override
    public void onPress(int primaryCode) {

    }

}
