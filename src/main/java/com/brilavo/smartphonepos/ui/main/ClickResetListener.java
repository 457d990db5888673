/*
 * Click handler that leaves grid edit mode. When editing, every grid adapter loses its edit
 * position (-1) and is refreshed before editing ends; otherwise the click does nothing.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;

import com.brilavo.smartphonepos.adapter.MainPageGridAdapter;

class ClickResetListener implements View.OnClickListener {
    final MainPageFragment fragment;

    ClickResetListener(MainPageFragment mainPageFragment) {
        fragment = mainPageFragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.editing) {
            for (MainPageGridAdapter adapter : fragment.gridAdapters) {
                adapter.setEditPosition(-1);
                adapter.notifyDataSetChanged();
            }
            fragment.editing = false;
        }
    }
}
