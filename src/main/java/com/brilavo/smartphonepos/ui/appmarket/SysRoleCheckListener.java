/*
 * Toggles the checkbox of one row of the fragment's mctRoles list and mirrors the new state into
 * that role.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;
import android.widget.ImageView;

import com.brilavo.smartphonepos.model.RolesModel;
import com.brilavo.smartphonepos.sxnx.R;

class SysRoleCheckListener implements View.OnClickListener {
    final TryAppFragment fragment;

    SysRoleCheckListener(TryAppFragment tryAppFragment) {
        fragment = tryAppFragment;
    }

    @Override
    public void onClick(View v) {
        ImageView selView = (ImageView)v.findViewById(R.id.img_checkbox);
        // The box is flipped first and its flag read back, so the stored "1" or "0" matches what
        // the checkbox now shows; the view's tag is the row's index into mctRoles.
        selView.setSelected(!selView.isSelected());
        ((RolesModel) fragment.mctRoles.get((Integer) v.getTag())).setChecked(selView.isSelected() ? "1" : "0");
    }
}
