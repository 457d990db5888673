/*
 * Jumps the fragment's ViewPager to the page index chosen on the CircleLayout indicator that
 * initViews wires it to.
 */
package com.brilavo.smartphonepos.ui.main.more;

import com.brilavo.smartphonepos.widget.CircleLayout;

class PageChooseListener implements CircleLayout.OnChooseListenr {
    final MoreAppFragment fragment;
    PageChooseListener(MoreAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemChosen(int index) {
        fragment.pager.setCurrentItem(index);
    }
}
