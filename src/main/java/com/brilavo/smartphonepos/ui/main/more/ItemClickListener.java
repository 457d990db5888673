/*
 * Holds the owning MoreAppFragment for the grid item click listener that initViews attaches to
 * each page's GridView.
 */
package com.brilavo.smartphonepos.ui.main.more;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final MoreAppFragment fragment;
    ItemClickListener(MoreAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }
}
