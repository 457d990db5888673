/*
 * Marks the tapped location as the only selected one, saves it as the location preference and
 * refreshes the list.
 */
package com.brilavo.smartphonepos.ui.account;

import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.util.PrefsStore;

class LocationChoiceItemClickListener implements AdapterView.OnItemClickListener {

    final LocationChoiceFragment fragment;
    final String[] items;

    LocationChoiceItemClickListener(LocationChoiceFragment fragment, String[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // All flags are cleared and only the tapped index is set. A position at or past the end
        // leaves every flag false and saves nothing.
        for(int i = 0; i < fragment.selected.size(); i++) {

            fragment.selected.set(i, false);
            if(position == i) {

                fragment.selected.set(position, true);
                PrefsStore.putString(fragment.getActivity(), "location", items[position]);
            }
        }

        // The adapter is told the data changed so the selection marks are redrawn.
        fragment.adapter.notifyDataSetChanged();
    }

}
