/*
 * Toggles the checkbox of one custom role row and records the new state in the matching
 * customRoles entry.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;
import android.widget.ImageView;

import com.brilavo.smartphonepos.sxnx.R;

class CustomRoleCheckListener implements View.OnClickListener {
    final TryAppFragment fragment;

    CustomRoleCheckListener(TryAppFragment tryAppFragment) {
        fragment = tryAppFragment;
    }

    @Override
    public void onClick(View v) {
        ImageView selView = (ImageView)v.findViewById(R.id.img_checkbox);
        selView.setSelected(!selView.isSelected());
        // The view's tag is the row's index into customRoles; a selected box stores "1", otherwise
        // "0", the value submitOrder looks for.
        fragment.customRoles.get((Integer) v.getTag()).setChecked(selView.isSelected() ? "1" : "0");
    }
}
