/*
 * When a CircleLayout item is chosen, moves MyAppFragment's pager to the page with the same index.
 */
package com.brilavo.smartphonepos.ui.main;

import com.brilavo.smartphonepos.widget.CircleLayout;

class MyAppPageSelector implements CircleLayout.OnChooseListenr {
    final MyAppFragment fragment;

    MyAppPageSelector(MyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChosen(int pos) {
        this.fragment.pager.setCurrentItem(pos);
    }
}
