/*
 * Click handler that opens a CouponTypeDialog listing the fragment's couponResults and the given
 * items; the dialog reports back under code 1003 through the fragment's messageHandler.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.view.View;

import com.brilavo.smartphonepos.dialog.CouponTypeDialog;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

class ShowDialogClickListener implements View.OnClickListener {
    final CouponAppFragment fragment;
    private final List items;

    ShowDialogClickListener(CouponAppFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onClick(View view) {
        CouponTypeDialog couponDlg = new CouponTypeDialog(fragment.getActivity(),R.style.dialogstyle2 ,fragment.couponResults , items, 1003,fragment.messageHandler);
        couponDlg.show();
        // The title is set after show(), from the name of the app item at currentAppIndex;
        // appItems must hold that index or get throws.
        couponDlg.setTitleText(((AppGeneralData.AppItemData) fragment.appItems.get(fragment.currentAppIndex)).getApp_name());
    }
}
