/*
 * Passes the tapped row position to MenuFragment.onMenuItemSelected, which highlights the row and
 * reports the matching index to the host activity.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    private final MenuFragment fragment;

    MenuItemClickListener(MenuFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        fragment.onMenuItemSelected(position);
    }
}
