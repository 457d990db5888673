/*
 * Deletes the appItems entry whose index is stored as text in the clicked view's tag, then
 * rebuilds the pages and saves. Views without a tag are ignored, and a tag that is not numeric
 * makes parseInt throw NumberFormatException.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;

class MainPageRemoveItemListener implements View.OnClickListener {
    final MainPageFragment fragment;

    MainPageRemoveItemListener(MainPageFragment mainPageFragment) {
        this.fragment = mainPageFragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            int index = Integer.parseInt(view.getTag().toString());
            boolean keepEditing = false;
            // Editing stays on only when the item at this index exists and its app_type contains a
            // digit from 1 to 4. The check has to run before the removal below, because the item
            // is gone afterwards.
            if (index < this.fragment.appItems.size()) {
                String app_type = this.fragment.appItems.get(index).getApp_type();
                if (app_type.contains("1") || app_type.contains("2") || app_type.contains("3") || app_type.contains("4")) {
                    keepEditing = true;
                }
            }
            this.fragment.editing = keepEditing;
            // The item is removed first, then the same index goes to refreshPagesAfterRemove, and finally the
            // list is saved.
            this.fragment.appItems.remove(index);
            MainPageFragment.refreshPagesAfterRemove(this.fragment, index);
            this.fragment.saveMainItems();
        }
    }
}
