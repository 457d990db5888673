/*
 * Toggles the trade fragment's editMode flag and applies it: the adapter gets the new flag,
 * swiping is allowed only while edit mode is off, the list redraws, the title's right button
 * returns to the edit label and listener, and the bottom menu is hidden.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

class EditModeOffClickListener implements View.OnClickListener {

    final ManagerTradeFragment fragment;//碎片

    EditModeOffClickListener(ManagerTradeFragment managerTradeFragment) {
        this.fragment = managerTradeFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.editMode = !fragment.editMode;
        fragment.tradeAdapter.setEditMode(fragment.editMode);
        fragment.listView.setSwipeState(!fragment.editMode);
        fragment.tradeAdapter.notifyDataSetChanged();
        fragment.titleInterface.setRightButton(fragment.getString(R.string.edit), fragment.editClickListener);
        fragment.botMenuLayout.setVisibility(View.GONE);
    }

}
