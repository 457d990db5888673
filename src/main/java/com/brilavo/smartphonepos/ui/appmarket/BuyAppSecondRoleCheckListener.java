/*
 * Flips the checkbox image inside a clicked role row and copies the new state into the matching
 * RolesModel in customRoles.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;
import android.widget.ImageView;

import com.brilavo.smartphonepos.model.RolesModel;
import com.brilavo.smartphonepos.sxnx.R;

class BuyAppSecondRoleCheckListener implements View.OnClickListener {
    final BuyAppFragment fragment;

    BuyAppSecondRoleCheckListener(BuyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ImageView check = (ImageView) v.findViewById(R.id.img_checkbox);
        // The row's tag must be an Integer index into customRoles. The model gets "1" when the
        // image is selected after this flip and "0" otherwise.
        check.setSelected(!check.isSelected());
        ((RolesModel) this.fragment.customRoles.get(((Integer) v.getTag()).intValue())).setChecked(check.isSelected() ? "1" : "0");
    }
}
