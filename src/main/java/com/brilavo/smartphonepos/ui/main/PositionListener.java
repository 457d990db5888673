/*
 * Drag-and-drop callbacks for the app grid. Starting a drag enters edit mode, each move reorders
 * fragment.appItems and refreshes all page adapters, and the end of a drag marks the dropped slot
 * for editing and saves the order.
 */
package com.brilavo.smartphonepos.ui.main;

import android.widget.GridView;

import com.brilavo.smartphonepos.adapter.MainPageGridAdapter;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.GridFrameLayout;

class PositionListener implements GridFrameLayout.OnPositionChangeListener {
    final MainPageFragment fragment;

    PositionListener(MainPageFragment mainPageFragment) {
        fragment = mainPageFragment;
    }

    @Override
    public void onDragStart(int fromPosition, int currentPosition) {
        if (!fragment.editing) {
            fragment.editing = true;
        }
    }

    @Override
    public void onItemMoved(GridView gridView, int position, int index, int fromPosition) {
        ScreenUtil.moveItem(fragment.appItems, position, index);
        for (MainPageGridAdapter adapter : fragment.gridAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDragEnd(int fromPosition, int toPosition) {
        if (fragment.editing) {
            for (MainPageGridAdapter adapter : fragment.gridAdapters) {
                // Maps the overall index to a slot within one page; with pageSize 8, toPosition 11
                // gives 3.
                adapter.setEditPosition(toPosition % fragment.pageSize);
                adapter.notifyDataSetChanged();
            }
        }
        // Saving runs on every drag end, whether or not editing was active.
        fragment.saveMainItems();
    }
}
