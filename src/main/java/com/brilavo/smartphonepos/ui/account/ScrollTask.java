package com.brilavo.smartphonepos.ui.account;

import com.brilavo.smartphonepos.util.ToastUtil;

/**
 * Posted to the scroll view, so it measures after the pending layout pass and screen positions are
 * current.
 */
class ScrollTask implements Runnable {

    final ScrollViewKeyboardListener parent;

    ScrollTask(ScrollViewKeyboardListener parent) {
        this.parent  = parent;
    }

    @Override
    public void run() {
        int[] location = new int[2];
        parent.fragment.accountView.getLocationOnScreen(location);
        // Offset is how far accountView's bottom lies below the area above keyboardContainer. For example,
        // bottom at 1500 with screen 1920 and keyboardContainer 600 gives 1500 - 1320 = 180.
        this.parent.fragment.keyboardOffset = location[1] + parent.fragment.accountView.getHeight()
                - (ToastUtil.getScreenHeight(parent.fragment.getActivity())
                - parent.fragment.keyboardContainer.getHeight());

        if (this.parent.fragment.keyboardOffset > 0) {
            this.parent.fragment.scrollView.scrollBy(0, parent.fragment.keyboardOffset + ToastUtil.dpToPx(parent.fragment.getActivity(), 16f));
        }
    }

}
