/*
 * Flips the checkbox image inside a clicked role row and copies the new state into the matching
 * RolesModel in fixedRoles.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;
import android.widget.ImageView;

import com.brilavo.smartphonepos.model.RolesModel;
import com.brilavo.smartphonepos.sxnx.R;

class BuyAppFirstRoleCheckListener implements View.OnClickListener {
    final BuyAppFragment fragment;

    BuyAppFirstRoleCheckListener(BuyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ImageView check = (ImageView) v.findViewById(R.id.img_checkbox);
        // The row's tag must be an Integer index into fixedRoles. The model gets "1" or "0" from
        // the image state after this flip, so a row that was unselected becomes "1".
        check.setSelected(!check.isSelected());
        ((RolesModel) this.fragment.fixedRoles.get(((Integer) v.getTag()).intValue())).setChecked(check.isSelected() ? "1" : "0");
    }
}
