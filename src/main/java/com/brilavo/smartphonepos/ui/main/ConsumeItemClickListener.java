/*
 * Opens the app item under a tapped cell of one page of ConsumeOpFragment's paged grid, using one
 * listener per page.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.AdapterView;

class ConsumeItemClickListener implements AdapterView.OnItemClickListener {
    final ConsumeOpFragment fragment;
    final int page;

    ConsumeItemClickListener(ConsumeOpFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Turns the page-local position into a global index. For example, page 2 with pageSize 8
        // and position 3 gives 19. Cells past appItems.size() on a short last page are ignored.
        int index = position + (this.page * this.fragment.pageSize);
        if (index < this.fragment.appItems.size()) {
            this.fragment.openItem(index);
        }
    }
}
