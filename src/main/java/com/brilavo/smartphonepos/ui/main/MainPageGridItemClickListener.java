/*
 * Handles taps on one page of the main grid. Here position is the page index, and the tapped
 * item's appItems index is position*pageSize+positionOnPage. Outside edit mode, the item is opened
 * if that index is in range. In edit mode, every page is redrawn first, and then the listener
 * decides whether editing continues.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.adapter.MainPageGridAdapter;

class MainPageGridItemClickListener implements AdapterView.OnItemClickListener {
    final MainPageFragment fragment;
    final int position;

    MainPageGridItemClickListener(MainPageFragment mainPageFragment, int i) {
        this.fragment = mainPageFragment;
        this.position = i;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int positionOnPage, long id) {
        int page = 0;
        if (this.fragment.editing) {
            while (page < this.fragment.gridAdapters.size()) {
                this.fragment.gridAdapters.get(page).notifyDataSetChanged();
                page++;
            }
            // Example: page 2, pageSize 8 and positionOnPage 3 give index 19. If that item's
            // app_type contains any digit from 1 to 4, editing stays on. Any other item, or a tap
            // past the end of the list, resets every adapter's edit position to -1 and ends
            // editing.
            if (this.position * this.fragment.pageSize + positionOnPage < this.fragment.appItems.size()) {
                String app_type = this.fragment.appItems.get((this.position * this.fragment.pageSize) + positionOnPage).getApp_type();
                if (app_type.contains("1") || app_type.contains("2") || app_type.contains("3") || app_type.contains("4")) {
                    this.fragment.editing = true;
                    return;
                }
                for (MainPageGridAdapter adapter : this.fragment.gridAdapters) {
                    adapter.setEditPosition(-1);
                }
                this.fragment.editing = false;
                return;
            }
            for (MainPageGridAdapter adapter : this.fragment.gridAdapters) {
                adapter.setEditPosition(-1);
            }
            this.fragment.editing = false;
        } else if (this.position * this.fragment.pageSize + positionOnPage < this.fragment.appItems.size()) {
            MainPageFragment.openAppItem(this.fragment, (this.position * this.fragment.pageSize) + positionOnPage);
        }
    }
}
