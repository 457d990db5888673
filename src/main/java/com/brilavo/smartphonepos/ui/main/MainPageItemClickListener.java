package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.AdapterView;

class MainPageItemClickListener implements AdapterView.OnItemClickListener {
    final MainPageFragment fragment;
    final int position;

    MainPageItemClickListener(MainPageFragment mainPageFragment, int i) {
        this.fragment = mainPageFragment;
        this.position = i;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int positionOnPage, long id) {
        // While editing, a click only redraws the current page's grid. Otherwise,
        // page*pageSize+positionOnPage (for example, 1*8+2=10) is passed to openAppItem if it lies
        // within appItems.
        if (this.fragment.editing) {
            this.fragment.gridAdapters.get(this.fragment.mainPager.getCurrentItem()).notifyDataSetChanged();
        } else if (this.position * this.fragment.pageSize + positionOnPage < this.fragment.appItems.size()) {
            MainPageFragment.openAppItem(this.fragment, (this.position * this.fragment.pageSize) + positionOnPage);
        }
    }
}
