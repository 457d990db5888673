/*
 * Item click listener for the currency list. It edits the fragment's checked flags in place and
 * asks the fragment's adapter to redraw.
 */
package com.brilavo.smartphonepos.ui.consume.currency;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemClickListener {
    final ManagerCurrencyFragment fragment;

    ItemSelectListener(ManagerCurrencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ticks the tapped row and unticks the others, then redraws the list.
        for (int i = 0; i < fragment.checked.size(); i++) {
            // For example, tapping position 2 of four rows leaves checked as false, false, true,
            // false.
            fragment.checked.set(i, position == i);
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
