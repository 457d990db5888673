package com.brilavo.smartphonepos.ui.account;

import com.brilavo.smartphonepos.util.ToastUtil;

/**
 * Same measurement as ScrollTask, but for passwordView and scrollView. It writes the shared
 * keyboardOffset that the hide handler reads back.
 */
class PasswordScrollTask implements Runnable {

    final PasswordScrollViewKeyboardListener parent;

    PasswordScrollTask(PasswordScrollViewKeyboardListener parent) {
	this.parent = parent;
    }

    @Override
    public void run() {
	int[] location = new int[2];


	parent.fragment.passwordView.getLocationOnScreen(location);


	parent.fragment.keyboardOffset = location[1] + parent.fragment.passwordView.getHeight()
		- (ToastUtil.getScreenHeight(parent.fragment.getActivity()) - parent.fragment.keyboardContainer.getHeight());

	if (parent.fragment.keyboardOffset > 0) {
	    this.parent.fragment.scrollView.scrollBy(0, parent.fragment.keyboardOffset + ToastUtil.dpToPx(parent.fragment.getActivity(), 16f));
	}
    }

}
