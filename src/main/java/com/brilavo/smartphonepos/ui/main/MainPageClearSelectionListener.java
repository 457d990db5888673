/*
 * A click here leaves edit mode on the main page. If the fragment is editing, every grid adapter
 * gets its edit position reset to -1 and is redrawn, and then editing is cleared. A click outside
 * edit mode does nothing.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;

import com.brilavo.smartphonepos.adapter.MainPageGridAdapter;

import java.util.Iterator;

class MainPageClearSelectionListener implements View.OnClickListener {
    final MainPageFragment fragment;

    MainPageClearSelectionListener(MainPageFragment mainPageFragment) {
        this.fragment = mainPageFragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.editing) {
            MainPageGridAdapter adapter;
            Iterator it = this.fragment.gridAdapters.iterator();
            while (it.hasNext()) {
                adapter = (MainPageGridAdapter) it.next();
                adapter.setEditPosition(-1);
                adapter.notifyDataSetChanged();
            }
            this.fragment.editing = false;
        }
    }
}
