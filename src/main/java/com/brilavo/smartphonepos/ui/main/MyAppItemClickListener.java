/*
 * Turns a tap within one page of MyAppFragment's grid into a global index and passes it to
 * requestPage.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.AdapterView;

class MyAppItemClickListener implements AdapterView.OnItemClickListener {
    final MyAppFragment fragment;
    final int page;

    MyAppItemClickListener(MyAppFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // For example, page 1 with pageSize 8 and position 2 requests index 10.
        this.fragment.requestPage((this.page * this.fragment.pageSize) + position);
    }
}
